/*
 * Fills a RecyclerView with a fixed number of rows of a caller-chosen layout that carry no data.
 * Each row can still report taps to an optional listener.
 */
package infotel.PrekshaMeditation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.interfaces.ListItemClickListener

class DummyListAdapter(
        val rowLayout: Int,
        private val count: Int = 10,
        private val listener: ListItemClickListener<Any>? = null,
        private val width: Int? = null
) : RecyclerView.Adapter<DummyListAdapter.RowHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(
            LayoutInflater.from(parent.context).inflate(
                rowLayout,
                parent, false
            ).apply {
                // When a width is given, these params replace the inflated ones, so the height
                // becomes wrap_content.
                width?.let { this.layoutParams = RecyclerView.LayoutParams(it, RecyclerView.LayoutParams.WRAP_CONTENT) }
            }
        )
    }

    override fun getItemCount(): Int {
        return count
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {

        // Every row passes the same argument, so a listener cannot tell which row was tapped.
        holder.itemView.setOnClickListener {
            listener?.onListItemClicked("")
        }
    }

    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

}
