/*
 * Adds nothing to Fragment, so it shows no view.
 */
package com.torlanix.trace.pager

import androidx.fragment.app.Fragment

class TraceListTabFragment : Fragment()
