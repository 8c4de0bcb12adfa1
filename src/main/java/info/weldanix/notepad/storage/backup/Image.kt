/*
 * Holds one backed-up image: its string id, URL, owning note and position.
 */
package info.weldanix.notepad.storage.backup

data class Image(
    val id: String,
    val url: String,
    val noteId: Long,
    val position: Long
)
