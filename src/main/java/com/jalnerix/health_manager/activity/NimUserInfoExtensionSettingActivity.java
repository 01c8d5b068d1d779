/*
 * Edits the alias, tags, phone numbers and description kept for one NIM friend, then saves them
 * through the presenter. The NimUserInfo arrives in the "userInfo" extra. Each onStart reads the
 * friend's alias and extension map synchronously from FriendService, and the text listeners write
 * edits back into alias and frendExt. Saving sends frendExt and alias as two presenter calls, and
 * onData(true) marks the screen saved and closes it. Tags are edited in LabelManagementActivity,
 * and isSaved decides whether leaving closes directly or first asks to save.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.adapter.SkillTagAdapter;
import com.jalnerix.health_manager.base.BaseSoftKeyBoardActivity;
import com.jalnerix.health_manager.dialog.AlertDialog;
import com.jalnerix.health_manager.presenter.NimUserInfoExtensionSettingPresenter;
import com.jalnerix.health_manager.relation.NimUserInfoExtensionSettingship;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.widget.DefaultTitleBar;
import com.jalnerix.health_manager.widget.Flowlayout;
import com.jalnerix.health_manager.widget.XEditText;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NimUserInfoExtensionSettingActivity extends BaseSoftKeyBoardActivity<NimUserInfoExtensionSettingPresenter> implements NimUserInfoExtensionSettingship.INimUserInfoExtensionSettingV<Boolean> {

    @BindView(R.id.edt_nickName)
    XEditText edtAlias;
    @BindView(R.id.tv_tag_hint)
    TextView tvTagHint;
    @BindView(R.id.fl_tags)
    Flowlayout flTags;
    @BindView(R.id.ll_telphone)
    LinearLayout llTelphone;
    @BindView(R.id.edt_des)
    XEditText edtDes;

    private NimUserInfo nimUserInfo;
    /**
     * The extension map that gets saved. It starts empty, is replaced by the friend's stored
     * extension on a full reload, and collects the "des", "telephones" and "tags" entries from the
     * screen.
     */
    private Map<String, Object> frendExt;

    /**
     * The trimmed alias text as it will be saved. It is set from the friend record on a full
     * reload and by the alias listener on every edit.
     */
    private String alias;

    /**
     * Every text listener sets this false. A successful save, or a full reload in initData, sets
     * it true.
     */
    private boolean isSaved = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nim_user_info_extension_setting);
        ButterKnife.bind(this);
        // The extra must hold a NimUserInfo. Its getAccount is called for every friend lookup and
        // save, and startNimUserInfoExtensionSettingActivity puts it there.
        nimUserInfo = (NimUserInfo) getIntent().getSerializableExtra("userInfo");
        // frendExt is created before initListener because the listeners fire once on subscribe and
        // put into it before initData runs.
        frendExt = new HashMap<>();
        initView();
        initListener();
    }

    /**
     * Runs on every onStart. The phone fields are rebuilt from scratch each time, unless there are
     * unsaved edits: then they are kept and only the tags are reloaded.
     */
    private void initData() {
        // The first load (no phone field yet) always fills in, as the listeners' first values have
        // already cleared isSaved.
        boolean reload = isSaved || llTelphone.getChildCount() == 0;
        if (reload) {
            // Clears the list and recreates a single empty phone field. Filling that field below
            // makes its watcher append the next one.
            llTelphone.removeAllViews();
            addEdtView();
        }

        // 同步获取好友信息（别名、扩展字段）
        alias = reload ? NIMClient.getService(FriendService.class).getFriendByAccount(nimUserInfo.getAccount()).getAlias() : alias;
        // 别名
        if (reload && !TextUtils.isEmpty(alias)) {
            edtAlias.setText(alias);
            edtAlias.setSelection(alias.length());
        }
        // Read again on every call, whether the reload is full or not, so tags changed in
        // LabelManagementActivity appear on return. When the friend has no extension, none of the
        // steps below run and the views keep what they hold.
        Map<String, Object> extData = NIMClient.getService(FriendService.class).getFriendByAccount(nimUserInfo.getAccount()).getExtension();
        if (extData != null) {
            // A full reload adopts the stored map as a whole. With kept edits, only "tags" is
            // copied in, so the unsaved phones and description in frendExt survive.
            if (reload) {
                frendExt = extData;
            } else {
                frendExt.put("tags", extData.get("tags"));
            }
            //标签
            List<String> tags = new ArrayList<>();
            // A missing value and one whose string form is "null", such as JSONObject.NULL, both
            // count as no tags. Otherwise the value is cast to a JSONArray of strings, and an
            // element that fails the cast is skipped after its stack trace is printed.
            if (extData.get("tags") == null || extData.get("tags").toString().equals("null")) {
            } else {
                JSONArray js = (JSONArray) extData.get("tags");
                for (int i = 0; i < js.length(); i++) {
                    try {
                        String s = (String) js.get(i);
                        tags.add(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This only hides the hint. With no tags, the hint keeps its current visibility.
            if (tags.size() > 0) {
                tvTagHint.setVisibility(View.GONE);
            }
            // The chips are rebuilt on every call. A tap on any chip opens
            // LabelManagementActivity, and returning from it triggers onStart and this reload.
            SkillTagAdapter adapter = new SkillTagAdapter(mActivity, tags);
            flTags.removeAllViews();
            flTags.setAdapter(adapter);
            adapter.setOnItemClickListener(new SkillTagAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    LabelManagementActivity.startLabelManagementActivity(mActivity, nimUserInfo);
                }
            });
            //电话
            List<String> telephones = new ArrayList<>();
            // Phones are parsed the same way as tags: a missing or "null" value gives an empty
            // list, and elements that are not strings are skipped.
            if (extData.get("telephones") == null || extData.get("telephones").toString().equals("null")) {
            } else {
                JSONArray js1 = (JSONArray) extData.get("telephones");
                for (int i = 0; i < js1.length(); i++) {
                    try {
                        String s = (String) js1.get(i);
                        telephones.add(s);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 填入最后一个输入框后会自动追加新的输入框
            for (int i = 0; reload && i < telephones.size(); i++) {
                // Always writes into the last child. With two stored numbers, the first fills
                // field 0, the watcher appends field 1, the second fills field 1, and an empty
                // field 2 is appended.
                XEditText edt = (XEditText) llTelphone.getChildAt(llTelphone.getChildCount() - 1);
                edt.setText(telephones.get(i));
            }
            //描述
            if (!reload || extData.get("des") == null || extData.get("des").toString().equals("null")) {
            } else {
                // Runs only on a full reload. setText fires the description listener, which copies
                // the trimmed text back into frendExt under "des".
                String des = (String) extData.get("des");
                edtDes.setText("" + des);
            }
        }
        // Reset after filling because setText fires the text listeners, which mark the screen
        // unsaved. Kept edits stay unsaved.
        isSaved = reload;
    }

    private void initListener() {
        //别名
        RxTextView.textChanges(edtAlias).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                isSaved = false;
                alias = charSequence.toString().trim();
            }
        });
        RxTextView.textChanges(edtDes).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                isSaved = false;
                frendExt.put("des", charSequence.toString().trim());
            }
        });
    }

    private void removeEdtView() {
        int count = llTelphone.getChildCount();
        // Removes the last field, whichever field was cleared. It is called only from a watcher
        // after a field was emptied, so at least one child exists.
        llTelphone.removeViewAt(count - 1);
    }

    private void addEdtView() {
        // Inflates the field without attaching it, then adds it at the end of llTelphone. Each
        // field gets its own watcher with its own preStr.
        XEditText edt = (XEditText) layoutInflater.inflate(R.layout.xedittext, llTelphone, false);
        llTelphone.addView(edt);
        edt.addTextChangedListener(new TextWatcher() {
            // The field's previous text, null until the first change. Comparing the new text with
            // it decides when a field is added or removed.
            String preStr;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String msg = s.toString();
                // Going from empty to non-empty appends a new empty field, and going from
                // non-empty to empty removes the last field. Edits that keep the field non-empty
                // leave the layout unchanged.
                if (TextUtils.isEmpty(preStr) && !TextUtils.isEmpty(msg)) {
                    addEdtView();
                } else if (!TextUtils.isEmpty(preStr) && TextUtils.isEmpty(msg)) {
                    removeEdtView();
                }
                preStr = msg;
                // Rebuilds the whole phone list from every field in view order, skipping blank
                // ones after trimming, and replaces "telephones" in frendExt with it. For example,
                // fields "123", " " and "456" give ["123", "456"].
                List<String> tels = new ArrayList<>();
                for (int i = 0; i < llTelphone.getChildCount(); i++) {
                    XEditText edt = (XEditText) llTelphone.getChildAt(i);
                    String telStr = edt.getText().toString().trim();
                    if (TextUtils.isEmpty(telStr)) {
                        continue;
                    }
                    tels.add(telStr);
                }
                isSaved = false;
                frendExt.put("telephones", tels);
            }
        });
    }

    private void initView() {
        initTitleBar();
    }

    @SuppressWarnings("ConstantConditions")
    private void initTitleBar() {
        // White is set only when setStatusBarFontIconDark reports that the dark icons were
        // applied.
        if (StatusBarUtils.setStatusBarFontIconDark(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        }
        // Makes the title and the right-hand text view visible, and uses that text view as the
        // save button.
        TextView tv_right = new DefaultTitleBar
                .Builder(this)
                .setTitle("设置备注和标签")
                .setViewVisiable(R.id.title, View.VISIBLE)
                .setViewVisiable(R.id.right_text, View.VISIBLE)
                .create()
                .getView(R.id.right_text);
        tv_right.setTextColor(Color.parseColor("#848AEC"));
        tv_right.setText("保存");
        tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extension and the alias go out as two separate requests. The screen closes
                // only through onData.
                mPresenter.saveExtensionData(nimUserInfo.getAccount(), frendExt);
                mPresenter.saveAliasData(nimUserInfo.getAccount(), alias);
            }
        });
    }

    @Override
    protected NimUserInfoExtensionSettingPresenter loadPresenter() {
        return new NimUserInfoExtensionSettingPresenter();
    }

    /**
     * Puts the NimUserInfo under "userInfo", the key onCreate reads back.
     */
    public static void startNimUserInfoExtensionSettingActivity(Context context, NimUserInfo nimUserInfo) {
        Intent intent = new Intent(context, NimUserInfoExtensionSettingActivity.class);
        intent.putExtra("userInfo", nimUserInfo);
        context.startActivity(intent);
    }

    @Override
    public void onData(Boolean data) {
        // True marks the screen saved and calls finish, which then closes directly. False shows a
        // failure toast and leaves isSaved unchanged, so the screen stays open.
        if (data) {
            isSaved = true;
            finish();
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded in onStart rather than onCreate, so the tags are reloaded after returning from
        // LabelManagementActivity.
        initData();
    }

    @Override
    public void finish() {
        // Every finish call in this class passes through here, including the one in onData. The
        // dialog's discard button calls super.finish to skip this check.
        if (isSaved) {
            super.finish();
        } else {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        final AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setGravity(Gravity.CENTER)
                .setText(R.id.tv_content, "编辑的内容还未保存\n是否保存？")
                .setText(R.id.btn_sure, "保存")
                .setContentView(R.layout.dialog_yes_no)
                .show();
        // Discard closes the screen through super.finish, bypassing the unsaved check and dropping
        // the edits.
        dialog.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NimUserInfoExtensionSettingActivity.super.finish();
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves like the title bar's button. The screen closes in onData if the save
                // reports true.
                mPresenter.saveExtensionData(nimUserInfo.getAccount(), frendExt);
                mPresenter.saveAliasData(nimUserInfo.getAccount(), alias);
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.tv_tag_hint)
    public void onClick() {
        LabelManagementActivity.startLabelManagementActivity(mActivity, nimUserInfo);
    }
}
