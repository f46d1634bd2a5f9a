/*
 * Shows a list of HtmlContent items as rows with a trimmed title and a rotating thumbnail, and
 * passes row taps to an optional listener. Callers hand data in through submitList, which replaces
 * the adapter's own copy and redraws every row. RowHolder.bind then reads that copy at the
 * holder's current position, so rows and data stay in step.
 */
package infotel.PrekshaMeditation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.interfaces.ListItemClickListener
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.models.HtmlContent

class MeditationListAdapter(val listener: ListItemClickListener<HtmlContent>? = null) :
    RecyclerView.Adapter<MeditationListAdapter.RowHolder>() {

    private val list = ArrayList<HtmlContent>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_meditation, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun submitList(list: List<HtmlContent>?) {
        this.list.clear()
        // A null list clears the adapter and leaves no rows.
        this.list.addAll(list ?: arrayListOf())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            val data = list[adapterPosition]

            itemView.findViewById<AppCompatTextView>(R.id.labelTV).text = data.title?.trim()
            itemView.findViewById<AppCompatImageView>(R.id.imageIM)
                .setImageResource(getImage())
            // Each bind sets a new click listener, so a recycled row reports the item it now
            // shows; with no listener, taps do nothing.
            itemView.setOnClickListener {
                listener?.onListItemClicked(data)
            }
        }

        // Cycles through four thumbnails based on the row position
        private fun getImage(): Int {
            // Position 0 gives 1 and t2, position 1 gives t3, position 2 gives t4, and position 3
            // gives 0 and t1, after which the cycle repeats.
            return when ((adapterPosition + 1) % 4) {
                0 -> R.drawable.t1
                1 -> R.drawable.t2
                2 -> R.drawable.t3
                else -> {
                    R.drawable.t4
                }
            }
        }
    }
}
