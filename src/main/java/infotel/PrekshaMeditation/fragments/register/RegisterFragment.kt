/*
 * Collects a user's name, email, mobile number and city from a form, checks them when the register
 * button is tapped, and sends the result to RegisterViewModel for upload. The built
 * AppRegistration is kept in a field while the request runs because the success observer needs it
 * again. When the view model publishes a successful response, the fragment saves that registration
 * locally, asks the host activity to refresh its navigation, and navigates back up. Failed
 * responses never reach the observer, so the form stays open with its input.
 */
package infotel.PrekshaMeditation.fragments.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bralera.attolib.AndroidUtils
import com.bralera.attolib.extensions.hasNoInput
import com.bralera.attolib.extensions.isValidMail
import com.bralera.attolib.extensions.isValidMobile
import com.bralera.attolib.extensions.showToast
import com.bralera.attolib.extensions.trimmedValue
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.request.AppRegistration
import infotel.PrekshaMeditation.api.response.InsertAppRegistrationResponse
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.sharedprefs.LoginUserPrefManager

class RegisterFragment : BaseFragment() {

    /**
     * Holds the most recently submitted registration. A second tap before the response arrives
     * replaces it, and the observer saves whatever value is here when it fires.
     */
    private var registration: AppRegistration? = null

    /**
     * Created on first use and scoped to this fragment through viewModelFactory, so the click
     * handler and the observer share one instance.
     */
    private val viewModel: RegisterViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(RegisterViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun initUI() {
        super.initUI()

        requireView().findViewById<AppCompatButton>(R.id.registerBTN).setOnClickListener {
            // When isValid returns null it has already shown a toast, and nothing is stored or
            // sent.
            isValid()?.let {
                registration = it
                viewModel.postInsertAppRegistration(it)
            }
        }
    }

    override fun initOneTimeObservers(owner: LifecycleOwner?, apiViewModel: APIViewModel?, notify: Boolean) {
        // Passes this fragment, its own view model and notify true, whatever arguments arrived.
        super.initOneTimeObservers(this, viewModel, true)

        // Fires only when the view model got a result whose status is not "failed".
        viewModel.postInsertAppRegistrationLiveData.observe(this, Observer<InsertAppRegistrationResponse> {
            LoginUserPrefManager.saveRegistration(context, registration)

            // The safe call skips the refresh when mainActivity is null, but saving and navigating
            // up still happen.
            mainActivity?.refreshNav()

            navigateUpFragment()
        })
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so each tap shows at most
     * one toast. For example, an empty name together with a bad email reports only the name. City
     * is never checked and may be empty. The filled AppRegistration, built from trimmed values, is
     * returned only when all four checks pass.
     */
    private fun isValid(): AppRegistration? {
        val nameET = requireView().findViewById<AppCompatEditText>(R.id.nameET)
        val emailET = requireView().findViewById<AppCompatEditText>(R.id.emailET)
        val mobileET = requireView().findViewById<AppCompatEditText>(R.id.mobileET)
        val termsconditionsCB = requireView().findViewById<AppCompatCheckBox>(R.id.termsconditionsCB)

        return when {
            nameET.hasNoInput() -> {
                showToast("Please enter name")
                null
            }

            !emailET.isValidMail() -> {
                showToast("Please enter valid email")
                null
            }

            !mobileET.isValidMobile() -> {
                showToast("Please enter valid mobile no.")
                null
            }

            !termsconditionsCB.isChecked -> {
                showToast("Please accept Terms & Conditions")
                null
            }

            else -> {
                // The fourth constructor parameter is left at its default value
                AppRegistration(
                    requireView().findViewById<AppCompatEditText>(R.id.mobileET).trimmedValue(),
                    requireView().findViewById<AppCompatEditText>(R.id.emailET).trimmedValue(),
                    AndroidUtils.getDeviceID(context),
                    city = requireView().findViewById<AppCompatEditText>(R.id.cityET).trimmedValue(),
                    firebaseId = LoginUserPrefManager.getFCMToken(context),
                    name = requireView().findViewById<AppCompatEditText>(R.id.nameET).trimmedValue(),
                )
            }
        }
    }

}
