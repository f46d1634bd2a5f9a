/*
 * Wraps a title-less Dialog that shows the progress indicator layout at full width, with no
 * dimming behind it and a transparent background. The dialog is built once in init and reused:
 * show displays it, and hide and destroy both dismiss it only while it is showing. setText changes
 * the label only while the dialog is visible, so it has to be called after show.
 */
package com.bralera.attolib.views

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import com.bralera.attolib.R

class ProgressIndicator(context: Context) {

    var dialog = Dialog(context)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_progress_indicator)
        dialog.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.setCancelable(true)
    }


    fun show() {
        dialog.show()
    }

    fun cancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
    }

    fun hide() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun destroy() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun setText(message: String) {
        if (dialog.isShowing) {
            // The layout must contain progressTextTV, since the result is used without a null
            // check.
            val textTV = dialog.findViewById<AppCompatTextView>(R.id.progressTextTV)
            textTV.text = message
        }
    }

}
