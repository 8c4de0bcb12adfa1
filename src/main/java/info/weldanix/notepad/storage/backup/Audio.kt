/*
 * Audio record with a url and a position, linked to a note through noteId.
 */
package info.weldanix.notepad.storage.backup

data class Audio(
        val id: String,
        var url: String,
        var position: Int = 0,
        val noteId: Long = 0L)
