/*
 * Backs a ListView of recent conversations, one row per RecentContact, showing an avatar, a
 * display name, the last message content, its time and an unread badge. Contacts are appended to
 * an internal list that callers may also edit directly. Neither path redraws the list, so callers
 * must call notifyDataSetChanged afterwards. For each row, getView looks up the contact's user
 * profile and friend record from the NIM services at bind time, so names and avatars reflect what
 * those services hold when the row is drawn.
 */
package com.jalnerix.health_manager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.bean.NimUserInfoExtension;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表
 */
public class ConversationAdapter extends android.widget.BaseAdapter {

    private final Context mContext;
    /**
     * The adapter owns this list. It is never null and never reassigned, so the reference returned
     * by getRecentContacts stays valid.
     */
    private final List<RecentContact> mRecentContacts = new ArrayList<>();
    /**
     * The Glide options are built once and shared by every row.
     */
    private final RequestOptions mOptions;
    /**
     * A single Gson instance is reused across rows to parse user extensions.
     */
    private final Gson mGson = new Gson();

    public ConversationAdapter(Context context) {
        this.mContext = context;
        mOptions = CommonUtil.getGlideOptions(context);
    }

    /**
     * 追加到列表末尾，不会自动刷新
     */
    public void addRecentContact(List<RecentContact> recentContacts) {
        // A null list throws NullPointerException. Duplicates are kept, so adding the same
        // contacts twice shows them twice.
        mRecentContacts.addAll(recentContacts);
    }

    /**
     * 返回内部列表本身，调用方可直接修改后再 notifyDataSetChanged
     */
    public List<RecentContact> getRecentContacts() {
        return mRecentContacts;
    }

    @Override
    public int getCount() {
        return mRecentContacts.size();
    }

    @Override
    public RecentContact getItem(int position) {
        return mRecentContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get a holder stored as the view's tag, and recycled rows reuse the holder found
        // in that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_conversation, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecentContact recentContact = getItem(position);
        String account = recentContact.getContactId();
        // The null checks below cover accounts for which no profile is returned.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);

        // 头像按关系类型，没有资料或扩展字段时用默认头像
        int headRes = R.drawable.conversion_head_default;
        if (userInfo != null) {
            NimUserInfoExtension extension = mGson.fromJson(userInfo.getExtension(), NimUserInfoExtension.class);
            if (extension != null) {
                headRes = CommonUtil.getHeadImg(extension.getRelationType());
            }
        }
        // Glide is tied to the row view. Every branch above sets an image, so a recycled row never
        // keeps a previous avatar.
        Glide.with(convertView).load(headRes).apply(mOptions).into(holder.ivHead);

        // 名称：好友备注 > 昵称 > 账号
        String name = userInfo != null ? userInfo.getName() : account;
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
        if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
            name = friend.getAlias();
        }
        holder.tvName.setText(name);

        holder.tvContent.setText(recentContact.getContent());
        holder.tvTime.setText(TimeUtil.stampToDate(recentContact.getTime()));

        int unreadCount = recentContact.getUnreadCount();
        // Both branches set visibility, so a recycled row that showed a badge loses it when the
        // count is zero.
        if (unreadCount > 0) {
            holder.tvUnread.setText(String.valueOf(unreadCount));
            holder.tvUnread.setVisibility(View.VISIBLE);
        } else {
            holder.tvUnread.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so that getView looks them up once per inflated row.
     */
    private static class ViewHolder {
        final ImageView ivHead;
        final TextView tvName;
        final TextView tvContent;
        final TextView tvTime;
        final TextView tvUnread;

        ViewHolder(View itemView) {
            ivHead = itemView.findViewById(R.id.iv_head);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvUnread = itemView.findViewById(R.id.tv_unread);
        }
    }
}
