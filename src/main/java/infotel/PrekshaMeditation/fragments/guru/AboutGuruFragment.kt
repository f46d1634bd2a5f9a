/*
 * Shows one guru's HTML description in a WebView. The guru's API name comes from the fragment
 * arguments and is passed to GuruViewModel. Only the first HtmlContent in the response is
 * rendered. initOneTimeObservers registers the LiveData observer before it asks the view model to
 * fetch, so the response reaches this screen when it arrives.
 */
package infotel.PrekshaMeditation.fragments.guru

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bralera.attolib.extensions.decodeExtraChars

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.models.HtmlContent

class AboutGuruFragment : BaseFragment() {

    /**
     * Resolved on first use. arguments!! throws if the fragment has no arguments, and fromBundle
     * throws IllegalArgumentException if the name is missing or null.
     */
    private val apiName by lazy { arguments!!.let { AboutGuruFragmentArgs.fromBundle(it).guruApiName } }

    /**
     * Scoped to this fragment, using the factory inherited from BaseFragment.
     */
    private val viewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(GuruViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_about_guru, container, false)!!

    override fun initOneTimeObservers(owner: LifecycleOwner?, apiViewModel: APIViewModel?, notify: Boolean) {
        // Forwards this fragment and its own view model with notify false, not the owner and view
        // model it was given.
        super.initOneTimeObservers(this, viewModel, false)
        viewModel.run {
            getAboutGuruLiveData.observe(this@AboutGuruFragment, Observer<APIResponse<List<HtmlContent>>> {
                // A null response, null data or an empty list leaves the WebView unchanged. Any
                // items after index 0 are ignored.
                it?.data?.let { data ->
                    if (data.isNotEmpty())
                        // The HTML is passed through decodeExtraChars before loading. The null
                        // mime type and encoding fall back to WebView defaults.
                        requireView().findViewById<WebView>(R.id.descTV)
                                .loadDataWithBaseURL("https://content.example/", data[0].html?.decodeExtraChars(), null, null, null)
                }
            })
            // Runs after the observer is attached.
            getAboutGuru(apiName)
        }
    }
}
