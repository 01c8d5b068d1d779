/*
 * ButterKnife Unbinder for CustomerFragment: the constructor assigns the three annotated view
 * fields from the source view, and unbind sets them back to null.
 */
package com.jalnerix.health_manager.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.widget.IndexView;
import com.jalnerix.health_manager.widget.recycleview.RefreshRecycleView;

public class CustomerFragment_ViewBinding implements Unbinder {
  private CustomerFragment target;

  @UiThread
  public CustomerFragment_ViewBinding(CustomerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or of another type, naming the quoted
    // field in its message.
    target.rrConsumer = Utils.findRequiredViewAsType(source, R.id.rr_consumer, "field 'rrConsumer'", RefreshRecycleView.class);
    target.tvPinyin = Utils.findRequiredViewAsType(source, R.id.tv_pinyin, "field 'tvPinyin'", TextView.class);
    target.ivWords = Utils.findRequiredViewAsType(source, R.id.iv_words, "field 'ivWords'", IndexView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerFragment target = this.target;
    // Works once per binding; a second call throws because target is already null, which is why
    // CustomerFragment binds anew in each onCreateView before the next unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rrConsumer = null;
    target.tvPinyin = null;
    target.ivWords = null;
  }
}
