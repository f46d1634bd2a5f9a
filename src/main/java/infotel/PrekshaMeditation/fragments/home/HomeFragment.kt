/*
 * Presents a two-column grid of dashboard items and opens each item's navigation action when it is
 * tapped. During data setup it checks the stored preferences and, if they call for it, sends an
 * app-download report through its own HomeViewModel. A successful reply comes back through
 * postInsertAppDownloadLiveData and marks the user as notified in preferences.
 */
package infotel.PrekshaMeditation.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.bralera.attolib.AndroidUtils
import com.bralera.attolib.interfaces.ListItemClickListener
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.HomeDashboardAdapter
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.request.AppDownload
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.sharedprefs.LoginUserPrefManager
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(),
    ListItemClickListener<HomeDashboardAdapter.DashBoardItem> {

    // Created on first access and scoped to this fragment, using the factory supplied by
    // BaseFragment.
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(HomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun initUI() {
        super.initUI()
        listRV.layoutManager = GridLayoutManager(context, 2)
        // The fragment is the adapter's click listener, so taps arrive in onListItemClicked.
        listRV.adapter =
            HomeDashboardAdapter(this)
    }

    override fun initOneTimeObservers(
        owner: LifecycleOwner?,
        apiViewModel: APIViewModel?,
        notify: Boolean
    ) {
        // The base observers are bound to this fragment's own view model, not the one passed in,
        // and never show a toast for the download report's success.
        super.initOneTimeObservers(owner, viewModel, false)
        // Fires only after HomeViewModel has accepted a reply as successful.
        viewModel.postInsertAppDownloadLiveData.observe(this) {
            LoginUserPrefManager.setFirstTimeNotified(context)
        }
    }

    override fun initData() {
        super.initData()
        // The report carries the fixed value 1, this device's ID and the stored FCM token.
        if (LoginUserPrefManager.shouldInsertAppDownload(context)) {
            viewModel.postInsertAppDownload(
                AppDownload(
                    1,
                    AndroidUtils.getDeviceID(context),
                    firebaseId = LoginUserPrefManager.getFCMToken(context)
                )
            )
        }
    }

    override fun onListItemClicked(data: HomeDashboardAdapter.DashBoardItem) {
        // Items whose action is null do nothing when tapped.
        data.action?.let { navigateToFragment(it) }
    }
}
