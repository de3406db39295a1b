/*
 * Sets a composable as the activity's content, without adding a theme wrapper of its own.
 */
package com.torlanix.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable

fun setThemedContent(activity: ComponentActivity, content: @Composable () -> Unit) {
    activity.setContent(content = content)
}
