/*
 * Immutable pair of a uid and its list items, both stored as strings; equality compares both.
 */
package info.weldanix.notepad.storage.backup

data class SyncListItemsContainer(
    val uid: String,
    val listItems: String
)
