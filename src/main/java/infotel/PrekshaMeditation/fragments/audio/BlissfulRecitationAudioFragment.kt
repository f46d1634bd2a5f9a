/*
 * Shows the recitation audio list in one RecyclerView adapter that is filled from two sources: the
 * server list delivered through the view model's LiveData, and the files in the Music/Preksha
 * folder matched by AudioPrefManager. Both paths call submitList on the same adapter, so the list
 * that arrives last is the one shown. initUI has to run first because it creates the adapter that
 * the observer, the tab listener, listFiles and refreshList cast and use. Tapping an item either
 * starts a download or plays the item's file through the main activity, and the player is released
 * when the view is destroyed.
 */
package infotel.PrekshaMeditation.fragments.audio

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.bralera.attolib.interfaces.ListItemClickListener
import com.google.android.material.tabs.TabLayout

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.AudioListAdapter
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.base.BaseActivity
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.models.Audio
import infotel.PrekshaMeditation.sharedprefs.AudioPrefManager

import kotlinx.android.synthetic.main.fragment_blissful_recitation_audio.view.*

import java.io.File

class BlissfulRecitationAudioFragment: BaseFragment(), ListItemClickListener<Audio> {

    /**
     * Created on first use so that it is built with the fragment's viewModelFactory; the same
     * instance is also handed to the base class as its API view model.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(BlissfulRecitationAudioViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blissful_recitation_audio, container, false)
    }

    override fun initUI() {
        super.initUI()
        requireView().listRV.layoutManager = LinearLayoutManager(context)
        requireView().listRV.adapter = AudioListAdapter(this)
        requireView().tabsTBL.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Only the second tab (position 1) turns the adapter's local-only mode on; any other
            // tab, or a null tab, turns it off.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (requireView().listRV.adapter as AudioListAdapter).isLocalOnly = tab?.position == 1

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Lists the files as soon as the adapter exists, and asks for storage permission if it is
        // missing.
        listFiles()
    }

    override fun initOneTimeObservers(
        owner: LifecycleOwner?,
        apiViewModel: APIViewModel?,
        notify: Boolean
    ) {
        // The received arguments are ignored; this fragment, its own view model and false are
        // passed instead.
        super.initOneTimeObservers(this, viewModel, false)
        viewModel.run {
            getAudioListLiveData.observe(this@BlissfulRecitationAudioFragment, Observer {
                // A null response or null data is submitted to the adapter as null.
                populateList(it?.data)
            })
            getAudioList()
        }
    }

    private fun populateList(list: List<Audio>?) {
        (requireView().listRV.adapter as AudioListAdapter).submitList(list)
    }

    override fun onListItemClicked(data: Audio) {
        data.run {
            // An item with a null or empty path is handed to the main activity to download; an
            // item with a path is parsed to a Uri and played.
            when (filePath.isNullOrEmpty()) {
                true -> {
                    mainActivity?.downloadFile(this)
                }
                else -> {
                    filePath?.let { mainActivity?.initializePlayer(Uri.parse(it)) }
                }
            }
        }
    }

    private fun listFiles(askPermission: Boolean = true) {
        mainActivity?.run {
            // Without this permission nothing is listed and the adapter keeps its current items;
            // it is asked for, and a grant lists the folder again.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    val sdcardPath: String = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC
                    )?.toString() + "/Preksha"
                    val file = File(sdcardPath)
                    // File.listFiles returns null when the folder is missing or is not a
                    // directory, and that case becomes an empty list here.
                    val list: List<File> = file.listFiles()?.toMutableList() ?: kotlin.collections.mutableListOf()
                    val audioList = AudioPrefManager.getAudio(context, list)
                    (requireView().listRV.adapter as AudioListAdapter).submitList(audioList)
                }
                catch (e: Exception) {
                    // Any failure while listing or matching leaves the adapter's current list
                    // unchanged and shows a generic error toast instead.
                    e.printStackTrace()
                    this@BlissfulRecitationAudioFragment.showToastRes(R.string.def_error)
                }
            } else if (askPermission) {
                this@BlissfulRecitationAudioFragment.askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, BaseActivity.STORAGE_PERMISSION)
            }
        }
    }

    fun refreshList() =
        (requireView().listRV.adapter as AudioListAdapter).refreshList()

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.releasePlayer()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first grant result is checked, and listFiles(false) is used so that a
            // permission that is still missing does not start another request.
            BaseActivity.STORAGE_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) listFiles(false)
        }
    }
}
