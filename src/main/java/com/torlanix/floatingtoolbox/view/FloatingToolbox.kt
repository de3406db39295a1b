/*
 * A horizontal strip holding a go-to-top button that scrolling reveals, plus a long-click hook on
 * the strip itself.
 */
package com.torlanix.floatingtoolbox.view

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import com.torlanix.R

fun interface OnScrollToTopListener {
    fun onScrollToTop()
}

class FloatingToolbox(ctx: Context) : LinearLayout(ctx) {
    // Invisible, not gone: the toolbox keeps its size, so its hidden long click stays reachable.
    val topButton = Button(ctx).apply {
        setText(R.string.floating_toolbox_top)
        visibility = INVISIBLE
    }

    init {
        addView(topButton)
    }

    fun setHiddenLongClickListener(l: () -> Unit) {
        // Returning true consumes the long press, so no click follows it.
        setOnLongClickListener { l(); true }
    }

    fun setOnScrollToTopListener(l: OnScrollToTopListener) {
        // Replaces any earlier listener, so only one receives the click.
        topButton.setOnClickListener { l.onScrollToTop() }
    }

    fun setTopButtonVisible(visible: Boolean) {
        topButton.visibility = if (visible) VISIBLE else INVISIBLE
    }
}
