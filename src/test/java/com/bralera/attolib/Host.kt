package com.bralera.attolib

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A caller's screen for the library's controls, and the dialogs they open. */
object Host {
    fun activity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Puts the control on the caller's screen, as a layout would. */
    fun <T : View> AppCompatActivity.place(view: T): T {
        (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ViewGroup ?: FrameLayout(this).also { setContentView(it) })
            .addView(view)
        idle()
        return view
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The first view of the class in the dialog. */
    inline fun <reified T : View> AlertDialog.find(): T = find(window!!.decorView, T::class.java)!!

    fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        idle()
    }
}
