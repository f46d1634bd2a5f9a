/*
 * Lists gurus in a two-column grid, with this fragment as the adapter's click listener. A tap
 * navigates to AboutGuruFragment and carries the tapped item's apiName as the guruApiName
 * argument.
 */
package infotel.PrekshaMeditation.fragments.guru

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.interfaces.ListItemClickListener

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.GuruListAdapter
import infotel.PrekshaMeditation.adapters.GuruListAdapter.GuruData
import infotel.PrekshaMeditation.base.BaseFragment

class GuruListFragment : BaseFragment(), ListItemClickListener<GuruData> {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_guru_list, container, false)!!

    override fun initUI() {
        super.initUI()
        // requireView throws if this runs before the fragment's view exists.
        requireView().findViewById<RecyclerView>(R.id.listRV).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.listRV).adapter = GuruListAdapter(this)
    }

    /**
     * The bundle built here is the one AboutGuruFragmentArgs.fromBundle later reads, so the key
     * names must stay in sync.
     */
    override fun onListItemClicked(data: GuruData) = navigateToFragment(GuruListFragmentDirections.actionGuruListFragmentToAboutGuruFragment(data.apiName))
}
