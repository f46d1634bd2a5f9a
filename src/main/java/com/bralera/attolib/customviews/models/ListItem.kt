/*
 * Wraps any object with a mutable checked flag, while text, hash code and equality come only from
 * the wrapped object. Two items holding equal objects are therefore equal even when their checked
 * flags differ.
 */
package com.bralera.attolib.customviews.models

data class ListItem(
    val obj: Any,
    var checked: Boolean = false
) {
    override fun toString(): String {
        return obj.toString()
    }

    override fun hashCode(): Int {
        return obj.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // The runtime classes must match exactly, so an instance of a subclass never equals a
            // plain ListItem.
            javaClass != other?.javaClass -> false
            else -> obj == (other as ListItem).obj
        }
    }
}
