/*
 * Builds six fixed dashboard rows for the home screen, each with a label string, an icon drawable
 * and a navigation direction leading out of the home fragment. Rows are bound from the lazily
 * built list by adapter position, and a tap passes the whole DashBoardItem to the optional
 * listener. The adapter itself does not navigate, so acting on the item's action is left to that
 * listener.
 */
package infotel.PrekshaMeditation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.NavDirections
import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.extensions.setTextStringRes
import com.bralera.attolib.interfaces.ListItemClickListener

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.fragments.home.HomeFragmentDirections

import kotlinx.android.synthetic.main.list_item_home.view.*

class HomeDashboardAdapter(private val listener: ListItemClickListener<DashBoardItem>? = null) :
    RecyclerView.Adapter<HomeDashboardAdapter.RowHolder>() {
    private val list: ArrayList<DashBoardItem> by lazy {
        ArrayList<DashBoardItem>().apply {
            // The first two entries open the same meditation list destination and differ only in
            // the string resource passed as its argument, which also serves as their row label.
            add(
                DashBoardItem(
                    R.string.preskhaMeditation, R.drawable.pmedit,
                    HomeFragmentDirections.actionHomeFragmentToMeditationListFragment(
                        R.string.preskhaMeditation
                    )
                )
            )
            add(
                DashBoardItem(
                    R.string.relaxationKayotsarg, R.drawable.rkayo,
                    HomeFragmentDirections.actionHomeFragmentToMeditationListFragment(
                        R.string.relaxationKayotsarg
                    )
                )
            )
            // The remaining entries use directions that take no arguments.
            add(
                DashBoardItem(
                    R.string.meditationTimer, R.drawable.mtimer,
                    HomeFragmentDirections.actionHomeFragmentToTimerSetupFragment()
                )
            )
            add(
                DashBoardItem(
                    R.string.blissfulRecitation, R.drawable.brecit,
                    HomeFragmentDirections.actionHomeFragmentToBlissfulRecitationAudioFragment()
                )
            )
            add(
                DashBoardItem(
                    R.string.spiritualReminder, R.drawable.sremind,
                    HomeFragmentDirections.actionHomeFragmentToAlarmSetupFragment()
                )
            )
            // The about-guru entry reuses the Acharya Mahapragya drawable as its icon.
            add(
                DashBoardItem(
                    R.string.aboutGuru, R.drawable.acharya_mahapragya,
                    HomeFragmentDirections.actionHomeFragmentToGuruListFragment()
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_item_home, parent, false)
            .let { RowHolder(it) }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // Reads the item from the holder's current adapter position rather than the position
            // argument given to onBindViewHolder.
            val data = list[this.adapterPosition]
            itemView.imageIM.setImageResource(data.icon)
            itemView.labelTV.setTextStringRes(data.label)
            itemView.setOnClickListener {
                listener?.onListItemClicked(data)
            }
        }
    }

    // action is nullable with a null default, though every entry built above supplies one; label
    // and icon are resource ids.
    data class DashBoardItem(val label: Int, val icon: Int, val action: NavDirections? = null)
}
