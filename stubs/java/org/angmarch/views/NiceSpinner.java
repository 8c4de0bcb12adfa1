// Stand-in for the NiceSpinner drop-down (org.angmarch.views), not served by any registry: a text view showing the selected item that opens a ListPopupWindow on click.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends AppCompatTextView {

    private final List<Object> items = new ArrayList<>();
    private final List<AdapterView.OnItemClickListener> listeners = new ArrayList<>();
    private ListPopupWindow popup;
    private int selectedIndex;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> showDropDown());
    }

    /** Replaces the items and selects the first one; items are shown by their toString(). */
    public <T> void attachDataSource(List<T> dataset) {
        items.clear();
        items.addAll(dataset);
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        if (position < 0 || position >= items.size()) {
            if (items.isEmpty()) setText(null);
            return;
        }
        selectedIndex = position;
        setText(String.valueOf(items.get(position)));
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listeners.add(onItemClickListener);
    }

    private void showDropDown() {
        if (items.isEmpty()) return;
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener((parent, view, position, id) -> {
                setSelectedIndex(position);
                popup.dismiss();
                for (AdapterView.OnItemClickListener listener : new ArrayList<>(listeners)) {
                    listener.onItemClick(parent, view, position, id);
                }
            });
        }
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.show();
        popup.setSelection(selectedIndex);
    }
}
