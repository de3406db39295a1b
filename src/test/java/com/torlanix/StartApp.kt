/*
 * Launches the app against a data file and prints what came up: the screen, the content frame's
 * texts or the DesignCloud page, dialogs, the latest toast and started intents. It then draws the
 * window and every showing dialog into target/screen.png. NATIVE graphics mode makes drawing
 * produce real pixels.
 */
package com.torlanix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import com.torlanix.designcloud.DesignCloudAppProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The start (`mvn -B test -Dtest=StartApp`; surefire's default patterns skip the name): prints the screen, saves a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The shop.data system property can point to another data file.
        TestShop.startBackend(dataFile = File(System.getProperty("shop.data") ?: "stubs/backend/shop-data.json"))
        val activity = TestShop.launch().get()
        val decor = activity.window.decorView
        println("SCREEN: ${activity.javaClass.simpleName}")
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_frame)
        val webView = TestShop.views(decor).filterIsInstance<WebView>().firstOrNull()
        // A fragment in the content frame wins, then a WebView; otherwise the page is taken to be
        // native.
        when {
            fragment != null -> println("content_frame: ${fragment.javaClass.simpleName} ${TestShop.texts(fragment.requireView())}")
            webView != null -> println("composed page: DesignCloud in a WebView, ${shadowOf(webView).lastLoadedUrl}")
            else -> println("composed page: DesignCloud native, ${DesignCloudAppProvider.getInitInfo()?.homePageMeta?.homePagePath}")
        }
        println("dialogs: ${TestShop.dialogTexts()}")
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
        // startedActivities drains the queue, so each intent is printed once.
        TestShop.startedActivities(activity).forEach { println("started: $it") }

        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        // Dialogs have their own windows, which decor.draw misses, so each one is drawn centred.
        // For example, a 1080-wide screen with an 800-wide dialog gives an x offset of 140.
        TestShop.shownDialogs().map { it.window!!.decorView }.forEach {
            canvas.save()
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        // PNG is lossless, so the quality value 100 is ignored.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }
}
