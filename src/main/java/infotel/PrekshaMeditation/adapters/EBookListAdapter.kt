/*
 * Shows a replaceable list of EBook items, one list_item_ebook row per book with its image, and
 * reports row taps to an optional listener. submitList fills the adapter's own list and forces a
 * full rebind; each RowHolder then reads its book by its current adapter position.
 */
package infotel.PrekshaMeditation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.extensions.showImage
import com.bralera.attolib.interfaces.ListItemClickListener

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.models.EBook

import kotlinx.android.synthetic.main.list_item_ebook.view.*

class EBookListAdapter(private val listener: ListItemClickListener<EBook>? = null) :
    RecyclerView.Adapter<EBookListAdapter.RowHolder>() {
    private val list: ArrayList<EBook> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_item_ebook, parent, false)
            .let { RowHolder(it) }
    }

    override fun getItemCount(): Int = list.size

    // Copies the given items into the adapter's own list; null leaves no rows, and every row is
    // redrawn.
    fun submitList(list: List<EBook>?) {
        this.list.clear()
        list?.let { this.list.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            val data = list[this.adapterPosition]
            itemView.imageIM.showImage(data.imageUrl)
            // The handler captures the book bound now, so a later rebind replaces it.
            itemView.setOnClickListener {
                listener?.onListItemClicked(data)
            }
        }
    }

}
