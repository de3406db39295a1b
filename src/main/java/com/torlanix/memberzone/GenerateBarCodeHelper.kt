/*
 * Shows a code as a CODE_128 barcode in an OK-only dialog, optionally with the code as text under
 * it. The code is either the member code or an invoice carrier, read from NySetting unless a
 * carrier is passed in.
 */
package com.torlanix.memberzone

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.torlanix.R
import com.torlanix.settings.NySetting

class GenerateBarCodeHelper {
    /**
     * On by default; set it before a show call, since it is read while the dialog is built.
     */
    private var showExtraInfo = true

    fun setShowExtraInfo(show: Boolean) {
        showExtraInfo = show
    }

    fun showMemberBarcode(activity: FragmentActivity) =
        show(activity, R.string.barcode_member_title, NySetting(activity).memberCode)

    fun showInvoiceCarrier(activity: FragmentActivity, carrier: String?) =
        show(activity, R.string.barcode_invoice_carrier_title, carrier ?: NySetting(activity).invoiceCarrier)

    private fun show(activity: FragmentActivity, title: Int, code: String) {
        val builder = AlertDialog.Builder(activity).setTitle(title).setPositiveButton(R.string.ok, null)
        // ZXing rejects empty contents, so a missing code gets a message instead of an image.
        if (code.isBlank()) {
            builder.setMessage(R.string.barcode_no_code)
        } else {
            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(ImageView(activity).apply { setImageBitmap(barcode(code)) })
                if (showExtraInfo) addView(TextView(activity).apply { text = code })
            }
            builder.setView(layout)
        }
        builder.show()
    }

    private fun barcode(code: String): Bitmap {
        val matrix = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 200)
        val w = matrix.width
        // Pixels are row-major, so index i is column i % w and row i / w: with w = 600, i = 1205
        // is column 5 of row 2.
        val pixels = IntArray(w * matrix.height) { if (matrix[it % w, it / w]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, w, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
