/*
 * Shows finished meditation sessions as read-only history rows, each stating the session's
 * meditation time and when it started. submitList replaces the adapter's own copy of the sessions
 * and redraws every row. Each RowHolder reads that copy at its current position while binding, and
 * rows have no click handling.
 */
package infotel.PrekshaMeditation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.customviews.TimerPickerTextView
import com.bralera.attolib.getDateTimeString
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.database.models.MeditationSession

class MeditationSessionListAdapter() :
    RecyclerView.Adapter<MeditationSessionListAdapter.RowHolder>() {

    private val list = ArrayList<MeditationSession>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_meditation_history, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun submitList(list: List<MeditationSession>?) {
        this.list.clear()
        // A null list empties the history.
        this.list.addAll(list ?: arrayListOf())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            val data = list[adapterPosition]

            // The duration text comes from TimerPickerTextView.getDisplayTime and the start time
            // from getDateTimeString with the DateTimeUtils.FHHMMAM pattern, both from the attolib
            // library.
            itemView.findViewById<AppCompatTextView>(R.id.labelTV).text =
                "Completed practice of meditation in ${TimerPickerTextView.getDisplayTime(data.meditationTime)}"
            itemView.findViewById<AppCompatTextView>(R.id.timeTV).text =
                data.startedAt.getDateTimeString(DateTimeUtils.FHHMMAM)
        }
    }
}
