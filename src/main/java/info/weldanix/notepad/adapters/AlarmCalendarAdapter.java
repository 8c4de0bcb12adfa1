/*
 * Shows each alarm as one text row that joins the alarm's text and date with the title and content
 * of its linked note, which is read from the database while the row binds. A tap on the row or on
 * its title view sends the bound alarm's id to the listener. The adapter keeps the list handed to
 * the constructor or to setData by reference, and clearData empties that same list.
 */
package info.weldanix.notepad.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.DbHandler;

import java.util.Date;
import java.util.List;

public class AlarmCalendarAdapter extends RecyclerView.Adapter<AlarmCalendarAdapter.AlarmHolder> {

    private final ActionItemsListener listener;
    private List<Alarm> alarms;

    public AlarmCalendarAdapter(List<Alarm> alarms, ActionItemsListener listener) {
        this.listener = listener;
        this.alarms = alarms;
    }

    @NonNull
    @Override
    public AlarmHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new AlarmHolder(inflater.inflate(R.layout.item_alarm_calendar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmHolder holder, int position) {

        holder.bindAlarm(alarms.get(position));

    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    public class AlarmHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mAlarmTitleTv;
        /**
         * bindAlarm sets alarmDate and alarmId and the click handlers read them at tap time, so a
         * tap always reports the alarm currently bound to this recycled holder.
         */
        Date alarmDate;
        int alarmId;
        private Note note;

        public AlarmHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mAlarmTitleTv = itemView.findViewById(R.id.alarm_title_tv);
            // Taps on the title view itself are logged, then passed on like taps on the row.
            mAlarmTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.wtf("M_AlarmCalendarAdapter", alarmDate.toString());
                    listener.click(alarmId);
                }
            });
        }

        public void bindAlarm(Alarm alarm) {


            // The note is read through the DbHandler singleton on every bind, on the calling
            // thread. The label below dereferences it, so the alarm's note id has to resolve to a
            // stored note.
            note = DbHandler
                    .getInstance(App.getContext())
                    .getNote(alarm.getNoteId());

            alarmId = alarm.getId();
            alarmDate = alarm.getDateOfAlarm();
            // The label is the alarm text, a space, Date.toString() of the alarm time, a space and
            // the note title, then a newline and the note content.
            mAlarmTitleTv.setText(alarm.getText() + " " + alarm.getDateOfAlarm().toString() + " " + note.getTitle() + "\n" + note.getContent()  );


        }

        @Override
        public void onClick(View v) {

            listener.click(alarmId);

        }
    }

    /**
     * Listener for alarm item clicks
     */
    public interface ActionItemsListener {

        void click(int alarmId);


    }

    public void clearData() {

        // clear() acts on the list the caller passed in, so the caller's list is emptied as well.
        this.alarms.clear();
        notifyDataSetChanged();
    }

    public void setData(List<Alarm> alarms) {

        // The new list is kept by reference, not copied, and every row is rebound.
        this.alarms = alarms;
        notifyDataSetChanged();

    }
}
