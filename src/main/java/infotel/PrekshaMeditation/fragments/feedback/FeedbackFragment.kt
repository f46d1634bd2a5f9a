/*
 * Collects a feedback message, checks it and sends it, then leaves the screen once the send
 * succeeds. Name, email and mobile are prefilled from the stored registration. A button click runs
 * isValid, which either shows a toast for the first bad field or builds a ContactUs request for
 * the view model. The observer on the view model's LiveData navigates back on any emitted value.
 */
package infotel.PrekshaMeditation.fragments.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bralera.attolib.extensions.hasNoInput
import com.bralera.attolib.extensions.isValidMail
import com.bralera.attolib.extensions.isValidMobile
import com.bralera.attolib.extensions.showToast
import com.bralera.attolib.extensions.trimmedValue

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.request.ContactUs
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.sharedprefs.LoginUserPrefManager

class FeedbackFragment : BaseFragment() {

    override fun initUI() {
        super.initUI()

        // When no registration is stored the fields stay empty for the user to fill in.
        LoginUserPrefManager.getRegistration(context)?.run {
            requireView().findViewById<AppCompatEditText>(R.id.nameET).setText(name)
            requireView().findViewById<AppCompatEditText>(R.id.emailET).setText(emailId)
            requireView().findViewById<AppCompatEditText>(R.id.mobileET).setText(mobileNo)
        }

        // isValid returns null on the first failed check, so nothing is sent until every checked
        // field passes.
        requireView().findViewById<AppCompatButton>(R.id.registerBTN).setOnClickListener {
            isValid()?.run {
                viewModel.postInsertContactUs(this)
            }
        }
    }


    override fun initOneTimeObservers(owner: LifecycleOwner?, apiViewModel: APIViewModel?, notify: Boolean) {
        // The incoming arguments are ignored in favour of this fragment, its view model and notify
        // true.
        super.initOneTimeObservers(this, viewModel, true)

        viewModel.postInsertContactUsLiveData.observe(this, Observer {
            // The view model sets this only for responses not marked "failed", so failures keep
            // the user on the form.
            navigateUpFragment()
        })
    }


    private val viewModel: FeedbackViewModel
            by lazy { ViewModelProviders.of(this, viewModelFactory).get(FeedbackViewModel::class.java) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_feedback, container, false)


    /**
     * Checks run in a fixed order (name, email, mobile, message) and stop at the first failure, so
     * an empty name with a bad email shows only "Please enter name". Subject is never checked and
     * may be sent empty.
     */
    private fun isValid(): ContactUs? {
        requireView().findViewById<AppCompatEditText>(R.id.nameET).run {
            if (hasNoInput()) {
                showToast("Please enter name")
                return null
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.emailET).run {
            if (!isValidMail()) {
                showToast("Please enter valid email")
                return null
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.mobileET).run {
            if (!isValidMobile()) {
                showToast("Please enter valid mobile no.")
                return null
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.messageET).run {
            if (hasNoInput()) {
                showToast("Please enter message")
                return null
            }
        }


        // The values are trimmed before they go into the request.
        return ContactUs(
                mobileNo = requireView().findViewById<AppCompatEditText>(R.id.mobileET).trimmedValue(),
                name = requireView().findViewById<AppCompatEditText>(R.id.nameET).trimmedValue(),
                emailId = requireView().findViewById<AppCompatEditText>(R.id.emailET).trimmedValue(),
                comments = requireView().findViewById<AppCompatEditText>(R.id.messageET).trimmedValue(),
                subject = requireView().findViewById<AppCompatEditText>(R.id.subjectET).trimmedValue(),
        )
    }

}
