/*
 * Response shapes for the main page's announcements and app info; both lists default to empty when
 * left out at construction.
 */
package com.torlanix.data.bffmodel.mainactivity

data class Announcement(val id: Int, val dialogType: Int, val message: String)

data class ForceLogout(val message: String)

data class AnnouncementWrapper(
    val announcementList: List<Announcement> = emptyList(),
    val forceLogoutList: List<ForceLogout> = emptyList(),
)

data class AppInfo(val packageName: String, val isNonGooglePlay: Boolean)
