/*
 * Gives app screens a shared fragment base. onViewCreated resets transient UI (snackbar, keyboard,
 * progress, bottom nav) and then runs the init hooks in a fixed order, registering one-time
 * observers only for the first view of each instance. Subclasses override the open hooks and reach
 * host features through the BaseActivity and MainActivity casts, which do nothing when the host is
 * another type. Navigation helpers look up the NavController on each call and catch and print
 * navigation exceptions, and the permission helpers keep checking apart from requesting.
 */
package infotel.PrekshaMeditation.base

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.Navigator
import androidx.navigation.findNavController
import com.bralera.attolib.AndroidUtils
import com.bralera.attolib.extensions.showToast
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIProgress

open class BaseFragment : Fragment() {

    private var snackbar: Snackbar? = null
    /**
     * Built on first access and then reused; activity!! throws if that first access happens while
     * the fragment is detached.
     */
    val viewModelFactory by lazy { BaseViewModelFactory(activity!!.application) }

    /**
     * Prefers the parent fragment's view, so a child fragment navigates with its parent's graph;
     * when a parent exists but has no view, this returns null instead of trying the fragment's own
     * view, and the navigation helpers then do nothing.
     */
    private fun navController(): NavController? {
        return when {
            this.parentFragment != null -> this.parentFragment?.view?.findNavController()
            this.view != null -> requireView().findNavController()
            else -> null
        }
    }

    /**
     * Belongs to the fragment instance, not its view, so a view recreated from the back stack
     * re-runs init but skips initOneTimeObservers.
     */
    private var firstTime = true

    protected fun init() {
        initUI()
        initObservers()
        // The semicolon ends the if, so firstTime is cleared on every call; the base call passes
        // no owner, so nothing is observed unless a subclass override supplies one.
        if (firstTime) initOneTimeObservers(); firstTime = false
        initData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dismissSnackBar()
        hideKeyboard()
        showProgress(false)
        mainActivity?.showHideBottomNav()
        init()
    }

    open fun initUI() {}
    open fun initObservers() {}
    open fun initData() {}
    open fun initOneTimeObservers(owner: LifecycleOwner? = null, apiViewModel: APIViewModel? = null, notify: Boolean = true) {
        owner?.let {
            // Each emission first hides the progress indicator, so only a progress code leaves it
            // shown; success toasts only when notify is true, errors always toast, and any other
            // code just hides progress.
            apiViewModel?.apiProgressLiveData?.observe(it, Observer<APIProgress> { apiProgress ->
                showProgress(false)
                when (apiProgress.responseCode) {
                    APIProgress.progress -> {
                        showProgress()
                    }
                    APIProgress.success -> {
                        if (notify)
                            showToast(apiProgress.message)
                    }
                    APIProgress.error -> {
                        showToast(apiProgress.message)
                    }
                }
            })
        }
    }

    open fun refresh() {
    }

    fun showToastRes(message: Int, length: Int = Toast.LENGTH_SHORT) {
        showToast(getString(message), length)
    }

    fun showSnackBar(message: Int) {
        showSnackBar(getString(message))
    }

    /**
     * A null message falls back to def_error; with retry the bar stays until dismissed and its
     * action calls refresh(), which does nothing unless a subclass overrides it.
     */
    fun showSnackBar(message: String?, retry: Boolean = false) {
        activity?.findViewById<View>(android.R.id.content)?.let {
            snackbar = Snackbar.make(it, message ?: getString(R.string.def_error), if (retry) BaseTransientBottomBar.LENGTH_INDEFINITE else BaseTransientBottomBar.LENGTH_SHORT)
            context?.let { context ->
                snackbar?.setActionTextColor(AndroidUtils.getColorValue(context, R.color.colorRed))
            }
            if (retry) {
                snackbar?.setAction(getString(R.string.retry)) {
                    refresh()
                }
            }
        }
        snackbar?.show()
    }

    fun dismissSnackBar() {
        snackbar?.let {
            it.dismiss()
        }
    }

    fun showProgress(show: Boolean = true) {
        if (show) baseActivity?.showProgress() else baseActivity?.hideProgress()
    }

    protected fun navigateUpFragment() {
        try {
            navController()?.navigateUp()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun navigateToFragment(action: Int, bundle: Bundle? = null) {
        try {
            navController()?.navigate(action, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun navigateToFragment(action: NavDirections, bundle: Navigator.Extras? = null) {
        try {
            if (bundle != null) {
                navController()?.navigate(action, bundle)
            } else {
                navController()?.navigate(action)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideKeyboard() {
        baseActivity?.hideKeyboard()
    }

    private val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * Below API 23 permissions are granted at install time, so this returns true; on newer
     * versions context!! throws if the fragment is detached.
     */
    fun hasPermission(permission: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(
                context!!,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }

        return true
    }

    // return false when need to show permission rationale dialog
    fun askPermission(permission: String, requestCode: Int): Boolean {
        // Below API 23 this is false, so the method returns true without requesting anything.
        val shouldShowRequestPermissionRationale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity!!,
                    permission
                )

        if (shouldShowRequestPermissionRationale)
            return false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result is delivered to this fragment's onRequestPermissionsResult with the same
            // requestCode.
            this.requestPermissions(arrayOf(permission), requestCode)

        }
        return true
    }

    open fun onBackPressed(): Boolean {
        return true
    }

    open fun onFragmentResult(data: Bundle) {

    }
}
