/*
 * Base for activities that shows messages as toasts, holds one progress indicator and offers
 * keyboard and runtime-permission helpers. Subclasses override the initUI, initObservers and
 * initData hooks and call init to run them in that order. onDestroy tears the indicator down when
 * the activity goes away.
 */
package infotel.PrekshaMeditation.base

import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bralera.attolib.extensions.hideKeyboard
import com.bralera.attolib.extensions.showToast
import com.bralera.attolib.views.ProgressIndicator
import com.google.android.material.snackbar.Snackbar

import infotel.PrekshaMeditation.R

abstract class BaseActivity : AppCompatActivity() {

    private var snackbar : Snackbar? = null

    /**
     * The indicator is built with this activity as its context on first access, and onDestroy's
     * destroy call counts as an access.
     */
    private val progressIndicator : ProgressIndicator by lazy { ProgressIndicator(this) }

    fun showToastRes(message: Int, duration: Int) = showToast(getString(message), duration)

    fun showSnackBar(message: Int) = showSnackBar(getString(message))

    /**
     * With no argument, the def_error string is used; any message goes to the showToast extension,
     * not a Snackbar.
     */
    fun showSnackBar(message: String? = getString(R.string.def_error)) = showToast(message)

    fun showProgress() = progressIndicator.show()

    fun hideProgress() = progressIndicator.hide()

    fun hideKeyboard() = currentFocus.hideKeyboard()

    fun dismissSnackBar() {
        snackbar?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissSnackBar()
        progressIndicator.destroy()
    }

    /**
     * Nothing in this class calls init, so a subclass must call it. Views exist before observers
     * attach, and observers attach before data loads.
     */
    protected fun init() {
        initUI()
        initObservers()
        initData()
    }

    /**
     * Before API 23, permissions are granted at install, so this returns true without calling
     * checkSelfPermission.
     */
    fun hasPermission(permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Requests the permission; returns true when no rationale needs to be shown */
    fun askPermission(permission: String, requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(permission), requestCode)
            // The request runs asynchronously, and its result arrives later with requestCode. The
            // rationale flag is read right away.
            return !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }
        return true
    }

    open fun initData() {}

    open fun initObservers() {}

    open fun initUI() {}

    companion object {
        const val STORAGE_PERMISSION = 101
        const val prekshaAppFolder = "Preksha"
    }
}
