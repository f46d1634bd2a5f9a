/*
 * Shows a modal list from which one item can be picked, built on an AlertDialog. showListDialog
 * wraps each raw item in ListItem and builds the dialog. The class passes itself to
 * ListItemAdapter as the click listener, so a row click or the Clear button reaches
 * onListItemClicked or onNothingSelected here, which forward to the outside listener and then
 * dismiss. The option fields are read only while the dialog is built, so they must be set before
 * showListDialog is called.
 */
package com.bralera.attolib.customviews.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.bralera.attolib.R
import com.bralera.attolib.customviews.adapters.ListItemAdapter
import com.bralera.attolib.customviews.interfaces.ListItemClickListener
import com.bralera.attolib.customviews.models.ListItem

import kotlinx.android.synthetic.main.layout_list_with_search.view.*

class SingleSelectionListDialog(val context: Context) : ListItemClickListener() {

    private var dialog: AlertDialog? = null
    // Receives the forwarded callbacks; when it is null, a pick just closes the dialog.
    var listItemClickListener: ListItemClickListener? = null
    var showClearSelectionOption: Boolean = false
    var showSearchOption: Boolean = false
    // Shown in place of the list when the item list is empty.
    var message: String = "Nothing to select"

    fun showListDialog(title: String, items: List<Any>) {
        val list = ArrayList<ListItem>()
        for (item in items) {
            list.add(ListItem(item))
        }
        showDialog(title = title, items = list)
    }

    private fun showDialog(title: String, items: ArrayList<ListItem>) {
        // A second call while the dialog is open is ignored, so dialogs cannot stack; once it is
        // dismissed, the next call builds a fresh one.
        if (dialog?.isShowing == true) return

        val adb = AlertDialog.Builder(context, R.style.AppTheme_Dialog)
        adb.setTitle(title)
        if (items.isNotEmpty()) {
            val customView = LayoutInflater.from(context).inflate(R.layout.layout_list_with_search, null)
            customView.itemRV.visibility = View.VISIBLE

            // Passing this as the listener routes adapter clicks through the overrides below
            // rather than straight to the caller.
            val adapter = ListItemAdapter(multiSelection = false, dataList = items, listener = this)
            customView.itemRV.layoutManager = LinearLayoutManager(context)
            customView.itemRV.adapter = adapter
            if (showSearchOption) {
                customView.searchSV.visibility = View.VISIBLE
                customView.searchSV.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        return false
                    }

                    // Each keystroke filters the adapter again; a null text leaves the current
                    // filter unchanged.
                    override fun onQueryTextChange(newText: String?): Boolean {
                        newText?.let {
                            adapter.filterData(query = it)
                        }
                        return false
                    }

                })
            } else {
                customView.searchSV.visibility = View.GONE
            }
            adb.setView(customView)
        } else {
            adb.setMessage(message)
        }
        if (showClearSelectionOption) {
            // Clear reports that nothing is selected, through the same path the adapter uses.
            adb.setNeutralButton(context.getString(R.string.clear)) { dialog, whichButton ->
                onNothingSelected()
            }
        }
        // Close has no action: the button only dismisses the dialog, and no callback is sent.
        adb.setNegativeButton(context.getString(R.string.close)) { dialog, whichButton ->
        }

        dialog = adb.create()
        dialog?.show()
    }

    fun destroyDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    override fun onListItemClicked(position: Int, listItem: ListItem) {
        listItemClickListener?.onListItemClicked(position, listItem)
        // Forwarding comes first, so the listener runs while the dialog is still showing.
        destroyDialog()
    }

    override fun onNothingSelected() {
        listItemClickListener?.onNothingSelected()
        destroyDialog()
    }
}
