/*
 * Shows a fixed list of two gurus, each row giving a drawable and a string resource label, and
 * hands the tapped GuruData to an optional listener. The list is built on first access and is
 * never changed afterwards, so the item count is always two.
 */
package infotel.PrekshaMeditation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.extensions.setTextStringRes
import com.bralera.attolib.interfaces.ListItemClickListener

import infotel.PrekshaMeditation.R

import kotlinx.android.synthetic.main.list_item_guru.view.*

class GuruListAdapter(private val listener: ListItemClickListener<GuruData>? = null) :
    RecyclerView.Adapter<GuruListAdapter.RowHolder>() {
    // Each entry pairs a label string resource, an image drawable and an apiName text that this
    // adapter never reads but passes to the listener inside the clicked item.
    private val list: ArrayList<GuruData> by lazy {
        ArrayList<GuruData>().apply {
            add(
                GuruData(
                    R.string.acharyaMahapragya, R.drawable.acharya_mahapragya,
                    "GetAboutAcharyaMahapragya"
                )
            )
            add(
                GuruData(
                    R.string.acharyaMahashraman, R.drawable.acharya_mahashraman,
                    "GetAboutAcharyaMahashraman"
                )
            )

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_item_guru, parent, false)
            .let { RowHolder(it) }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // Row data comes from the holder's adapter position at bind time.
            val data = list[this.adapterPosition]
            itemView.imageIM.setImageResource(data.icon)
            itemView.labelTV.setTextStringRes(data.label)
            itemView.setOnClickListener {
                listener?.onListItemClicked(data)
            }
        }
    }

    // label and icon hold Android resource ids, not display values.
    data class GuruData(val label: Int, val icon: Int, val apiName: String)


}
