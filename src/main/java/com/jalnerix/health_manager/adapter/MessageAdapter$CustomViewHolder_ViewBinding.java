/*
 * Fills the five TextView fields of MessageAdapter.CustomViewHolder by looking each one up by
 * resource id in the row view, and clears them again in unbind. The constructor must run before
 * the holder's fields are read. unbind works once: a second call finds target already null and
 * throws IllegalStateException.
 */
package com.jalnerix.health_manager.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;

public class MessageAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private MessageAdapter.CustomViewHolder target;

  @UiThread
  public MessageAdapter$CustomViewHolder_ViewBinding(MessageAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view is not a
    // TextView, so a layout missing any of these ids cannot be bound.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tvPersonInfo = Utils.findRequiredViewAsType(source, R.id.tv_person_info, "field 'tvPersonInfo'", TextView.class);
    target.tvWhether = Utils.findRequiredViewAsType(source, R.id.tv_whether, "field 'tvWhether'", TextView.class);
    target.tvProblems = Utils.findRequiredViewAsType(source, R.id.tv_problems, "field 'tvProblems'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so the binding cannot be reused after this call.
    this.target = null;

    target.title = null;
    target.tvPersonInfo = null;
    target.tvWhether = null;
    target.tvProblems = null;
    target.tvDesc = null;
  }
}
