/*
 * Shows an about-us page whose body is HTML fetched by AboutUsViewModel and rendered in the descTV
 * web view, while a tap on infoTV opens a fixed external page. initData starts the request, and
 * the observer registered in initOneTimeObservers renders whatever response lands in the view
 * model's live data.
 */
package infotel.PrekshaMeditation.fragments.aboutus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bralera.attolib.extensions.decodeExtraChars
import com.bralera.attolib.extensions.openLink

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_about_us.*

class AboutUsFragment : BaseFragment() {

    // Created on first access and scoped to this fragment, using the factory the base class
    // supplies.
    private val viewModel by lazy {
        ViewModelProviders.of(this@AboutUsFragment, this@AboutUsFragment.viewModelFactory)
            .get(AboutUsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun initUI() {
        super.initUI()
        infoTV.setOnClickListener {
            openLink("https://www.studio-site.example/")
        }
    }

    override fun initOneTimeObservers(
        owner: LifecycleOwner?,
        apiViewModel: APIViewModel?,
        notify: Boolean
    ) {
        // The owner and apiViewModel passed in are not used; the base setup runs with this
        // fragment, the about-us view model and notify set to false.
        super.initOneTimeObservers(this, viewModel, false)
        viewModel.getAboutUsLiveData.observe(this, Observer {
            // Only the first HTML entry is shown, so a null response, null data or an empty list
            // leaves descTV as it was.
            it?.data?.firstOrNull()?.apply {
                // Relative links in the HTML resolve against this base URL, and a null mime type
                // lets the web view treat the content as text/html.
                descTV.loadDataWithBaseURL("https://content-host.example/",html?.decodeExtraChars(),null,null,null)
            }
        })

    }

    override fun initData() {
        super.initData()
        viewModel.getAboutUs()
    }


}
