/*
 * Calendar screen with a month picker from 2015 to 2040 and a two-column grid of alarms. A static
 * PresenterCalendar supplies the alarm list and receives cell taps through the click interceptor.
 * It sends results back through showEvents and setTextSelectedDay. SampleDecorator marks each day
 * that has alarms with a smaller count under the date. It looks up each day in the presenter's map
 * by that day's midnight time in milliseconds.
 */
package info.weldanix.notepad.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.adapters.AlarmCalendarAdapter;
import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.presenter.PresenterCalendar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

public class CalendarActivity extends CustomizationThemeActivity implements AlarmCalendarAdapter.ActionItemsListener, ViewCalendar {


    @BindView(R.id.back_iv)
    ImageView mBackIv;
    @BindView(R.id.alarm_rv)
    RecyclerView alarmRv;
    @BindView(R.id.reset_date_iv)
    ImageView mResetIv;
    @BindView(R.id.calendar_view)
    CalendarPickerView mCalendarView;
    @BindView(R.id.select_date_tv)
    TextView mSelectDateTv;


    private AlarmCalendarAdapter adapter;

    /**
     * Static and set in onCreate. SampleDecorator reads it on every decorate call, so it must be
     * set before setDecorators.
     */
    private static PresenterCalendar presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        ButterKnife.bind(this);
        presenter = PresenterCalendar.getInstance();

        // The second argument is true only on a fresh start, not when the activity is recreated
        // from saved state.
        presenter.takeView(this, savedInstanceState == null);



        GridLayoutManager manager = new GridLayoutManager(App.getContext(), 2, GridLayoutManager.VERTICAL, false);

        alarmRv.setLayoutManager(manager);

        mBackIv.setOnClickListener(view -> {
            finish();
        });

        mResetIv.setOnClickListener(view -> mCalendarView.scrollToDate(new Date()));


        // The adapter starts with the presenter's current alarms; showEvents later replaces them.
        adapter = new AlarmCalendarAdapter(presenter.getAlarms(), presenter);
        alarmRv.setAdapter(adapter);


        Calendar today = Calendar.getInstance();
        // The range runs from midnight on January 1, 2015 to midnight on January 1, 2040. Today is
        // preselected in single-selection mode.
        mCalendarView.init(getDateWithYear(2015), getDateWithYear(2040))
                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                .withSelectedDate(today.getTime());

        mCalendarView.setDecorators(Arrays.asList(new SampleDecorator()));
        // The presenter receives cell taps before the picker handles them.
        mCalendarView.setCellClickInterceptor(presenter);

    }

    @Override
    public void click(int position) {

    }

    @Override
    public void openAddEventWindow(int position) {

    }


    @Override
    public void showCalendar() {

    }

    @Override
    public void showEvents(LinkedList<Alarm> events) {
        adapter.setData(events);
    }

    @Override
    public void setTextSelectedDay(String text) {
        mSelectDateTv.setText(text);
    }

    /**
     * Returns midnight on January 1 of the given year in the default time zone.
     */
    private Date getDateWithYear(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * One Calendar instance and one span string field are reused for every cell.
     */
    public class SampleDecorator implements CalendarCellDecorator {
        private SpannableString string;
        Calendar calendar = GregorianCalendar.getInstance();
        int color = 0;

        @Override public void decorate(CalendarCellView cellView, final Date date) {
            // Days from neighbouring months are shown blank.
            if (!cellView.isCurrentMonth()) {
                cellView.getDayOfMonthTextView().setText("");
                return;
            }
            // The date is cut to local midnight, and the map is looked up by that millisecond
            // value, so only keys stored at midnight match.
            calendar.setTime(date);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            // Day of month, taken from the deprecated Date.getDate.
            String day = Integer.toString(date.getDate());

            if(presenter.getSearchAlarmsMap().containsKey(calendar.getTimeInMillis())) {
                int sizeEvent = presenter.getSearchAlarmsMap().get(calendar.getTimeInMillis()).size();
                string = new SpannableString(day + "\n" + sizeEvent);
                // Example: day "7" with 3 alarms gives "7\n3". The half-size span runs from index
                // 1 to the end, covering the newline and the count.
                string.setSpan(new RelativeSizeSpan(0.5f), day.length(), string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                color = Utils.Theme.getColorDayWithEvent();
            } else {
                string = new SpannableString(day);
                string.setSpan(new RelativeSizeSpan(1f), 0, day.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                color = Utils.Theme.getTextColor();
            }

            // The colour span covers the whole text and is added on top of the size span.
            string.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cellView.getDayOfMonthTextView().setText(string);
        }
    }
}
