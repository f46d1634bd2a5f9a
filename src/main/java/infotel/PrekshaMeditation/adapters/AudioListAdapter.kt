/*
 * Keeps every submitted Audio in dataList and shows a filtered copy, sorted by fileName, in
 * displayList, which is what the RecyclerView reads. submitList merges in new items and the
 * isLocalOnly setter switches filtering; both rebuild displayList through refreshList. Each row
 * shows a name and artist parsed from the file name, plus a play or download icon, and passes
 * clicks to the optional listener.
 */
package infotel.PrekshaMeditation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.extensions.showImage
import com.bralera.attolib.interfaces.ListItemClickListener
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.models.Audio
import kotlinx.android.synthetic.main.list_item_track.view.*

class AudioListAdapter(private val listener: ListItemClickListener<Audio>? = null) :
    RecyclerView.Adapter<AudioListAdapter.RowHolder>() {

    private val dataList = ArrayList<Audio>()
    private val displayList = ArrayList<Audio>()
    // Setting this re-filters and redraws the list immediately.
    var isLocalOnly = false
        set(value) {
            field = value
            refreshList()
        }

    // A null list leaves the data unchanged but still refreshes the display. An item equal to one
    // already held replaces it only when it has a filePath; otherwise the earlier entry stays.
    fun submitList(list: List<Audio>?) {
        list?.forEach {
            // Matching relies on Audio's equality, so what counts as a duplicate depends on its
            // equals.
            val heldItem = dataList.firstOrNull { item -> item == it }
            if (heldItem == null) {
                dataList.add(it)
            } else {
                if (it.filePath != null) {
                    dataList[dataList.indexOf(heldItem)] = it
                }
            }
        }
        refreshList()
    }

    fun refreshList() {
        displayList.clear()
        // In local-only mode, only tracks that have a file on disk are shown
        displayList.addAll(dataList.filter {
            !isLocalOnly || !it.filePath.isNullOrEmpty()
        }.sortedBy {
            it.fileName
        })
        // Every row is rebound, since there is no item-level diffing.
        notifyDataSetChanged()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            val item = displayList[adapterPosition]
            itemView.trackLogoIM.showImage(
                item.imageUrl
            )
            // "Morning_Calm-Group_One" gives name "Morning Calm" and artist "Group One". With no
            // dash, the artist is null and its text is left empty.
            val fileName = item.fileName?.split("-")
            val name = fileName?.getOrNull(0)?.replace("_", " ")
            val artistName = fileName?.getOrNull(1)?.replace("_", " ")
            itemView.downloadIM.setImageResource(
                if (item.filePath != null) {
                    R.drawable.exo_controls_play
                } else {
                    R.drawable.ic_download_track
                }
            )
            itemView.trackNameTV.text = name
            itemView.trackArtistNameTV.text = artistName
            itemView.setOnClickListener {
                listener?.onListItemClicked(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_track,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return displayList.size
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

}
