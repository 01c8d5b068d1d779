/*
 * Binds LabelManagementActivity's two Flowlayout fields to their views by id and clears them on
 * unbind. The one-argument constructor searches the activity's decor view, and
 * findRequiredViewAsType fails when a view is missing or of another type.
 */
package com.jalnerix.health_manager.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.widget.Flowlayout;

public class LabelManagementActivity_ViewBinding implements Unbinder {
  private LabelManagementActivity target;

  @UiThread
  public LabelManagementActivity_ViewBinding(LabelManagementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LabelManagementActivity_ViewBinding(LabelManagementActivity target, View source) {
    this.target = target;

    target.tvFlNew = Utils.findRequiredViewAsType(source, R.id.tv_fl_new, "field 'tvFlNew'", Flowlayout.class);
    target.tvFlHold = Utils.findRequiredViewAsType(source, R.id.tv_fl_hold, "field 'tvFlHold'", Flowlayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelManagementActivity target = this.target;
    // target is nulled below, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFlNew = null;
    target.tvFlHold = null;
  }
}
