/*
 * A bare Fragment subclass with no view of its own.
 */
package com.torlanix.memberzone.v3

import androidx.fragment.app.Fragment

class MemberZoneFragmentV3 : Fragment()
