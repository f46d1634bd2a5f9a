/*
 * Shows the camp list. The view model fetches camps from the API and stores the response in a
 * LiveData, which this fragment observes to hand the list to the RecyclerView adapter. The layout
 * is inflated first, initUI attaches the layout manager and adapter, and initOneTimeObservers
 * starts observing and sends the first request, so the adapter must exist before any response
 * arrives.
 */
package infotel.PrekshaMeditation.fragments.camps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.CampListAdapter
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.models.Camp
import kotlinx.android.synthetic.main.fragment_camp_list.*

class CampListFragment : BaseFragment() {

    // Built on first access with the factory from BaseFragment and scoped to this fragment, so
    // every later access returns the same instance.
    private val viewModel: PrekshaCampsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(PrekshaCampsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_camp_list, container, false)
    }

    override fun initUI() {
        super.initUI()
        listRV.layoutManager = LinearLayoutManager(context)
        listRV.adapter = CampListAdapter()
    }

    // The incoming arguments are not passed on: super always gets this fragment, this view model
    // and false.
    override fun initOneTimeObservers(owner: LifecycleOwner?, apiViewModel: APIViewModel?, notify: Boolean) {
        super.initOneTimeObservers(this, viewModel, false)
        viewModel.getPrekshaCampListLiveData.observe(this, Observer {
            populateList(it?.data)
        })
        viewModel.getPrekshaCampList()
    }

    // Relies on initUI having set the adapter. A response whose data field is null passes null
    // straight through.
    private fun populateList(list: List<Camp>?) {
        (listRV.adapter as CampListAdapter).submitList(list)
    }
}
