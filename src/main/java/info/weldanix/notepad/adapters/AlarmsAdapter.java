/*
 * Lists a note's alarms by their formatted date, with a delete icon on each row. The constructor
 * sorts the given list in place so that higher ids come first. A tap on the date asks the listener
 * to edit that alarm, and a tap on the icon asks it to delete the alarm at the row's current
 * position.
 */
package info.weldanix.notepad.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Alarm;

import java.util.Collections;
import java.util.List;

public class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.AlarmHolder> {


    private final AlarmActionListener listener;
    private List<Alarm> alarms;
    private LayoutInflater inflater;

    public AlarmsAdapter(List<Alarm> alarms,
                         LayoutInflater inflater,
                         AlarmActionListener listener) {

        this.listener = listener;
        this.alarms = alarms;
        this.inflater = inflater;

        // The comparator subtracts ids (o2 minus o1), so ids 3, 7 and 5 sort to 7, 5, 3. The
        // caller's list is reordered. setData does not sort again, so a later list keeps the order
        // it arrives in.
        Collections.sort(alarms, (o1, o2) -> o2.getId() - o1.getId());
    }

    @NonNull
    @Override
    public AlarmHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return new AlarmHolder(
                inflater.inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmHolder holder, int position) {

        holder.bindAlarmItem(alarms.get(position));

    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    public class AlarmHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        private TextView mAlarmDateTv;
        private ImageView  mDeleteAlarmIv;


        public AlarmHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAlarmDateTv = itemView.findViewById(R.id.text_checklistitem_tv);
            mDeleteAlarmIv = itemView.findViewById(R.id.delete_alarm_iv);

        }

        public void bindAlarmItem(Alarm alarm) {

            mAlarmDateTv.setText(App.getBeautyDate(alarm.getDateOfAlarm(), true));


            // Listeners are set again on every bind so that each lambda captures the alarm now
            // bound to this recycled holder.
            mAlarmDateTv.setOnClickListener((v) -> {

                listener.editAlarm(alarm);

            });

            // getAdapterPosition is read when the icon is tapped, so it follows moves made after
            // binding. It is RecyclerView.NO_POSITION (-1) if the row is being removed.
            mDeleteAlarmIv.setOnClickListener((v) -> listener.deleteAlarm(alarm, getAdapterPosition()));

        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * Listener for alarm item actions
     */
    public interface AlarmActionListener {

        void deleteAlarm(Alarm alarm, int adapterPosition);

        void editAlarm(Alarm alarm);
    }


    public void setData(List<Alarm> alarms) {

        this.alarms = alarms;
        notifyDataSetChanged();

    }
}
