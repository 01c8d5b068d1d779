/*
 * Binds the views of a HealthRecordActivity. The constructor looks up each view by id inside a
 * source view and stores it in the activity's fields. Seven of those views are RelativeLayout
 * rows, and each gets a click listener that forwards to target.onClick. Those rows are also kept
 * in this object's own fields, so unbind can remove their listeners after it has cleared the
 * activity's fields. Bind on the UI thread after the layout is inflated, and call unbind at most
 * once.
 */
package com.jalnerix.health_manager.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnerix.health_manager.R;

public class HealthRecordActivity_ViewBinding implements Unbinder {
    /**
     * Also serves as the bound flag: non-null from construction until unbind, which throws if it
     * finds it already null.
     */
    private HealthRecordActivity target;

    /**
     * These references let unbind reach the rows to remove their click listeners even after the
     * activity's matching fields have been nulled.
     */
    private View rlHealthInfoView;
    private View rlSelfRecordView;
    private View rlXinnaoView;
    private View rlZhongliuView;
    private View rlGuzhiView;
    private View rlManzufeiView;
    private View rlHealthGuidanceView;

    @UiThread
    public HealthRecordActivity_ViewBinding(HealthRecordActivity target) {
        // Searches the window's decor view, so the activity's content view must already be set or
        // every required lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HealthRecordActivity_ViewBinding(final HealthRecordActivity target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong class makes the lookup throw. The quoted description
        // names the field in that error.
        target.tvGo1 = Utils.findRequiredViewAsType(source, R.id.tv_go1, "field 'tvGo1'", ImageView.class);
        // Lookup and cast are separate steps because the raw view is needed twice: as the activity
        // field and as the holder kept for unbind.
        view = Utils.findRequiredView(source, R.id.rl_health_info, "field 'rlHealthInfo' and method 'onClick'");
        target.rlHealthInfo = Utils.castView(view, R.id.rl_health_info, "field 'rlHealthInfo'", RelativeLayout.class);
        rlHealthInfoView = view;
        // The debouncing listener drops rapid repeat clicks. Every row calls the same
        // target.onClick, so the activity must tell the rows apart by the view passed in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvGo2 = Utils.findRequiredViewAsType(source, R.id.tv_go2, "field 'tvGo2'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_self_record, "field 'rlSelfRecord' and method 'onClick'");
        target.rlSelfRecord = Utils.castView(view, R.id.rl_self_record, "field 'rlSelfRecord'", RelativeLayout.class);
        rlSelfRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_xinnao, "field 'rlXinnao' and method 'onClick'");
        target.rlXinnao = Utils.castView(view, R.id.rl_xinnao, "field 'rlXinnao'", RelativeLayout.class);
        rlXinnaoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_zhongliu, "field 'rlZhongliu' and method 'onClick'");
        target.rlZhongliu = Utils.castView(view, R.id.rl_zhongliu, "field 'rlZhongliu'", RelativeLayout.class);
        rlZhongliuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_guzhi, "field 'rlGuzhi' and method 'onClick'");
        target.rlGuzhi = Utils.castView(view, R.id.rl_guzhi, "field 'rlGuzhi'", RelativeLayout.class);
        rlGuzhiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_manzufei, "field 'rlManzufei' and method 'onClick'");
        target.rlManzufei = Utils.castView(view, R.id.rl_manzufei, "field 'rlManzufei'", RelativeLayout.class);
        rlManzufeiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvGo3 = Utils.findRequiredViewAsType(source, R.id.tv_go3, "field 'tvGo3'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_health_guidance, "field 'rlHealthGuidance' and method 'onClick'");
        target.rlHealthGuidance = Utils.castView(view, R.id.rl_health_guidance, "field 'rlHealthGuidance'", RelativeLayout.class);
        rlHealthGuidanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ivUser is bound by type only. It gets no click listener, so unbind has nothing to detach
        // for it.
        target.ivUser = Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'ivUser'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HealthRecordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before anything else, so a second unbind fails fast at the check
        // above instead of touching views again.
        this.target = null;

        target.tvGo1 = null;
        target.rlHealthInfo = null;
        target.tvGo2 = null;
        target.rlSelfRecord = null;
        target.rlXinnao = null;
        target.rlZhongliu = null;
        target.rlGuzhi = null;
        target.rlManzufei = null;
        target.tvGo3 = null;
        target.rlHealthGuidance = null;
        target.ivUser = null;

        // Setting the listener to null drops the anonymous listener, and with it the view's
        // reference to the activity.
        rlHealthInfoView.setOnClickListener(null);
        rlHealthInfoView = null;
        rlSelfRecordView.setOnClickListener(null);
        rlSelfRecordView = null;
        rlXinnaoView.setOnClickListener(null);
        rlXinnaoView = null;
        rlZhongliuView.setOnClickListener(null);
        rlZhongliuView = null;
        rlGuzhiView.setOnClickListener(null);
        rlGuzhiView = null;
        rlManzufeiView.setOnClickListener(null);
        rlManzufeiView = null;
        rlHealthGuidanceView.setOnClickListener(null);
        rlHealthGuidanceView = null;
    }
}
