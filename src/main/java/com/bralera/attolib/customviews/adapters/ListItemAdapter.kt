/*
 * Shows ListItem objects in a RecyclerView, either as checkboxes for multi-selection or as plain
 * labels that report taps. dataList is the full list and displayList the rows now shown, rebuilt
 * from dataList by filterData. Both lists hold the same item objects, so a checked flag set
 * through one is seen through the other.
 */
package com.bralera.attolib.customviews.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.R
import com.bralera.attolib.customviews.interfaces.ListItemClickListener
import com.bralera.attolib.customviews.models.ListItem
import kotlinx.android.synthetic.main.row_for_list_item.view.*
import java.util.Locale

class ListItemAdapter(private val multiSelection: Boolean, val dataList: ArrayList<ListItem>,
                      private val listener: ListItemClickListener?) :
    RecyclerView.Adapter<ListItemAdapter.RowHolder>() {
    /**
     * Starts as every item of dataList and is replaced on each filterData call.
     */
    private val displayList = ArrayList<ListItem>()


    init {
        displayList.addAll(dataList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_for_list_item, parent, false)
        return RowHolder(view)
    }

    override fun getItemCount(): Int {
        return displayList.size
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {

        if (multiSelection) {
            // A recycled row still carries its previous item's listener; removing it first stops
            // the isChecked assignment below from writing that state into the wrong item.
            holder.itemView.checkCB.setOnCheckedChangeListener(null)
            with(holder.itemView) {
                checkCB.visibility = View.VISIBLE
                labelTV.visibility = View.GONE
                checkCB.text = displayList[holder.adapterPosition].toString()
                checkCB.isChecked = displayList[holder.adapterPosition].checked
            }
            holder.itemView.checkCB.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    displayList[holder.adapterPosition].checked = isChecked
                    updateDataList(displayList[holder.adapterPosition])
                }

            })
        } else {
            holder.itemView.setOnClickListener(null)
            with(holder.itemView) {
                checkCB.visibility = View.GONE
                labelTV.visibility = View.VISIBLE
                labelTV.text = displayList[holder.adapterPosition].toString()
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val item = displayList[holder.adapterPosition]
                    // Taps report the item's index in dataList, not the row position, so with a
                    // filter active the first shown row can report, say, index 4.
                    if (dataList.contains(item)) {
                        val adapterPosition = dataList.indexOf(item)
                        listener?.onListItemClicked(adapterPosition, dataList[adapterPosition])
                    }
                }
            })
        }
    }


    /**
     * Copies the checked flag onto the first dataList entry equal to listItem; nothing happens
     * when none matches.
     */
    private fun updateDataList(listItem: ListItem) {
        if (dataList.contains(listItem)) {
            val i = dataList.indexOf(listItem)
            dataList[i].checked = listItem.checked
        }
    }


    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun clearSelection() {
        setAllSelected(false)
    }

    fun filterData(query: String) {
        displayList.clear()
        if (query.isNotEmpty()) {
            for (i in 0 until dataList.size) {
                // Case-insensitive substring test on the trimmed item text; the query is not
                // trimmed, so "ab" matches " Abc " but " ab" does not.
                if (dataList[i].toString().trim().toLowerCase(Locale.getDefault())
                        .contains(query.toLowerCase(Locale.getDefault()))
                ) {
                    displayList.add(dataList[i])
                }
            }
        } else {
            displayList.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    /**
     * Also changes items hidden by the current filter.
     */
    fun setAllSelected(checked: Boolean) {
        for (i in 0 until dataList.size) {
            dataList[i].checked = checked
        }
        notifyDataSetChanged()
    }

}
