/*
 * Pairs a string id with a raw JSON string, both defaulting to empty.
 */
package info.weldanix.notepad.storage.backup

data class MetaInfo (
    val id: String = "",
    val json: String = ""
)
