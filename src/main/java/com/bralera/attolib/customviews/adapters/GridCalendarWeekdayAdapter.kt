/*
 * Supplies the fixed row of seven weekday labels, Sunday first, that sits above the day grid,
 * whose padding also starts each week on Sunday; each holder reads its label from data by adapter
 * position.
 */
package com.bralera.attolib.customviews.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.R

import kotlinx.android.synthetic.main.grid_calendar_weekdays_cell_view.view.*

class GridCalendarWeekdayAdapter :
    RecyclerView.Adapter<GridCalendarWeekdayAdapter.ViewHolder>() {

    // The order has to match the Sunday-first columns of the day grid. The list is public and
    // mutable, and replacing or editing it sends no change notification by itself.
    var data = mutableListOf(
        Weekday("Sun"), Weekday("Mon"),
        Weekday("Tue"), Weekday("Wed"),
        Weekday("Thu"), Weekday("Fri"),
        Weekday("Sat")
    )

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            val weekday = data[adapterPosition]
            itemView.dayOfWeekTV.text = weekday.label
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.grid_calendar_weekdays_cell_view,
                parent, false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount() = data.size

    data class Weekday(val label: String)
}
