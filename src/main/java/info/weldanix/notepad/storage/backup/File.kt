/*
 * Describes one stored item for backup, along with its constants: three Int codes, default icon
 * resource URIs and reserved container ids. A File points to its container through parent, which
 * defaults to ALL_FILES, so a new record starts at the root. Equality and hashing are hand-written
 * over the same fields, so copies that differ only in the last-change time or owner uid compare
 * equal.
 */
package info.weldanix.notepad.storage.backup

import java.util.Date

const val TYPE_FILES = "info.weldanix.notepad.model.TYPE_FILES"
const val DEFAULT_ICON_FOLDER = "android.resource://info.weldanix.notepad_alarmclock/drawable/ic_folder"
const val DEFAULT_ICON_NOTE = "android.resource://info.weldanix.notepad_alarmclock/drawable/ic_note"
const val DEFAULT_ICON_LIST = "android.resource://info.weldanix.notepad_alarmclock/drawable/ic_item_list"
const val FOLDER = 0
const val NOTE = 1
const val LIST = 2

const val ALL_NOTES = 0L
const val ALL_FILES = 1L
/**
 * ROOT is the same id as ALL_FILES (1), and RECYCLER_FILES is the same as RECYCLER (2), so each
 * pair cannot be told apart by value.
 */
const val ROOT = ALL_FILES
const val RECYCLER = 2L
const val RECYCLER_FILES = RECYCLER

/**
 * id and both dates default to the current time in milliseconds through separate Date() calls, so
 * two Files created in the same millisecond get the same id.
 */
data class File(
    var id: Long = Date().time,
    var title: String = "",
    var parent: Long = ALL_FILES,
    var role: Int,
    var color: Int = 0,
    var password: String = "",
    var content: String = "",
    var simpleContent: String = "",
    var isRichMode: Boolean = false,
    var icon: String = DEFAULT_ICON_FOLDER,
    var isHidden: Boolean = false,
    var isFavorite: Boolean = false,
    var showTitle: Boolean = true,
    var dateCreate: Long = Date().time,
    var dateLastChange: Long = Date().time,
    var userUid: String = ""
) {

    // dateLastChange and userUid are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as File

        if (id != other.id) return false
        if (title != other.title) return false
        if (parent != other.parent) return false
        if (role != other.role) return false
        if (color != other.color) return false
        if (password != other.password) return false
        if (content != other.content) return false
        if (simpleContent != other.simpleContent) return false
        if (isRichMode != other.isRichMode) return false
        if (icon != other.icon) return false
        if (isHidden != other.isHidden) return false
        if (isFavorite != other.isFavorite) return false
        if (showTitle != other.showTitle) return false
        if (dateCreate != other.dateCreate) return false

        return true
    }

    /**
     * Hashes exactly the fourteen fields that equals compares, in the same order, so two Files
     * that are equal also get equal hashes even when dateLastChange or userUid differ.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + parent.hashCode()
        result = 31 * result + role
        result = 31 * result + color
        result = 31 * result + password.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + simpleContent.hashCode()
        result = 31 * result + isRichMode.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + isHidden.hashCode()
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + showTitle.hashCode()
        result = 31 * result + dateCreate.hashCode()
        return result
    }
}
