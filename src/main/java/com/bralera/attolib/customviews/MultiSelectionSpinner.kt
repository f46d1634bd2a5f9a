/*
 * A text view that works as a multi-select dropdown. Tapping it opens an AlertDialog that lists
 * copies of `items` in a RecyclerView. Pressing OK takes the adapter's list back into `items` and
 * redraws the text. `updatedSelection` turns the checked entries into the shown text and the
 * view's tag, and only calls the listener when asked to. A selection set before any items exist is
 * held in `preSelectedItems` until `setItems` is called with `keepSelection`.
 */
package com.bralera.attolib.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.R
import com.bralera.attolib.customviews.adapters.ListItemAdapter
import com.bralera.attolib.customviews.models.ListItem
import com.bralera.attolib.extensions.getDrawableRes
import com.bralera.attolib.extensions.showHide

class MultiSelectionSpinner : AppCompatTextView, View.OnClickListener {
    //region Constructors
    constructor(context: Context) : super(context) {
        initData(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initData(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initData(attrs)
    }
    //endregion

    private var itemSelectionListener: ItemSelectionListener? = null

    fun setItemSelectionListener(itemSelectionListener: ItemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener
    }

    private var dialog: AlertDialog? = null
    private var showSearchOption = false
    private var showSelectAllOption = false
    var showCancelOption = false

    /**
     * Each entry wraps a value (`obj`) and a `checked` flag. Pressing OK in the dialog replaces
     * this list with the adapter's list.
     */
    var items: ArrayList<ListItem> = arrayListOf()
    /**
     * Holds a selection requested while `items` was empty. `setListItems` applies it only when
     * `keepSelection` is true, and clears it in either case.
     */
    private var preSelectedItems: ArrayList<Any> = arrayListOf()


    interface ItemSelectionListener {
        fun onItemSelected(value: ArrayList<Any>)

        fun onNoData() {}

        fun onNothingSelected()
    }

    /**
     * Reads the `CustomSpinner` attributes. The `run` block returns the `showDefaultView` flag,
     * which defaults to true. `takeIf` lets the dropdown arrow be added only when that flag is
     * true. `recycle` sits in `finally`, so the typed array is released even if a read throws.
     */
    private fun initData(attrs: AttributeSet?) {
        isClickable = true
        setOnClickListener(this)

        context.theme
            .obtainStyledAttributes(attrs, R.styleable.CustomSpinner, 0, 0)
            .run {
                try {
                    showSearchOption = getBoolean(R.styleable.CustomSpinner_showSearch, false)
                    showSelectAllOption = getBoolean(R.styleable.CustomSpinner_showSelectAll, false)
                    getBoolean(R.styleable.CustomSpinner_showDefaultView, true)
                } finally {
                    recycle()
                }
            }.takeIf {
                it
            }?.run {
                setDefaultDropDownDrawable()
                gravity = Gravity.CENTER_VERTICAL
            }

        // Set again here so the text is centred vertically even when the default view is turned
        // off.
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * The pending selection has to be applied after the new items are added, because
     * `setSelectedItems` only stores it again while `items` is empty. Passing false to
     * `updatedSelection` refreshes the text without calling the listener.
     */
    private fun setListItems(items: List<ListItem>, keepSelection: Boolean) {
        this.items.clear()
        this.items.addAll(items)
        if (keepSelection) {
            setSelectedItems(preSelectedItems)
        }

        preSelectedItems.clear()
        updatedSelection(false)
    }

    /**
     * Every value starts unchecked. The label becomes the hint, which also serves as the dialog
     * title.
     */
    fun setItems(items: List<Any>, label: String? = null, keepSelection: Boolean = false) {
        setListItems(items.map { ListItem(it, false) }, keepSelection)
        label?.let {
            this.hint = it
        }
    }

    /**
     * Every entry is unchecked first, then checked when its value's `hashCode` equals that of any
     * given value. The values are matched by hash alone, not by `equals`. When `items` is empty,
     * the values are stored for a later `setItems(..., keepSelection = true)`.
     */
    fun setSelectedItems(selectedItems: List<Any>) {
        items.takeIf {
            it.isNotEmpty()
        }?.let {
            for (i in it.indices) {
                it[i].checked = false
                selectedItems.forEach { item ->
                    if (it[i].obj.hashCode() == item.hashCode()) {
                        it[i].checked = true
                    }
                }
            }
        } ?: also {
            preSelectedItems.clear()
            preSelectedItems.addAll(selectedItems)
        }
        updatedSelection(false)
    }

    /**
     * A null or blank string returns early and leaves the current selection as it is. Otherwise
     * the selection is cleared and each comma-separated token is matched, after trimming, against
     * `obj.toString()`. For example, "A, B" checks the first entry shown as "A" and the first
     * shown as "B". Tokens that match nothing are ignored.
     */
    fun setSelectedItems(selectedItems: String?) {
        selectedItems ?: return
        if (selectedItems.isBlank()) {
            return
        }
        clearSelection()
        selectedItems.split(",").forEach { item ->
            items.indexOfFirst { it.obj.toString().trim() == item.trim() }.takeIf {
                // `indexOfFirst` gives -1 when nothing matches, so this check drops unmatched
                // tokens.
                it >= 0 && it < items.size
            }?.let {
                items[it].checked = true
            }
        }
        updatedSelection(false)
    }

    /**
     * Returns the checked values in the order they appear in `items`.
     */
    fun getSelectedItems(): List<Any> {
        val selectedItems = arrayListOf<Any>()
        for (i in items.indices) {
            if (items[i].checked) {
                selectedItems.add(items[i].obj)
            }
        }
        return selectedItems
    }

    //to find value of type
    inline fun <reified T> getSelectedItemTypes(): ArrayList<T> {
        val selectedItems = arrayListOf<T>()
        for (i in items.indices) {
            val item = items[i]
            val obj = item.obj
            if (item.checked && obj is T) {
                selectedItems.add(obj)
            }
        }
        return selectedItems
    }

    //to find value of type
    inline fun <reified T> getAllItemTypes(): ArrayList<T> {
        val items = arrayListOf<T>()
        for (i in this.items.indices) {
            val item = this.items[i]
            val obj = item.obj
            if (obj is T) {
                items.add(obj)
            }
        }
        return items
    }

    private fun showListDialog() {
        // Stops a second dialog from opening while one is already showing.
        if (this.dialog?.isShowing == true) return

        val builder = AlertDialog.Builder(context, R.style.AppTheme_Dialog)
        builder.setTitle(hint)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_list_with_search, null)
        view.findViewById<ListView>(R.id.itemLV).visibility = View.GONE
        // The dialog edits copies, so cancelling or dismissing it leaves `items` and their checked
        // flags unchanged.
        val itemCopies = items.map {
            ListItem(it.obj, it.checked)
        }

        val adapter = ListItemAdapter(true, ArrayList(itemCopies), null)
        view.findViewById<RecyclerView>(R.id.itemRV).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.itemRV).adapter = adapter

        adapter.notifyDataSetChanged()
        view.findViewById<AppCompatTextView>(R.id.selectAllTV).showHide(showSelectAllOption)
        if (showSelectAllOption) {
            view.findViewById<AppCompatTextView>(R.id.selectAllTV)
                .setOnClickListener {
                    adapter.setAllSelected(true)
                }
        }

        if (showSearchOption) {
            view.findViewById<SearchView>(R.id.searchSV).visibility = View.VISIBLE
            view.findViewById<SearchView>(R.id.searchSV).setOnQueryTextListener(object :
                SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                // Sends the query to the adapter lowercased and trimmed, and sends an empty string
                // when the text is null.
                override fun onQueryTextChange(newText: String?): Boolean {

                    adapter.filterData(
                        query = newText?.toLowerCase()?.trim() ?: "",
                    )
                    return false
                }
            })
        } else {
            view.findViewById<SearchView>(R.id.searchSV).visibility = View.GONE
        }
        builder.setView(view)
        // Only this button writes the dialog's selection back and notifies the listener.
        builder.setPositiveButton(context.getString(R.string.ok)) { dialog, id ->
            items = adapter.dataList
            updatedSelection(true)
        }
        if (showCancelOption) {
            builder.setNegativeButton(context.getString(R.string.cancel)) { dialog, id ->
            }
        }
        builder.setNeutralButton(context.getString(R.string.clear)) { dialog, id ->
            adapter.clearSelection()
        }

        dialog = builder.create()
        dialog?.let {
            // The buttons can be fetched only once the dialog is shown, and `getButton` may return
            // null. The click listener set here replaces the neutral button's default behaviour,
            // which would otherwise close the dialog.
            it.setOnShowListener { dialogInterface ->
                val neutralButton = (dialogInterface as AlertDialog)
                    .getButton(AlertDialog.BUTTON_NEUTRAL)

                //Clear the selection without dismissing the dialog
                neutralButton?.setOnClickListener {
                    adapter.clearSelection()
                }
            }
        }

        dialog?.show()
    }

    fun dismissDialog() {
        if (dialog?.isShowing == true) dialog?.dismiss()
    }

    fun clearSelection() {
        clearSelection(false)
    }

    /**
     * Unchecks all entries before emptying the list. With `notify` set, the listener receives
     * `onNothingSelected`.
     */
    fun clearData(notify: Boolean = false) {
        clearSelection(notify)
        items.clear()
    }

    private fun clearSelection(notify: Boolean) {
        for (i in items.indices) {
            items[i].checked = false
        }
        updatedSelection(notify)

    }

    /**
     * No checked entries sets the text and tag to null, and a notify then calls
     * `onNothingSelected`. Checked values "A" and "B" give the text "A, B", and the tag holds the
     * same list that the listener receives.
     */
    private fun updatedSelection(notify: Boolean) {

        var selectedTypeValues: ArrayList<Any>? = arrayListOf()
        for (i in items.indices) {
            if (items[i].checked) {
                selectedTypeValues?.add(items[i].obj)
            }
        }

        if (selectedTypeValues?.isNullOrEmpty() == true) {
            selectedTypeValues = null
            text = null
            tag = null
        } else {
            text = selectedTypeValues.joinToString()
            tag = selectedTypeValues
        }
        if (notify) notifyListeners(selectedTypeValues)
    }

    private fun notifyListeners(values: ArrayList<Any>?) {
        if (values == null) itemSelectionListener?.onNothingSelected()
        else itemSelectionListener?.onItemSelected(values)
    }


    /**
     * Ignores the listener passed in and always registers this view itself, so a tap always opens
     * the dialog.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(this)
    }

    /**
     * The dialog opens even with no items. `onNoData` is then called after it.
     */
    override fun onClick(v: View) {
        showListDialog()
        if (items.isEmpty()) itemSelectionListener?.onNoData()
    }

    /**
     * Puts the arrow drawable at the end (right side) of the text.
     */
    private fun setDefaultDropDownDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            context.getDrawableRes(
                R.drawable.ic_arrow_down
            ), null

        )
    }
}
