/*
 * Seven weekdays plus SINGLE_DAY, which Alarm.activeDay leaves out by default.
 */
package info.weldanix.notepad.storage.backup

enum class DayOfWeek {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY,
    SINGLE_DAY
}
