/*
 * Shows Center records as list_item_center rows in a RecyclerView and sends row taps to an
 * optional listener. Rows come from a private list that submitList replaces wholesale. Each bind
 * fills plain text views from trimmed fields.
 */
package infotel.PrekshaMeditation.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.AndroidUtils
import com.bralera.attolib.extensions.showHide
import com.bralera.attolib.interfaces.ListItemClickListener

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.models.Center

class CenterListAdapter(
    internal val listener: ListItemClickListener<Center>? = null
) : RecyclerView.Adapter<CenterListAdapter.RowHolder>() {

    /**
     * Written only by submitList, then followed by a full notify, so the row count and the bound
     * data stay in step.
     */
    private val list = arrayListOf<Center>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_center,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * A null argument clears every row. The caller's elements are copied, so later changes to that
     * list show only after another call.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<Center>?) {
        this.list.clear()
        this.list.addAll(list ?: arrayListOf())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            // The index comes from the holder, because onBindViewHolder does not pass position on.
            val center = list[adapterPosition]
            itemView.apply {

                findViewById<AppCompatTextView>(R.id.nameTV).text = center.centerName?.trim()
                findViewById<AppCompatTextView>(R.id.addressTV).text = center.address?.trim()
                // city, state and country go to joinAll untrimmed, unlike the other fields.
                findViewById<AppCompatTextView>(R.id.cityInfoTV).text =
                    AndroidUtils.joinAll(center.city, center.state, center.country)

                // A null part prints as null, so a missing person with number 12 gives "null -
                // 12".
                findViewById<AppCompatTextView>(R.id.contactPersonNoTV).text =
                    "${center.contactPerson?.trim()} - ${center.contactNo?.trim()}"

                findViewById<AppCompatTextView>(R.id.emailTV).text = center.contactEmail?.trim()
                findViewById<AppCompatTextView>(R.id.websiteTV).text = center.website?.trim()

                // Whitespace-only websites count as blank here, even though the text is still set
                // above.
                findViewById<AppCompatTextView>(R.id.websiteTV).showHide(!center.website.isNullOrBlank())

                // Rebound on every bind, so a recycled row reports its current center.
                setOnClickListener {
                    listener?.onListItemClicked(center)
                }
            }
        }
    }
}
