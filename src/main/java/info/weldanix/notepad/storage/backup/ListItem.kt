/*
 * Backed-up list entry with check state, tied to its list through listId and ordered by position.
 */
package info.weldanix.notepad.storage.backup

import java.util.Date

data class ListItem(
    val id: Long = Date().time,
    var content: String = "",
    val isCheck: Boolean = false,
    var position: Int,
    val listId: Long
)
