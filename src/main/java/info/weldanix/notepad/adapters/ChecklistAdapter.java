/*
 * Shows checklist item texts with the highest id first and supports removing and restoring rows by
 * position. removeItem passes the item's id to the listener and then drops the row with an
 * animation. restoreItem passes the item back and reinserts it at the position given. The list is
 * shared by reference with the caller and is also returned by getItems.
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
import info.weldanix.notepad.model.ChecklistItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistHolder> {


    private final ActionItemsListener listener;
    private List<ChecklistItem> checklistItems;
    private LayoutInflater inflater;
    private final Context context;

    public ChecklistAdapter(List<ChecklistItem> checklistItems,
                            LayoutInflater inflater,
                            ActionItemsListener listener,
                            Context context) {

        this.listener = listener;
        this.checklistItems = checklistItems;
        this.inflater = inflater;
        this.context = context;

        // The sort is done once, in place, at construction. For example, ids 2, 9, 5 become 9, 5,
        // 2. Lists given to setData keep their own order.
        Collections.sort(checklistItems, new Comparator<ChecklistItem>() {
            @Override
            public int compare(ChecklistItem o1, ChecklistItem o2) {
                return o2.getId() - o1.getId();
            }
        });
    }

    @NonNull
    @Override
    public ChecklistHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return new ChecklistHolder(
                inflater.inflate(R.layout.item_checklist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChecklistHolder holder, int position) {

        holder.bindChecklistItem(checklistItems.get(position));

    }

    @Override
    public int getItemCount() {
        return checklistItems.size();
    }

    public class ChecklistHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        private TextView mTextChecklistItemTv;

        public ChecklistHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTextChecklistItemTv = itemView.findViewById(R.id.text_checklistitem_tv);
        }

        public void bindChecklistItem(ChecklistItem item) {
            mTextChecklistItemTv.setText(item.getText());
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public void removeItem(final int position) {

        // The id is read before remove(), because after removal the same position points at the
        // next item. A position outside 0..size-1 throws from get().
        listener.removeChecklistItem(checklistItems.get(position).getId());
        checklistItems.remove(position);

        // Notifying only this position lets RecyclerView animate the one row. The call has to come
        // after the list change.
        notifyItemRemoved(position);
    }

    public void restoreItem(final ChecklistItem item, final int position) {

        listener.restoreChecklistItem(item);
        // Calling restoreItem with the item and position that removeItem used puts the row back
        // where it was. The position must be in 0..size, or add() throws.
        checklistItems.add(position, item);

        notifyItemInserted(position);
    }

    public List<ChecklistItem> getItems() {
        return checklistItems;
    }

    public void clearData() {

        // This empties the caller's list as well, since the list is shared rather than copied.
        this.checklistItems.clear();
        notifyDataSetChanged();
    }



    public void setData(List<ChecklistItem> checklistItems) {

        // The new list is kept by reference and is not sorted.
        this.checklistItems = checklistItems;
        notifyDataSetChanged();

    }

    /**
     * Listener for checklist item actions
     */
    public interface ActionItemsListener {

        void updateChecklistItem(ChecklistItem item);

        void removeChecklistItem(int checklistItemId);

        void deleteChecklistItem(int checklistItemId);

        void restoreChecklistItem(ChecklistItem checklistItem);
    }

}
