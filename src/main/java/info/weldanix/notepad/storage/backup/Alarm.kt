/*
 * Holds one alarm record and the integer codes its fields use. type takes an ALARM_* repeat code,
 * and customInterval with customPeriodTimeUnit describe a custom period. Every default is
 * evaluated again for each new instance.
 */
package info.weldanix.notepad.storage.backup

import info.weldanix.notepad.storage.backup.DayOfWeek.*
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Repeat codes stored in Alarm.type; ALARM_CUSTOM_PERIOD relies on customInterval and
 * customPeriodTimeUnit.
 */
const val ALARM_ONE_TIME = 0
const val ALARM_EVERY_DAY = 1
const val ALARM_EVERY_WEEK = 2
const val ALARM_EVERY_MONTH = 3
const val ALARM_EVERY_YEAR = 4
const val ALARM_CUSTOM_PERIOD = 5

/**
 * Unit codes for customPeriodTimeUnit. With the defaults, interval 3 and HOURS, the period is
 * every three hours.
 */
const val ALARM_CUSTOM_PERIOD_MINUTES = 0
const val ALARM_CUSTOM_PERIOD_HOURS = 1
const val ALARM_CUSTOM_PERIOD_DAYS = 2
const val ALARM_CUSTOM_PERIOD_WEEKS = 3

const val DEFAULT_ALARM = "android.resource://info.weldanix.notepad_alarmclock/raw/space"

/**
 * id and hour/minute default to the construction moment. activeDay starts with all seven weekdays
 * but not SINGLE_DAY. customInterval and customPeriodTimeUnit cannot change after construction.
 */
data class Alarm(
        var id: Long = Date().time,
        var noteId: Long,
        var position: Int,
        var date: Date = Date(),
        var text: String = "",
        var noteInfo: String = "",
        var type: Int = ALARM_ONE_TIME,
        var isTurn: Boolean = true,
        var melody: String = DEFAULT_ALARM,
        var smoothVolumeUp: Boolean = true,
        var minute: Int = GregorianCalendar.getInstance().get(Calendar.MINUTE),
        var hour: Int = GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY),
        var isSingle: Boolean = false,
        var showInCalendar: Boolean = true,
        val customInterval: Int = 3,
        val customPeriodTimeUnit: Int = ALARM_CUSTOM_PERIOD_HOURS,
        var activeDay: MutableSet<DayOfWeek> = mutableSetOf(MONDAY, TUESDAY,
                WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY)
)
