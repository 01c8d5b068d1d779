/*
 * Binds NimUserInfoExtensionSettingActivity's @BindView fields and its tag-hint click to views in
 * the activity's layout, and clears them again. The one-argument constructor searches the window's
 * decor view. The required-view lookups throw when an id is missing or its view has the wrong
 * type. Clicks on the tag hint pass through a DebouncingOnClickListener to the activity's onClick.
 * unbind nulls every field and the listener, and works only once.
 */
package com.jalnerix.health_manager.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.widget.Flowlayout;
import com.jalnerix.health_manager.widget.XEditText;

public class NimUserInfoExtensionSettingActivity_ViewBinding implements Unbinder {
  private NimUserInfoExtensionSettingActivity target;

  /**
   * Kept so that unbind can remove the click listener from this view.
   */
  private View tvTagHintView;

  @UiThread
  public NimUserInfoExtensionSettingActivity_ViewBinding(
      NimUserInfoExtensionSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NimUserInfoExtensionSettingActivity_ViewBinding(
      final NimUserInfoExtensionSettingActivity target, View source) {
    this.target = target;

    View view;
    target.edtAlias = Utils.findRequiredViewAsType(source, R.id.edt_nickName, "field 'edtAlias'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_tag_hint, "field 'tvTagHint' and method 'onClick'");
    target.tvTagHint = Utils.castView(view, R.id.tv_tag_hint, "field 'tvTagHint'", TextView.class);
    tvTagHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.flTags = Utils.findRequiredViewAsType(source, R.id.fl_tags, "field 'flTags'", Flowlayout.class);
    target.llTelphone = Utils.findRequiredViewAsType(source, R.id.ll_telphone, "field 'llTelphone'", LinearLayout.class);
    target.edtDes = Utils.findRequiredViewAsType(source, R.id.edt_des, "field 'edtDes'", XEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NimUserInfoExtensionSettingActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtAlias = null;
    target.tvTagHint = null;
    target.flTags = null;
    target.llTelphone = null;
    target.edtDes = null;

    tvTagHintView.setOnClickListener(null);
    tvTagHintView = null;
  }
}
