/*
 * Looks up the search screen's views in a source view, stores them in CustomerSearchActivity's
 * fields, and wires the back, delete and search views to the activity's onClick through debouncing
 * listeners. References to the three clickable views are kept here so that unbind can detach their
 * listeners. Construction must happen after the activity's layout is set. unbind may run only
 * once, and a second call throws.
 */
package com.jalnerix.health_manager.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;

/**
 * Binds CustomerSearchActivity's views by id and routes back, delete and search clicks to its
 * onClick.
 */
public class CustomerSearchActivity_ViewBinding implements Unbinder {
  private CustomerSearchActivity target;

  private View ivBackView;

  private View ivDeleteView;

  private View tvSearchView;

  @UiThread
  public CustomerSearchActivity_ViewBinding(CustomerSearchActivity target) {
    // Using the window's decor view as the source lets views with these ids be found anywhere in
    // the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomerSearchActivity_ViewBinding(final CustomerSearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description when the id is missing, so a layout
    // without it fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onClick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rcSearch = Utils.findRequiredViewAsType(source, R.id.rc_search, "field 'rcSearch'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerSearchActivity target = this.target;
    // Clearing target first makes a second unbind fail instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.edtSearch = null;
    target.ivDelete = null;
    target.tvSearch = null;
    target.rcSearch = null;

    // The listeners are removed so that the views, which may outlive the activity, no longer call
    // into it after unbinding.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
