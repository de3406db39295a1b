/*
 * Helpers shared by the tests. startBackend serves a merged data file and points
 * NyConfigV2.apiBaseUrl at it, so it must run before launch for the app to reach that server.
 * launch builds WelcomePageActivity, waits for it to finish, then builds MainActivity from the
 * intent it started. idleUntil and settle drive the main looper in real time so that backend
 * answers can arrive. The view and dialog helpers read what is on screen.
 */
package com.torlanix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.view.children
import backend.ShopBackend
import com.google.gson.JsonParser
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.settings.NySetting
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Runs the app as the launcher does, against the backend stand-in on a free port of 127.0.0.1. */
object TestShop {
    /**
     * Set by startBackend; stored() called before that throws.
     */
    lateinit var backend: ShopBackend
    val app get() = RuntimeEnvironment.getApplication()
    val noAnnouncements = "GET /shops/1/announcements" to "{}"

    /** Serves the data file with some entries replaced ("GET /path" to JSON text) or removed (to null). */
    fun startBackend(vararg entries: Pair<String, String?>, dataFile: File = File("stubs/backend/shop-data.json")) {
        // Stops the previous server, so each call starts with no stored posts.
        if (::backend.isInitialized) backend.stop()
        val data = JsonParser.parseString(dataFile.readText()).asJsonObject
        // For example, ("GET /x" to null) removes the entry, and the server then answers 404.
        entries.forEach { (key, json) -> if (json == null) data.remove(key) else data.add(key, JsonParser.parseString(json)) }
        // The merged JSON is written to a temp file because ShopBackend reads a File.
        backend = ShopBackend(File.createTempFile("shop-data", ".json").apply { writeText(data.toString()) }).start()
        NyConfigV2.apiBaseUrl = backend.baseUrl
    }

    fun logIn(memberCode: String) {
        CookieManager.getInstance().setCookie(NyConfigV2.apiBaseUrl, "${LoginStatusHelper.LOGIN_COOKIE}=token")
        NySetting(app).memberCode = memberCode
    }

    /**
     * The !! throws when the manifest declares no launcher activity.
     */
    fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun launch(intent: Intent = launchIntent()): ActivityController<MainActivity> {
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java, intent).setup()
        idleUntil { welcome.get().isFinishing }
        // The intent the welcome page started, with its data and extras, becomes MainActivity's
        // intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome.get()).nextStartedActivity).setup()
        settle()
        return main
    }

    fun idleUntil(condition: () -> Boolean) {
        // Ten seconds of wall-clock time; after that, check throws IllegalStateException("timed
        // out").
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping gives server and worker threads time to answer between idles.
            Thread.sleep(10)
        }
    }

    /**
     * Always idles for 800 ms, whatever the app is doing.
     */
    fun settle() {
        val end = System.currentTimeMillis() + 800
        idleUntil { System.currentTimeMillis() > end }
    }

    /**
     * Lazy preorder: the root comes first, then each child's subtree in turn.
     */
    fun views(root: View): Sequence<View> = sequenceOf(root) + ((root as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())

    fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }.toList()

    fun shownDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    fun dialogTexts() = shownDialogs().flatMap { texts(it.window!!.decorView) }

    /**
     * nextStartedActivity removes the intent from the queue; the sequence stops at the first null.
     */
    fun startedActivities(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
}
