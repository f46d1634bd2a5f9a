/*
 * Shows a confirmation AlertDialog with a title, an optional message and up to three buttons,
 * passing each press to the DialogClickListener. The created dialog is kept so isShowing and
 * destroyDialog can act on it, and no new one opens while it is visible.
 */
package com.bralera.attolib.customviews.dialogs

import android.app.Activity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.bralera.attolib.R
import com.bralera.attolib.extensions.showHide
import kotlinx.android.synthetic.main.dialog_confirmation_alert.view.*

class ConfirmationAlertDialog(private val activity: Activity, var listener: DialogClickListener? = null) {

    private var dialog: AlertDialog? = null

    fun showConfirmationDialog(
        title: String = "Confirmation Alert",
        yesBtnTxt: String,
        message: String? = null,
        isCancellable: Boolean = true,
        noBtnTxt: String? = null,
        neutralBtnTxt: String? = null,
        dialogStyle: Int = R.style.AppTheme_Dialog
    ) {
        if (isShowing()) return
        val builder = AlertDialog.Builder(activity, dialogStyle)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirmation_alert, null)
        builder.setView(view)
        view.titleTV.text = title
        view.messageTV.text = message
        // A null message hides the message view rather than showing it empty.
        view.messageTV.showHide(message != null)

        builder.setPositiveButton(yesBtnTxt) { _, _ ->
            listener?.yesClicked()
        }
        // Negative and neutral buttons exist only when their text is given; the positive button is
        // always added.
        if (noBtnTxt != null) {
            builder.setNegativeButton(noBtnTxt) { _, _ ->
                listener?.noClicked()
            }
        }
        if (neutralBtnTxt != null) {
            builder.setNeutralButton(neutralBtnTxt) { _, _ ->
                listener?.neutralButtonClicked()
            }
        }
        dialog = builder.create()
        dialog?.setCancelable(isCancellable)
        // An exception from show is printed, not rethrown.
        try {
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun destroyDialog() {
        if (isShowing()) {
            dialog?.dismiss()
        }
    }

    // Every callback defaults to doing nothing, so a subclass overrides only the buttons it uses.
    open class DialogClickListener {
        open fun yesClicked() {}
        open fun noClicked() {}
        open  fun neutralButtonClicked() {}
    }

    fun isShowing(): Boolean {
        // False before any dialog has been created.
        return dialog?.isShowing ?: false
    }
}
