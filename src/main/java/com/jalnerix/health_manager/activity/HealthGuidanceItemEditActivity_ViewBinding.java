/*
 * Looks up the edit activity's text box and suggestion container by id in a source view, stores
 * them in its fields, and clears them again in unbind. Both lookups are required, so a layout
 * missing either id fails at bind time.
 */
package com.jalnerix.health_manager.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;

public class HealthGuidanceItemEditActivity_ViewBinding implements Unbinder {
    private HealthGuidanceItemEditActivity target;

    @UiThread
    public HealthGuidanceItemEditActivity_ViewBinding(HealthGuidanceItemEditActivity target) {
        // With no source view given, both views are searched for in the window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HealthGuidanceItemEditActivity_ViewBinding(HealthGuidanceItemEditActivity target, View source) {
        this.target = target;

        target.edtContent = Utils.findRequiredViewAsType(source, R.id.edt_content, "field 'edtContent'", EditText.class);
        target.llCopywriterContainer = Utils.findRequiredViewAsType(source, R.id.ll_copywriter_container, "field 'llCopywriterContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HealthGuidanceItemEditActivity target = this.target;
        // target is cleared on the first unbind, so a second call is rejected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtContent = null;
        target.llCopywriterContainer = null;
    }
}
