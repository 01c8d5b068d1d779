/*
 * Shows the doctor's profile page: name, description, clinical title, address, a circular head
 * picture, and skill tags laid out by Flowlayout. The "userDetail" argument read in onCreate
 * supplies the text fields, while the picture URL comes from MemoryCache's user info. The root
 * view is inflated once and reused, but onViewCreated binds the data again each time that view is
 * handed out.
 */
package com.jalnerix.health_manager.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.adapter.FlowlayoutAdapter;
import com.jalnerix.health_manager.base.BaseFragment;
import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.service.bean.res.UserDetail;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.widget.Flowlayout;
import com.gartania.frame.core.drawable.RoundRectDrawable;
import com.gartania.frame.core.utils.DimenUtils;

public class MineFragment extends BaseFragment {

    private View mView;
    private UserDetail mUserDetail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // Required, because onViewCreated dereferences mUserDetail and its nested fields
            // without null checks.
            mUserDetail = (UserDetail) bundle.getSerializable("userDetail");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(null == mView){
            mView = inflater.inflate(R.layout.app_fragment_mine, container, false);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View ll_introduction = view.findViewById(R.id.ll_introduction);

        final ImageView iv_head = (ImageView)view.findViewById(R.id.iv_head);
        final TextView tv_clinical_titles = (TextView)view.findViewById(R.id.tv_clinical_titles);
        final TextView tv_address = (TextView)view.findViewById(R.id.tv_address);
        final Flowlayout fl_symptom = (Flowlayout) view.findViewById(R.id.fl_symptom);


        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
        // A top margin equal to the status-bar height keeps the title below the status bar; the
        // cast assumes the title's parent is a LinearLayout.
        params.setMargins(0, StatusBarUtils.getStatusHeight(mActivity), 0, 0);
        tv_title.setLayoutParams(params);

        // White card with a 5dp corner radius and a light grey stroke of width 1.
        RoundRectDrawable rectDrawable = new RoundRectDrawable(Color.WHITE, DimenUtils.dip2px(view.getContext(), 5.0f));
        rectDrawable.setStroke(1, Color.parseColor("#D9D9D9"));
        ll_introduction.setBackground(rectDrawable);
        RoundRectDrawable headRect = new RoundRectDrawable(Color.TRANSPARENT);
        iv_head.setBackground(headRect);

        RequestOptions requestOptions = CommonUtil.getGlideOptions(mActivity).circleCrop();
        // Loads the head picture from the cached user info, showing the default head drawable
        // until it arrives and cropping it to a circle.
        Glide.with(mActivity).load(MemoryCache.Instance.getUserInfo().headPic).placeholder(R.drawable.app_default_head).apply(requestOptions).into(iv_head);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(mUserDetail.custDoctor.doctorName);

        TextView tv_desc_info = (TextView) view.findViewById(R.id.tv_desc_info);
        tv_desc_info.setText(mUserDetail.custDoctorExt.descInfo);

        // Concatenating with an empty string turns the value into text, so a null field shows as
        // "null".
        tv_clinical_titles.setText(""+ mUserDetail.custDoctorExt.clinicalTitles);
        tv_address.setText(""+ mUserDetail.custDoctor.address);

        // Skills are split on the ideographic comma 、: "A、B、C" gives three tags, text without it
        // gives one tag, and an empty string gives a single empty tag.
        final String[] tags = mUserDetail.custDoctorExt.skilled.split("、");

        // Clears children left from an earlier binding of the reused view before the new adapter
        // is set.
        fl_symptom.removeAllViews();
        fl_symptom.setAdapter(new FlowlayoutAdapter(){
            @Override
            public int getCount() {
                return tags.length;
            }

            @Override
            public View getView(int position, ViewGroup parent) {
                // Inflated with the flow layout as parent for layout params but not attached,
                // leaving attachment to the caller.
                TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.doctor_skill_tag, parent, false);
                tv.setText(tags[position]);
                return tv;
            }
        });
    }


    @Override
    protected BasePresenter loadPresenter() {
        // No presenter is created; this screen makes no presenter calls.
        return null;
    }
}
