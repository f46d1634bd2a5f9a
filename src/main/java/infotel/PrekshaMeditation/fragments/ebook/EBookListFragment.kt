/*
 * Shows e-books in a two-column grid and opens a tapped book in a web view. The fragment sets up
 * the list and observes the view model's e-book LiveData, then asks the view model to fetch, so
 * each response is passed on to the list's adapter. A tap builds navigation directions from the
 * book's URL and name. populateList finds the RecyclerView and its adapter again, so it depends on
 * initUI having run and the view still existing.
 */
package infotel.PrekshaMeditation.fragments.ebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.extensions.toViewableFileUrl
import com.bralera.attolib.interfaces.ListItemClickListener

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.EBookListAdapter
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.models.EBook

class EBookListFragment : BaseFragment(), ListItemClickListener<EBook> {

    override fun initUI() {
        super.initUI()
        requireView().findViewById<RecyclerView>(R.id.listRV).run {
            layoutManager = GridLayoutManager(context, 2)
            adapter = EBookListAdapter(this@EBookListFragment)
        }
    }

    override fun initOneTimeObservers(owner: LifecycleOwner?, apiViewModel: APIViewModel?, notify: Boolean) {
        // The arguments passed in are ignored: the fragment forwards itself, its own view model
        // and notify false, where the feedback screen passes true.
        super.initOneTimeObservers(this, viewModel, false)
        // A response with no body, or a body with null data, passes null on to populateList.
        viewModel.getEBooksListLiveData.observe(this, Observer<APIResponse<List<EBook>>> {
            populateList(it?.data)
        })
    }

    override fun initData() {
        super.initData()
        viewModel.getEBooksList()
    }

    /**
     * Created on first access and scoped to this fragment through the base class's
     * viewModelFactory, so the same instance survives configuration changes.
     */
    private val viewModel: EBookViewModel
            by lazy { ViewModelProviders.of(this, viewModelFactory).get(EBookViewModel::class.java) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_ebook_list, container, false)


    /**
     * The cast holds only because initUI installed an EBookListAdapter, and requireView throws if
     * the view is gone.
     */
    private fun populateList(list: List<EBook>?) {
        (requireView().findViewById<RecyclerView>(R.id.listRV).adapter as EBookListAdapter).submitList(list)
    }

    /**
     * A missing fileName becomes an empty title rather than null.
     */
    override fun onListItemClicked(data: EBook) {
        navigateToFragment(EBookListFragmentDirections.actionEBookListFragmentToWebViewFragment(
                data.fileUrl.toViewableFileUrl(),
                data.fileName.orEmpty()
        ))
    }
}
