/*
 * Serves as the base activity. It owns a CompositeDisposable that subclasses feed through
 * addDisposable, and it disposes all of them in onDestroy. It also provides a shared loading
 * spinner and a toolbar elevation hook.
 */
package com.torlanix.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.torlanix.base.utils.ui.Elevation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class RetrofitActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()
    /**
     * The spinner is created on first use and added to the content view only once.
     */
    private val loadingView by lazy { ProgressBar(this) }

    /**
     * This is valid only after onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appUpdateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUpdateManager = AppUpdateManagerFactory.create(this)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Throws a NullPointerException if no view has that id.
     */
    fun findToolbar(id: Int): Toolbar = findViewById(id)!!

    /**
     * Subclasses override this to give the action bar a different elevation.
     */
    open fun getElevation() = Elevation.LevelZero

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // Converts dp to pixels. For example, 4 dp at a density of 2.0 gives 8 px, and LevelZero
        // gives 0.
        supportActionBar?.elevation = getElevation().dp * resources.displayMetrics.density
    }

    fun showLoading() {
        // Adds the view, centred and wrap-content (-2), only while it has no parent. Later calls
        // just make it visible again.
        if (loadingView.parent == null) {
            findViewById<ViewGroup>(android.R.id.content)
                ?.addView(loadingView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        }
        loadingView.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    override fun onDestroy() {
        // Disposing here cancels pending requests, so their callbacks do not reach a destroyed
        // activity.
        disposables.dispose()
        super.onDestroy()
    }
}
