/*
 * Binds CalendarActivity's five view fields by id and clears them again through the ButterKnife
 * Unbinder interface. The one-argument constructor searches from the window's decor view. unbind
 * nulls every field and may be called only once.
 */
package info.weldanix.notepad.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.squareup.timessquare.CalendarPickerView;

import info.weldanix.notepad.R;

public class CalendarActivity_ViewBinding implements Unbinder {
  private CalendarActivity target;

  @UiThread
  public CalendarActivity_ViewBinding(CalendarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalendarActivity_ViewBinding(CalendarActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, with the field name in its message, when the id is absent or
    // the view has another type.
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'mBackIv'", ImageView.class);
    target.alarmRv = Utils.findRequiredViewAsType(source, R.id.alarm_rv, "field 'alarmRv'", RecyclerView.class);
    target.mResetIv = Utils.findRequiredViewAsType(source, R.id.reset_date_iv, "field 'mResetIv'", ImageView.class);
    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarView'", CalendarPickerView.class);
    target.mSelectDateTv = Utils.findRequiredViewAsType(source, R.id.select_date_tv, "field 'mSelectDateTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackIv = null;
    target.alarmRv = null;
    target.mResetIv = null;
    target.mCalendarView = null;
    target.mSelectDateTv = null;
  }
}
