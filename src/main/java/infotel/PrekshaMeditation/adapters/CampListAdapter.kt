/*
 * Shows Camp records as list_item_camp rows in a RecyclerView and sends row taps to an optional
 * listener. submitList replaces the adapter's private copy and redraws every row. Each bind then
 * reads its camp from that copy and fills bold-labelled HTML fields from trimmed values.
 */
package infotel.PrekshaMeditation.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.extensions.setHtmlText
import com.bralera.attolib.extensions.showHide
import com.bralera.attolib.interfaces.ListItemClickListener

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.models.Camp

class CampListAdapter(
    internal val listener: ListItemClickListener<Camp>? = null
) : RecyclerView.Adapter<CampListAdapter.RowHolder>() {

    /**
     * Only submitList changes this list, and each change is followed by a notify call, so
     * getItemCount and bind always agree.
     */
    private val list = arrayListOf<Camp>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_camp,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * A null argument empties the adapter. The elements are copied, so later changes to the
     * caller's list show only after another submitList. The suppressed lint warning concerns this
     * full refresh, which redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<Camp>?) {
        this.list.clear()
        this.list.addAll(list ?: arrayListOf())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            // Reads the row index from the holder, not from the position passed to
            // onBindViewHolder.
            val camp = list[adapterPosition]
            itemView.apply {

                findViewById<AppCompatTextView>(R.id.nameTV).text = camp.title?.trim()
                // Kotlin prints a null field as the text null after its label. For example, a null
                // venue gives "Location :" then "null".
                findViewById<TextView>(R.id.locationTV)
                    .setHtmlText("<b>Location :</b><br>${camp.venue?.trim()}")

                findViewById<TextView>(R.id.durationTV)
                    .setHtmlText("<b>Duration :</b><br>${camp.duration?.trim()}")

                findViewById<TextView>(R.id.trainerNameTV)
                    .setHtmlText("<b>Trainer Name :</b><br>${camp.trainer?.trim()}")

                findViewById<TextView>(R.id.languageTV)
                    .setHtmlText("<b>Language :</b><br>${camp.language?.trim()}")

                findViewById<TextView>(R.id.feesTV)
                    .setHtmlText("<b>Registration Fees :</b><br>${camp.registrationFees?.trim()}")

                findViewById<TextView>(R.id.organisedByTV)
                    .setHtmlText("<b>Organised by :</b><br>${camp.organisedBy?.trim()}")

                // The outer trim drops the separating newline when one number is blank. For
                // example, "98" and "" give "98". A remaining newline becomes a line break.
                findViewById<TextView>(R.id.contactNoTV)
                    .setHtmlText("<b>Contact Nos. :</b><br>${"${camp.contactNumber?.trim()}\n${camp.contactNumber2?.trim()}".trim().replace("\n", "<br>")}")

                findViewById<TextView>(R.id.emailTV)
                    .setHtmlText("<b>Email:</b><br>${camp.contactEmail?.trim()}")

                findViewById<TextView>(R.id.websiteTV)
                    .setHtmlText("<b>Website :</b><br>${camp.website?.trim()}")

                // The check uses the untrimmed website, so a value of only spaces still counts as
                // blank.
                findViewById<TextView>(R.id.websiteTV).showHide(!camp.website.isNullOrBlank())

                // Set again on each bind, so a recycled row reports the camp it now shows.
                setOnClickListener {
                    listener?.onListItemClicked(camp)
                }
            }
        }
    }
}
