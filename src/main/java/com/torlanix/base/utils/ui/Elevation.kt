/*
 * Lists the action bar elevation levels in dp.
 */
package com.torlanix.base.utils.ui

enum class Elevation(val dp: Float) {
    LevelZero(0f),
}
