/*
 * Open callback class whose two hooks do nothing by default, so a subclass overrides only the
 * events it cares about.
 */
package com.bralera.attolib.customviews.interfaces

import com.bralera.attolib.customviews.models.ListItem

open class ListItemClickListener {
    open fun onListItemClicked(position: Int, listItem: ListItem) {}

    open fun onNothingSelected() {}
}
