/*
 * Shows one IM contact's record, passed in as a NimUserInfo extra. It shows the friend alias or
 * name, an avatar picked by the relation type in the user's JSON extension, and the friend's
 * extension map with phone numbers, tags and a description. initData runs on every onStart,
 * clearing and rebuilding the container so the screen reflects the friend data each time it comes
 * back to the front. Phone rows open a dial dialog; the tag, description and placeholder rows open
 * NimUserInfoExtensionSettingActivity; the health record row and send button open screens keyed by
 * the account.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.bean.NimUserInfoExtension;
import com.jalnerix.health_manager.dialog.AlertDialog;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.util.UIUtils;
import com.jalnerix.health_manager.widget.DefaultTitleBar;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.gartania.frame.core.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomerRecordActivity extends BaseActivity {


    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_alias)
    TextView tvAlias;
    @BindView(R.id.rl_health_record)
    RelativeLayout rlHealthRecord;
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.btn_sendmessage)
    Button btnSendmessage;
    /**
     * Glide options from CommonUtil, set in onCreate before any avatar load in onStart.
     */
    private RequestOptions options;
    /**
     * Set from the intent in initData; the click handlers read its account.
     */
    private NimUserInfo nimUserInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_record);
        ButterKnife.bind(this);
        options = CommonUtil.getGlideOptions(this);
        initView();


    }

    private void initView() {
        initTitleBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate repeats it each time the activity becomes visible
        // again.
        initData();
    }

    private void initData() {
        // The key "userInfo" matches the one written by startCustomerRecordActivity.
        nimUserInfo = (NimUserInfo) getIntent().getSerializableExtra("userInfo");
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(nimUserInfo.getAccount());
        String alias = friend.getAlias();
        // Without an alias, the name goes into the alias view and tvNickname keeps its layout
        // text; with one, the alias is the main text and the name fills tvNickname.
        if (TextUtils.isEmpty(alias)) {
            tvAlias.setText(nimUserInfo.getName());
        } else {
            tvAlias.setText(alias);
            tvNickname.setText(nimUserInfo.getName());
        }
        // Cleared first because initData runs on every onStart; without this the sections would
        // pile up again each time.
        if (llContainer.getChildCount()>0){
            llContainer.removeAllViews();
        }


        String userInfoExtension = nimUserInfo.getExtension();
        // The extension is JSON; Gson gives null for a null or empty string, and that case shows
        // the default head image.
        NimUserInfoExtension nimUserInfoExtension = new Gson().fromJson(userInfoExtension, NimUserInfoExtension.class);
        if (nimUserInfoExtension != null) {
            Glide.with(this).load(CommonUtil.getHeadImg(nimUserInfoExtension.getRelationType())).apply(options).into(ivHead);
        } else {
            Glide.with(this).load(R.drawable.conversion_head_default).apply(options).into(ivHead);
        }

        // The friend's extension is a map whose list values are cast to JSONArray below.
        Map<String, Object> ext = NIMClient.getService(FriendService.class).getFriendByAccount(nimUserInfo.getAccount()).getExtension();
        if (ext != null) {
            String des = null;
            // A missing key, or a value whose text is "null", counts as absent, so des stays null.
            if (ext.get("des") != null && !ext.get("des").toString().equals("null")) {
                des = (String) ext.get("des");
            }
            List<String> tags = new ArrayList<>();
            if (ext.get("tags") != null && !ext.get("tags").toString().equals("null")) {
                JSONArray jsonArray = (JSONArray) ext.get("tags");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is cast to String; one that fails is logged and skipped, so the
                    // remaining tags still load.
                    try {
                        tags.add((String) jsonArray.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            List<String> tels = new ArrayList<>();
            // Phone numbers are collected the same way as tags.
            if (ext.get("telephones") != null && !ext.get("telephones").toString().equals("null")) {
                JSONArray jsonArray = (JSONArray) ext.get("telephones");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        tels.add((String) jsonArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // When all three are empty, only the placeholder row is shown; if any one is present,
            // initViewExt builds the sections. For example, a single phone number gives a phone
            // section plus a placeholder for the missing tags.
            if (TextUtils.isEmpty(des) && ListUtils.isEmpty(tags) && ListUtils.isEmpty(tels)) {
                // With attachToRoot true, inflate adds the layout to llContainer and returns
                // llContainer itself, so initViewNoExt searches the whole container for
                // rl_extension.
                View nodata = layoutInflater.inflate(R.layout.no_nimuserinfoextension, llContainer, true);
                initViewNoExt(nodata);
            } else {
                initViewExt(des, tags, tels);
            }

        } else {
            View nodata = layoutInflater.inflate(R.layout.no_nimuserinfoextension, llContainer, true);
            initViewNoExt(nodata);
        }
    }

    /**
     * Adds sections in a fixed order: phones, then tags (or the placeholder when there are none),
     * then the description. The phone and description sections are left out when empty.
     */
    private void initViewExt(String des, List<String> tags, List<String> tels) {
        if (!ListUtils.isEmpty(tels)) {
            RelativeLayout extension = (RelativeLayout) layoutInflater.inflate(R.layout.cus_record_tel, llContainer, false);
            llContainer.addView(extension);
            LinearLayout container = extension.findViewById(R.id.ll_tel);
            for (int i = 0; i < tels.size(); i++) {
                // A final copy for each row, so each row's listener dials its own number.
                final String tel = tels.get(i);
                TextView textView = new TextView(this);
                textView.setTextColor(Color.parseColor("#A09CD6"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Each number is a full-width row 55 dp high, converted to pixels for this screen.
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(this, 55)));
                textView.setText(tel);
                container.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTelDialog(tel);

                    }
                });
            }
        }


        if (!ListUtils.isEmpty(tags)) {
            View allExt = layoutInflater.inflate(R.layout.cus_record_tags, llContainer, false);
            llContainer.addView(allExt);
            TextView tvTags = allExt.findViewById(R.id.tv_tags);
            // Each tag is followed by a comma and the last comma is cut off, e.g. ["diet","sleep"]
            // builds "diet,sleep," and shows "diet,sleep"; the list is non-empty here, so there is
            // always a comma to drop.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i) + ",");
            }
            tvTags.setText(sb.subSequence(0, sb.length() - 1));
            allExt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NimUserInfoExtensionSettingActivity.startNimUserInfoExtensionSettingActivity(CustomerRecordActivity.this,nimUserInfo);
                }
            });
        }else {
            // With no tags, the placeholder goes between the phone and description sections, so
            // the settings screen can still be reached.
            View nodata = layoutInflater.inflate(R.layout.no_nimuserinfoextension, llContainer, true);
            initViewNoExt(nodata);
        }


        if (!TextUtils.isEmpty(des)) {
            View allExt = layoutInflater.inflate(R.layout.cus_record_des, llContainer, false);
            llContainer.addView(allExt);
            TextView tvDes = allExt.findViewById(R.id.tv_des);
            tvDes.setText(des);
            allExt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NimUserInfoExtensionSettingActivity.startNimUserInfoExtensionSettingActivity(CustomerRecordActivity.this,nimUserInfo);
                }
            });
        }


    }

    /**
     * Shows a centred dialog; tapping its phone row opens the dialer with the number filled in
     * (ACTION_DIAL does not place the call) and then closes the dialog.
     */
    private void showTelDialog(final String tel) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setContentView(R.layout.dialog_tel)
                .show();
        dialog.setOnClickListener(R.id.rl_tel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    private void initViewNoExt(View view) {
        // Finds rl_extension in the given view and makes it open the extension settings for this
        // user.
        RelativeLayout noExt = (RelativeLayout) view.findViewById(R.id.rl_extension);
        noExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NimUserInfoExtensionSettingActivity.startNimUserInfoExtensionSettingActivity(CustomerRecordActivity.this,nimUserInfo);
            }
        });
    }

    private void initTitleBar() {
        // Dark status bar icons are requested first; the bar turns white only if that succeeded,
        // so light icons never sit on a white bar.
        boolean mIsFontDark = StatusBarUtils.setStatusBarFontIconDark(this, true);
        if (mIsFontDark) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        }
        new DefaultTitleBar.Builder(this)
                .create();

    }

    @Override
    protected BasePresenter loadPresenter() {
        // No presenter; this screen calls the IM services directly.
        return null;
    }


    public static void startCustomerRecordActivity(Context context, NimUserInfo nimUserInfo) {
        Intent intent = new Intent(context, CustomerRecordActivity.class);
        // Stored under the key that initData reads back.
        intent.putExtra("userInfo", nimUserInfo);
        context.startActivity(intent);
    }

    /**
     * Both targets use nimUserInfo's account, which initData sets during onStart before the screen
     * takes clicks.
     */
    @OnClick({R.id.rl_health_record, R.id.btn_sendmessage})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_health_record:
                HealthRecordActivity.startHealthRecordActivity(this,nimUserInfo.getAccount());
                break;
            case R.id.btn_sendmessage:
                ImActivity.startImActivity(this,nimUserInfo.getAccount());

                break;
        }
    }

}
