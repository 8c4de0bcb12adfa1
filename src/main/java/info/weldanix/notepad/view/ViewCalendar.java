/*
 * Contract for a calendar screen: showing the calendar, the selected-day text, alarm events and an
 * add-event window.
 */
package info.weldanix.notepad.view;

import info.weldanix.notepad.model.Alarm;

import java.util.LinkedList;

public interface ViewCalendar {

  void showCalendar();

  void openAddEventWindow(int year);

  void setTextSelectedDay(String textSelectDay);

  void showEvents(LinkedList<Alarm> events);

}
