/*
 * Links CustomerRecordActivity's annotated fields to views in its layout and sends clicks on the
 * health record row and the send button to its onClick. The single-argument constructor looks
 * views up through the window's decor view, so it needs the content view already set. unbind
 * undoes every assignment and may be called only once.
 */
package com.jalnerix.health_manager.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;

public class CustomerRecordActivity_ViewBinding implements Unbinder {
  private CustomerRecordActivity target;

  private View rlHealthRecordView;

  private View btnSendmessageView;

  @UiThread
  public CustomerRecordActivity_ViewBinding(CustomerRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomerRecordActivity_ViewBinding(final CustomerRecordActivity target, View source) {
    this.target = target;

    // Required lookups fail with the quoted field description when the id is missing or the view
    // has another type.
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.tvAlias = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'tvAlias'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_health_record, "field 'rlHealthRecord' and method 'onClick'");
    target.rlHealthRecord = Utils.castView(view, R.id.rl_health_record, "field 'rlHealthRecord'", RelativeLayout.class);
    // Kept so unbind can remove the listener after the target's fields are cleared.
    rlHealthRecordView = view;
    // The debouncing listener ignores a quick repeat click before passing the click on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sendmessage, "field 'btnSendmessage' and method 'onClick'");
    target.btnSendmessage = Utils.castView(view, R.id.btn_sendmessage, "field 'btnSendmessage'", Button.class);
    btnSendmessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerRecordActivity target = this.target;
    // A second call throws, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHead = null;
    target.tvAlias = null;
    target.rlHealthRecord = null;
    target.llContainer = null;
    target.tvNickname = null;
    target.btnSendmessage = null;

    // Removing the listeners stops the views from holding the activity through them.
    rlHealthRecordView.setOnClickListener(null);
    rlHealthRecordView = null;
    btnSendmessageView.setOnClickListener(null);
    btnSendmessageView = null;
  }
}
