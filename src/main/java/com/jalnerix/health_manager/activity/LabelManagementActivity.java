/*
 * Lets the user edit the tags kept under the "tags" key of a friend's extension map. The friend's
 * account comes from the NimUserInfo passed in by startLabelManagementActivity. initData loads
 * that friend's stored tags from the NIM SDK into oldTags, the list every save writes back, while
 * newTags holds tags picked or typed on this screen. Two Flowlayouts draw the lists through
 * adapters built in initListener: tvFlNew shows newTags plus an input field, and tvFlHold shows
 * oldTags. Tag clicks and the save button change the lists and save through the presenter, and
 * onData redraws both layouts once a save succeeds.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.adapter.FlowlayoutAdapter;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.presenter.NimUserInfoExtensionSettingPresenter;
import com.jalnerix.health_manager.relation.NimUserInfoExtensionSettingship;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.widget.DefaultTitleBar;
import com.jalnerix.health_manager.widget.Flowlayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LabelManagementActivity extends BaseActivity<NimUserInfoExtensionSettingPresenter> implements
        NimUserInfoExtensionSettingship.INimUserInfoExtensionSettingV<Boolean> {

    @BindView(R.id.tv_fl_new)
    Flowlayout tvFlNew;
    @BindView(R.id.tv_fl_hold)
    Flowlayout tvFlHold;
    private FlowlayoutAdapter newAdapter;
    private FlowlayoutAdapter oldAdapter;
    private NimUserInfo nimUserInfo;
    /**
     * The list saved under "tags": filled by initData, grown by the save button and shrunk by tag
     * clicks.
     */
    private List<String> oldTags;
    /**
     * Tags shown in tvFlNew; any tag also in oldTags gets the user_hold_new_tag layout in
     * tvFlHold.
     */
    private List<String> newTags;
    private TextView tvSave;
    /**
     * Current trimmed text of the input field, set by MyEdtTextChangeListener and reset to null
     * once the save button uses it.
     */
    private String newTag;
    /**
     * Reused for every save; its only entry, "tags", refers to the oldTags list itself.
     */
    private Map<String, Object> extension;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_management);
        // Must run before initListener, which hands adapters to tvFlNew and tvFlHold.
        ButterKnife.bind(this);
        nimUserInfo = (NimUserInfo) getIntent().getSerializableExtra("userInfo");
        oldTags = new ArrayList<>();
        newTags = new ArrayList<>();
        extension = new HashMap<>();
        initView();
        // initData runs first so oldTags is filled before the adapters are attached.
        initData();
        initListener();
    }

    private void initListener() {
        newAdapter = new FlowlayoutAdapter() {
            @Override
            public int getCount() {
                // One slot more than newTags for the input field, so with no new tags the count is
                // 1 and only the field is drawn.
                return newTags != null ? newTags.size() + 1 : 1;
            }

            @Override
            public View getView(int position, ViewGroup parent) {
                // The last slot is the input field for a new tag
                if (position == (newTags == null ? 0 : newTags.size())) {
                    EditText view = (EditText) LayoutInflater.from(mActivity).inflate(R.layout.user_add_tag, parent, false);
                    view.addTextChangedListener(new MyEdtTextChangeListener());
                    return view;
                }
                final String newTag = newTags.get(position);
                final TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.user_new_tag, parent, false);
                textView.setText(newTag);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removed by value: the list may have changed since this view was built.
                        newTags.remove(newTag);
                        tvFlNew.removeView(textView);
                        // The tag's index in oldTags is used as its child index in tvFlHold, which
                        // holds while that layout's children follow oldTags order; with oldTags
                        // [a, b, c], clicking b removes child 1.
                        if (oldTags.contains(newTag)) {
                            int index = oldTags.indexOf(newTag);
                            oldTags.remove(newTag);
                            View oldView = tvFlHold.getChildAt(index);
                            tvFlHold.removeView(oldView);
                        }
                        // Only oldTags is saved, so this click deletes the tag from the stored
                        // list only when it was there.
                        extension.put("tags", oldTags);
                        mPresenter.saveExtensionData(nimUserInfo.getAccount(), extension);
                    }
                });
                return textView;
            }
        };
        tvFlNew.setAdapter(newAdapter);
        oldAdapter = new FlowlayoutAdapter() {
            @Override
            public int getCount() {
                return oldTags.size();
            }

            @Override
            public View getView(final int position, ViewGroup parent) {
                final String tag = oldTags.get(position);
                int layoutId = R.layout.user_hold_primary_tag;
                // The layout choice marks tags that are in both lists.
                if (newTags.contains(tag)) {
                    layoutId = R.layout.user_hold_new_tag;
                }
                final TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(layoutId, parent, false);
                textView.setText(tag);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tag in both lists is dropped from both lists (by value, as the lists
                        // may have changed since this view was built) and both layouts. The
                        // upper view index is read before newTags shrinks. Otherwise the tag is
                        // only added to newTags, which leaves the saved list as it was.
                        if (newTags.contains(tag)) {
                            oldTags.remove(tag);
                            tvFlHold.removeView(textView);

                            int index = newTags.indexOf(tag);
                            newTags.remove(tag);
                            View newView = tvFlNew.getChildAt(index);
                            tvFlNew.removeView(newView);
                        } else {
                            // No view is added here; the tag shows up in tvFlNew after the save
                            // succeeds and onData redraws both layouts.
                            newTags.add(tag);
                        }
                        extension.put("tags", oldTags);
                        mPresenter.saveExtensionData(nimUserInfo.getAccount(), extension);
                    }
                });
                return textView;
            }
        };
        tvFlHold.setAdapter(oldAdapter);
    }

    private void initData() {
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(nimUserInfo.getAccount());
        Map<String, Object> map = friend.getExtension();

        // Leaves oldTags empty when the friend has no extension, no "tags" entry, or one whose
        // string form is "null".
        if (map == null || map.get("tags") == null || map.get("tags").toString().equals("null")) {
            return;
        }
        // The entry is cast to an org.json JSONArray; an element that is not a String fails its
        // cast and is logged and skipped, so ["a", 5, "b"] loads a and b.
        JSONArray jarray = (JSONArray) map.get("tags");
        for (int i = 0; i < jarray.length(); i++) {
            try {
                String tag = (String) jarray.get(i);
                oldTags.add(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        initTitleBar();
    }

    private void initTitleBar() {
        if (StatusBarUtils.setStatusBarFontIconDark(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        }
        // The save button is the right_text view, hidden at first; the text watcher shows it on
        // any edit and onData hides it after a successful save.
        DefaultTitleBar titleBar = new DefaultTitleBar.Builder(this)
                .setTitle("\u6807\u7b7e\u7ba1\u7406")
                .setViewVisiable(R.id.title, View.VISIBLE)
                .setViewVisiable(R.id.right_text, View.GONE)
                .create();
        tvSave = titleBar.getView(R.id.right_text);
        tvSave.setTextColor(Color.parseColor("#848AEC"));
        tvSave.setText("\u4fdd\u5b58");
        tvSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newTag is trimmed, so blank input does nothing; a new tag goes to index 0 of
                // both lists, putting it first in both layouts after the redraw.
                if (!TextUtils.isEmpty(newTag)) {
                    newTags.add(0, newTag);
                    oldTags.add(0, newTag);
                    // Cleared so another tap does not add the same text again while the field
                    // still shows it.
                    newTag = null;
                    extension.put("tags", oldTags);
                    mPresenter.saveExtensionData(nimUserInfo.getAccount(), extension);
                }
            }
        });
    }

    @Override
    protected NimUserInfoExtensionSettingPresenter loadPresenter() {
        return new NimUserInfoExtensionSettingPresenter();
    }

    /**
     * The NimUserInfo travels as a Serializable extra under "userInfo", the key onCreate reads
     * back.
     */
    public static void startLabelManagementActivity(Context context, NimUserInfo nimUserInfo) {
        Intent intent = new Intent(context, LabelManagementActivity.class);
        intent.putExtra("userInfo", nimUserInfo);
        context.startActivity(intent);
    }

    @Override
    public void onData(Boolean data) {
        if (data) {
            // Clears both layouts and gives each its adapter again, so the views are rebuilt from
            // the current lists and pick up tags added without a view.
            tvFlNew.removeAllViews();
            tvFlNew.setAdapter(newAdapter);
            tvFlHold.removeAllViews();
            tvFlHold.setAdapter(oldAdapter);
            tvSave.setVisibility(View.GONE);
        } else {
            // On failure the in-memory lists keep the changes made before the save.
            Toast.makeText(this, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    class MyEdtTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including clearing the field, which leaves an empty newTag
            // that the save button ignores.
            newTag = s.toString().trim();
            tvSave.setVisibility(View.VISIBLE);
        }
    }
}
