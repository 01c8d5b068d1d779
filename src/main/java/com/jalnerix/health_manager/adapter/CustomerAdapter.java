/*
 * Binds a list of NimUserInfo into RecyclerView rows through BaseAdapter, showing an avatar and a
 * name. convert parses each user's extension JSON to pick the avatar by relation type. It asks the
 * friend service for an alias, which replaces the nickname when it is not empty. The list itself
 * is supplied and replaced by the caller through BaseAdapter.
 */
package com.jalnerix.health_manager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.bean.NimUserInfoExtension;
import com.jalnerix.health_manager.util.CommonUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/**
 * 患者列表：头像按关系类型显示，名称优先显示好友备注。
 */
public class CustomerAdapter extends BaseAdapter<NimUserInfo> {

    private final RequestOptions mOptions;
    private final Gson mGson = new Gson();

    public CustomerAdapter(Context context, List<NimUserInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        mOptions = CommonUtil.getGlideOptions(context);
    }

    @Override
    public void convert(ViewHolder holder, List<NimUserInfo> datas, int position) {
        NimUserInfo userInfo = datas.get(position);

        // 扩展字段为空时用默认头像
        NimUserInfoExtension extension = mGson.fromJson(userInfo.getExtension(), NimUserInfoExtension.class);
        // A null parse result, as from a null extension, falls back to the default avatar.
        int headRes = extension != null ? CommonUtil.getHeadImg(extension.getRelationType()) : R.drawable.conversion_head_default;
        ImageView ivHead = holder.getView(R.id.iv_head);
        // Every bind loads an image, so a recycled holder never shows a stale avatar.
        Glide.with(holder.itemView).load(headRes).apply(mOptions).into(ivHead);

        String name = userInfo.getName();
        // The friend lookup runs on every bind, keyed by the user's account.
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(userInfo.getAccount());
        if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
            name = friend.getAlias();
        }
        holder.setText(R.id.tv_name, name);
    }
}
