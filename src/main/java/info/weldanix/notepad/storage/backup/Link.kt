/*
 * Describes a link stored with a note, found through noteId and ordered by position, with a type
 * taken from the LINK_ codes and a payload string. An id defaulting to the creation time in
 * milliseconds is its sole identity.
 */
package info.weldanix.notepad.storage.backup

import java.util.Date

const val LINK_WEB = 0
const val LINK_MAP = 1
const val LINK_NOTE = 2
const val LINK_LIST = 3

data class Link(
    val id: Long = Date().time,
    var position: Int,
    var noteId: Long,
    var type: Int,
    var title: String = "",
    var payload: String,
    var idFileToLink: Long = 0,
) {

    // Links are identified by id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Link

        return id == other.id
    }

    /**
     * Hashing id alone keeps hashCode consistent with the id-only equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
