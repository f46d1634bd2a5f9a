/*
 * Displays one meditation item passed as a navigation argument, putting its HTML into a WebView
 * and its title into the activity.
 */
package infotel.PrekshaMeditation.fragments.meditation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralera.attolib.extensions.decodeExtraChars
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_meditation_info.*

class MeditationInfoFragment : BaseFragment() {

    // Read once on first use; throws if the fragment has no arguments or the item is missing.
    private val meditationItem by lazy {
        MeditationInfoFragmentArgs.fromBundle(arguments!!).meditationItem
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meditation_info, container, false)
    }

    override fun initUI() {
        super.initUI()
        webView.loadDataWithBaseURL("https://app.example/", meditationItem.html.decodeExtraChars(), null, null, null)
        // If mainActivity is null, the title is left unchanged.
        mainActivity?.setTitle(meditationItem.title)
    }

}
