/*
 * Callback that hands the tapped list item's data to its handler.
 */
package com.bralera.attolib.interfaces

interface ListItemClickListener<T> {
    fun onListItemClicked(data: T)
}
