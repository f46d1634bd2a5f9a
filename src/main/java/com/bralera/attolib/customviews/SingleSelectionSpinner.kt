/*
 * A clickable text view that acts as a single-choice picker: setItems wraps arbitrary objects as
 * ListItem entries, and a click opens an AlertDialog listing them in a RecyclerView, optionally
 * with a search box and a Clear button. The chosen object is kept in the view's tag and its string
 * form in the text, so the tag holds the current selection, and position, next and previous
 * lookups search items for it. Picks made in the dialog notify ItemSelectionListener, while calls
 * from code notify only when asked. Styled attributes read during construction set the starting
 * options.
 */
package com.bralera.attolib.customviews

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralera.attolib.R
import com.bralera.attolib.customviews.adapters.ListItemAdapter
import com.bralera.attolib.customviews.interfaces.ListItemClickListener
import com.bralera.attolib.customviews.models.ListItem
import com.bralera.attolib.extensions.getDrawableRes
import kotlinx.android.synthetic.main.layout_list_with_search.view.*

open class SingleSelectionSpinner @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), View.OnClickListener {

    // Adds a neutral Clear button to the dialog; set from the showClearSelection attribute during
    // construction and read again on each click.
    var showClearSelectionOption = false
    var showSearchOption = false
    // Shown as the dialog message instead of the list when items is empty.
    var message = "Nothing to select"
    // The adapter receives this same list; setListItems refills it in place rather than replacing
    // it.
    val items = arrayListOf<ListItem>()

    private var itemSelectionListener: ItemSelectionListener? = null
    // Kept so a second click while the dialog is open does nothing, and so an item click can
    // dismiss it.
    private var dialog: AlertDialog? = null

    fun setItemSelectionListener(itemSelectionListener: ItemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener
    }

    init {
        initData(attrs = attrs)
    }

    // Missing attributes fall back to the given defaults, exceptions while reading are swallowed,
    // and the TypedArray is recycled in finally either way; with showDefaultView false, no arrow
    // is drawn and gravity is left alone.
    private fun initData(attrs: AttributeSet?) {
        var showDefaultView = true
        isClickable = true
        setOnClickListener(this)

        context.theme.obtainStyledAttributes(
            attrs, R.styleable.CustomSpinner, 0, 0
        ).apply {
            try {
                showClearSelectionOption =
                    getBoolean(R.styleable.CustomSpinner_showClearSelection, false)
                showSearchOption = getBoolean(R.styleable.CustomSpinner_showSearch, false)
                showDefaultView = getBoolean(R.styleable.CustomSpinner_showDefaultView, true)

            } catch (e: Exception) {
            } finally {
                recycle()
            }
        }

        if (showDefaultView) {
            setDefaultDropDownDrawable()
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    // If a previous selection's tag is also among the new items, it is reselected silently;
    // otherwise the Any overload does nothing, and the old text and tag stay.
    fun setItems(items: List<Any>, defaultLabel: String? = null) {
        val listItems = arrayListOf<ListItem>()
        items.forEach { listItems.add(ListItem(it, false)) }
        setListItems(listItems)
        defaultLabel?.let { this.hint = it }
        tag?.let { setSelectedItem(it, false) }
    }

    private fun setListItems(items: List<ListItem>) {
        this.items.clear()
        this.items.addAll(items)
    }

    // Any out-of-range position, such as -1, clears text and tag; clearSelection and clearData
    // rely on this. Example: with 3 items, position 3 clears and position 2 shows
    // items[2].toString().
    fun setSelectedItem(position: Int, notify: Boolean = false) {
        if (position >= items.size || position < 0) {
            text = null
            tag = null
            if (notify) itemSelectionListener?.onNothingSelected()
            return
        }
        text = items[position].toString()
        tag = items[position].obj
        if (notify) itemSelectionListener?.onItemSelected(
            position,
            items[position].toString()
        )
    }

    fun getSelectedItem(): Any? {
        return tag
    }

    // Compares each obj with the tag by equals and returns the first match, so with duplicate
    // objects the earlier index wins; -1 when nothing is selected or the tag is not in items.
    fun getSelectedItemPostion(): Int {
        getSelectedItem()?.let { tag ->
            items.forEachIndexed { index, listItem ->
                if (listItem.obj == tag)
                    return index
            }
        }
        return -1
    }

    // Matches on display strings; with duplicate strings the first index is chosen, and an unknown
    // string leaves the selection unchanged.
    fun setSelectedItem(listItem: String, notify: Boolean = false) {
        if (items.map { it.toString() }.contains(listItem))
            setSelectedItem(items.map { it.toString() }.indexOf(listItem), notify)
    }

    fun setSelectedItem(listItem: Any, notify: Boolean = false) {
        if (items.map { it.obj }.contains(listItem))
            setSelectedItem(items.map { it.obj }.indexOf(listItem), notify)
    }

    // Builds a fresh dialog on each click, so changes to items or options take effect on the next
    // open.
    private fun showListDialog() {
        if (dialog?.isShowing == true) return

        val builder = AlertDialog.Builder(context, R.style.AppTheme_Dialog)
        builder.setTitle(hint)

        if (items.isNotEmpty()) {

            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_list_with_search, null)
            view.itemRV.visibility = View.VISIBLE
            val adapter = ListItemAdapter(
                false,
                items,
                object : ListItemClickListener() {
                    // The listener is notified before the dialog is dismissed.
                    override fun onListItemClicked(position: Int, listItem: ListItem) {
                        setSelectedItem(position, true)
                        if (dialog?.isShowing == true)
                            dialog?.dismiss()
                    }

                    override fun onNothingSelected() {
                        setSelectedItem(-1, true)
                    }

                }
            )
            view.itemRV.layoutManager = LinearLayoutManager(context)
            view.itemRV.adapter = adapter


            // Typing filters the adapter; returning false lets SearchView apply its default
            // handling too.
            if (showSearchOption) {
                view.searchSV.visibility = View.VISIBLE
                view.searchSV.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        if (newText != null) {
                            adapter.filterData(newText)
                        }
                        return false
                    }

                })
            } else view.searchSV.visibility = View.GONE

            builder.setView(view)
        } else
            builder.setMessage(message)
        if (showClearSelectionOption)
            builder.setNeutralButton(context.getString(R.string.clear)) { _, _ ->
                clearSelection(true)
            }

        builder.setNegativeButton(context.getString(R.string.close)) { _, _ ->
        }
        dialog = builder.create()
        dialog?.show()
    }

    fun clearSelection(notify: Boolean = false) {
        setSelectedItem(-1, notify)
    }

    fun clearList() {
        items.clear()
    }

    // Clears the selection before emptying the list; clearList alone leaves the old text and tag
    // showing.
    fun clearData(notify: Boolean = false) {
        setSelectedItem(-1, notify)
        items.clear()
    }


    // Collects only objects of type T, in list order, skipping the rest; reified so the is-check
    // uses the real type.
    inline fun <reified T> getList(): ArrayList<T> {
        val list = arrayListOf<T>()
        for (item in items) {
            if (item.obj is T)
                list.add(item.obj)
        }
        return list
    }

    // Returns the selection when it is a T, null when nothing is selected, and defaultValue when
    // something of another type is selected, because run then yields Unit and the elvis is
    // skipped.
    inline fun <reified T> getSelection(defaultValue: T? = null): T? {
        getSelectedItem()?.run { if (this is T) return this } ?: return null
        return defaultValue
    }


    private fun setDefaultDropDownDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(
            null, null, context.getDrawableRes(R.drawable.ic_arrow_down), null
        )
    }

    // Removes every compound drawable, including the default arrow.
    fun hideDrawables() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        else setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }


    // Clicks are always handled by this view itself.
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(this)
    }

    // With no items, onNoData fires and the dialog still opens, showing message.
    override fun onClick(v: View) {
        if (items.isNullOrEmpty())
            itemSelectionListener?.onNoData()
        showListDialog()
    }

    fun selectNextItem() {
        hasNextItem().let { if (it == -1) return else setSelectedItem(it, true) }
    }

    // Index after the current selection, or -1 when nothing is selected or it is last. Example: 3
    // items, selection 1 gives 2, selection 2 gives -1.
    fun hasNextItem(): Int {
        val pos = getSelectedItemPostion()
        return if (pos != -1 && pos + 1 < items.size) pos + 1 else -1
    }

    fun selectPreviousItem() {
        hasPreviousItem().let { if (it == -1) return else setSelectedItem(it, true) }
    }

    // Index before the current selection, or -1 when nothing is selected or it is first; selection
    // 0 gives -1.
    fun hasPreviousItem(): Int {
        val pos = getSelectedItemPostion()
        return if (pos != -1 && pos - 1 >= 0) pos - 1 else -1
    }

    // onNoData has an empty default, so implementers need only the two selection callbacks.
    interface ItemSelectionListener {
        fun onItemSelected(position: Int, value: String)
        fun onNoData() {}
        fun onNothingSelected()
    }
}
