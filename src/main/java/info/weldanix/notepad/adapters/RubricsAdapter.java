/*
 * Shows the folder list in a RecyclerView: each row is bound from one Rubric plus its note count,
 * looked up by folder id in countMap. The holder remembers the id of the folder it shows and hands
 * it to RubricActionListener on a tap or long press, so the caller decides what to open or edit.
 */
package info.weldanix.notepad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Rubric;

import java.util.HashMap;
import java.util.List;

/**
 * One row per folder: its name, the number of its notes and a lock mark when it has a password.
 * Tap and long press go to the listener.
 */
public class RubricsAdapter extends RecyclerView.Adapter<RubricsAdapter.RubricHolder> {

    /**
     * Held by reference; the caller changes this list and the count map, and notifies the adapter
     * itself.
     */
    private final List<Rubric> rubrics;
    /**
     * Folder id to its number of notes; a folder missing from the map shows 0.
     */
    private final HashMap<Integer, Integer> countMap;
    private final LayoutInflater inflater;
    private final Context context;
    private final RubricActionListener listener;

    public RubricsAdapter(List<Rubric> rubrics,
                          HashMap<Integer, Integer> countMap,
                          LayoutInflater inflater,
                          Context context,
                          RubricActionListener listener) {
        this.rubrics = rubrics;
        this.countMap = countMap;
        this.inflater = inflater;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RubricHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RubricHolder(inflater.inflate(R.layout.item_rubric, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RubricHolder holder, int position) {
        holder.bindRubric(rubrics.get(position));
    }

    @Override
    public int getItemCount() {
        return rubrics.size();
    }

    public class RubricHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final TextView mTitleTv;
        private final TextView mCountNotesTv;
        private final TextView mLockTv;
        /**
         * Set again on every bind, since RecyclerView reuses holders across rows; clicks therefore
         * report the folder the row currently shows.
         */
        private int idRubric;

        public RubricHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTitleTv = itemView.findViewById(R.id.title_rubric_tv);
            mCountNotesTv = itemView.findViewById(R.id.count_notes_tv);
            mLockTv = itemView.findViewById(R.id.lock_rubric_tv);
        }

        public void bindRubric(Rubric rubric) {
            idRubric = rubric.getId();
            Integer count = countMap.get(idRubric);
            mTitleTv.setText(rubric.getTitle());
            // The count is boxed, so a missing entry is caught as null and shown as 0 rather than
            // unboxed.
            mCountNotesTv.setText(context.getString(R.string.rubrics_count_notes, count == null ? 0 : count));
            // Rows of unlocked folders hide the mark with GONE, so it takes no space.
            mLockTv.setVisibility(rubric.getPwd().isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            listener.clickOnRubric(idRubric);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.longClickOnRubric(idRubric);
            // Returning true consumes the long press, so a tap isn't delivered as well.
            return true;
        }
    }

    public interface RubricActionListener {
        void clickOnRubric(int idRubric);

        void longClickOnRubric(int idRubric);
    }
}
