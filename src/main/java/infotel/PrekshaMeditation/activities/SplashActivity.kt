/*
 * Acts as a launch gate that asks Play's update service whether a newer version exists before
 * opening MainActivity. If an immediate update is available and allowed, the Play update flow is
 * started and its result comes back to onActivityResult. Every other outcome, including a failed
 * lookup, goes straight to MainActivity.
 */
package infotel.PrekshaMeditation.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bralera.attolib.extensions.showToast
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import infotel.PrekshaMeditation.base.BaseActivity

class SplashActivity : BaseActivity() {

    companion object {
        private const val REQUEST_CODE_UPDATE = 123
    }

    private val updateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateManager.appUpdateInfo.addOnSuccessListener { updateInfo ->
            if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                startUpdate(updateInfo)
            } else {
                navigateToMain()
            }
        }
        // A failed lookup never blocks launch; the app simply continues.
        updateManager.appUpdateInfo.addOnFailureListener {
            navigateToMain()
        }
    }

    private fun startUpdate(appUpdateInfo: AppUpdateInfo) {
        updateManager.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.IMMEDIATE,
            this,
            REQUEST_CODE_UPDATE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_UPDATE) {
            // Any result other than OK, such as the user cancelling, shows a toast and closes the
            // splash.
            if (resultCode != Activity.RESULT_OK) {
                showToast("Update required to use app further.")
                finish()
            }
        }
    }

    private fun navigateToMain() {
        MainActivity.navigate(this)
        // Finishing keeps Back from returning to the splash.
        finish()
    }

}
