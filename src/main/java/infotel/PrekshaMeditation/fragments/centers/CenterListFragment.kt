/*
 * Shows Preksha centers in one RecyclerView under two tabs, one for centers in India and one for
 * centers abroad. Each tab has its own LiveData in the view model, but both observers call
 * populateList on the same adapter. The list on screen is therefore whichever response was
 * delivered last. Selecting a tab sends the matching request, and the India list is requested once
 * during setup, matching the first tab.
 */
package infotel.PrekshaMeditation.fragments.centers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.CenterListAdapter
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.models.Center
import kotlinx.android.synthetic.main.fragment_center_list.*

class CenterListFragment : BaseFragment() {

    private val viewModel: PrekshaCentersViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(PrekshaCentersViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_center_list, container, false)
    }

    override fun initUI() {
        super.initUI()
        listRV.layoutManager = LinearLayoutManager(context)
        listRV.adapter = CenterListAdapter()

        // Only a selection sends a request, because reselecting the current tab does nothing.
        tabsTBL.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) = Unit
            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0 and loads the India list. Position 1 loads
                // the abroad list.
                fetchData(tab?.position?:0)
            }
        })
    }

    // The incoming arguments are ignored, and super gets this fragment, this view model and false.
    // Both LiveData are observed for the lifetime of the fragment, not of its view.
    override fun initOneTimeObservers(owner: LifecycleOwner?, apiViewModel: APIViewModel?, notify: Boolean) {
        super.initOneTimeObservers(this, viewModel, false)
        viewModel.getIndiaCentersListLiveData.observe(this, Observer {
            populateList(it?.data)
        })
        viewModel.getAbroadCentersListLiveData.observe(this, Observer {
            populateList(it?.data)
        })

        viewModel.getIndiaCentersList()
    }

    private fun populateList(list: List<Center>?) {
        (listRV.adapter as CenterListAdapter).submitList(list)
    }

    // First tab lists centers in India, any other tab lists centers abroad
    private fun fetchData(position:Int){
        if (position == 0)
            viewModel.getIndiaCentersList()
        else
            viewModel.getAbroadCentersList()
    }
}
