/*
 * Adds nothing to Fragment, so it creates no view.
 */
package com.torlanix.memberzone.custom

import androidx.fragment.app.Fragment

class CustomMemberZoneFragment : Fragment()
