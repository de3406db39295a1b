/*
 * Shows a popup ad image in a dialog fragment, loading the bitmap off the main thread and
 * notifying the caller once the dialog goes away. newInstance refuses a blank URL, and dismissing
 * the dialog cancels the load. A failed load dismisses the dialog, so onClose still runs.
 */
package com.torlanix.popupad

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.torlanix.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URL

data class PopupAdWrapper(val imageUrl: String, val adId: Int, val displayCount: Int)

class PopupAd : DialogFragment() {
    /**
     * Not kept in the arguments, so a fragment that the system recreates has no listener.
     */
    private var onClose: (() -> Unit)? = null
    private var loading: Disposable? = null

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val image = ImageView(requireContext()).apply { adjustViewBounds = true }
        val url = requireArguments().getString(ARG_IMAGE_URL)
        // An image that cannot be loaded or decoded closes the ad, so the start-up queue moves on.
        loading = Single.fromCallable<Bitmap> { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ image.setImageBitmap(it) }, { dismissAllowingStateLoss() })
        return AlertDialog.Builder(requireContext())
            .setView(image)
            .setPositiveButton(R.string.popup_ad_close, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Disposing first keeps a late bitmap off a closed dialog; onClose runs last, after the
        // fragment's own dismiss.
        loading?.dispose()
        super.onDismiss(dialog)
        onClose?.invoke()
    }

    companion object {
        private const val ARG_IMAGE_URL = "imageUrl"

        fun newInstance(wrapper: PopupAdWrapper): PopupAd? =
            if (wrapper.imageUrl.isBlank()) null
            else PopupAd().apply { arguments = bundleOf(ARG_IMAGE_URL to wrapper.imageUrl) }
    }
}
