/*
 * View helpers for visibility, hiding the keyboard, background color and Glide image loading.
 * showHide writes visibility only when it has to change. hideKeyboard and showImage do nothing
 * when the view is null, and showImage also does nothing when the url is null.
 */
package com.bralera.attolib.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.annotation.ColorRes

import com.bralera.attolib.AndroidUtils
import com.bralera.attolib.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

fun View.showHide(show: Boolean = true, invisibility: Int = View.GONE) {
    // Hiding acts only on a view that is currently VISIBLE. A GONE view asked to hide with
    // INVISIBLE therefore stays GONE.
    if (show && this.visibility != View.VISIBLE)
        this.visibility = View.VISIBLE
    else if (!show && this.visibility == View.VISIBLE)
        this.visibility = invisibility
}

fun View?.hideKeyboard() {
    this ?: return
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun View.setBackGroundColorRes(@ColorRes colorRes: Int) {
    val colorResValue = AndroidUtils.getColorValue(context, colorRes)
    this.setBackgroundColor(colorResValue)
}

// SHOW IMAGE

fun ImageView?.showImage(url: String?, placeHolder: Int = R.drawable.default_placeholder) {
    // A null url leaves the current image as it is. The placeholder shows while the image loads
    // and stays if loading fails.
    if (url != null && this != null)
        try {
            val options = RequestOptions()
                .placeholder(placeHolder)
                .error(placeHolder)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

            // Glide is bound to the view's context, and any exception raised while setting up the
            // request is printed and swallowed.
            Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
}
