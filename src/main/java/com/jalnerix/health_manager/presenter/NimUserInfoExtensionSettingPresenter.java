/*
 * Updates a NIM friend's relationship fields through FriendService. saveExtensionData merges new
 * keys into the friend's existing extension map, writes the result back and reports success or
 * failure to the view. saveAliasData writes the alias with no callback.
 */
package com.jalnerix.health_manager.presenter;

import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.relation.NimUserInfoExtensionSettingship;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class NimUserInfoExtensionSettingPresenter extends BaseProgressPresenter<NimUserInfoExtensionSettingship.INimUserInfoExtensionSettingV> implements NimUserInfoExtensionSettingship.INimUserInfoExtensionSettingP {
    @SuppressWarnings("unchecked")
    @Override
    public void saveExtensionData(String account, Map<String, Object> map) {
        // The friend is looked up by account and dereferenced at once, so the account must belong
        // to a known friend. When an extension exists, new values overwrite matching keys:
        // existing {a=1, b=2} merged with {b=3} gives {a=1, b=3}. With no existing extension, the
        // passed map is sent as is.
        Map<String, Object> ext = NIMClient.getService(FriendService.class).getFriendByAccount(account).getExtension();
        if (ext != null) {
            ext.putAll(map);
            map = ext;
        }

        // The view is fetched once, before the asynchronous update, and that same reference is
        // used in all three callbacks.
        NimUserInfoExtensionSettingship.INimUserInfoExtensionSettingV iView = getIView();
        Map<FriendFieldEnum, Object> friendFields = new HashMap<>();
        friendFields.put(FriendFieldEnum.EXTENSION, map);
        NIMClient.getService(FriendService.class).updateFriendFields(account, friendFields).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Logger.e("更新好友关系成功onSuccess");
                if (iView != null) {
                    iView.onData(true);
                }
            }

            @Override
            public void onFailed(int code) {
                Logger.e("更新好友关系失败onFailed");
                if (iView != null) {
                    iView.onData(false);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e("更新好友关系失败onException" + exception.getMessage());
                if (iView != null) {
                    iView.onData(false);
                }
            }
        });
    }

    @Override
    public void saveAliasData(String account, String alias) {
        // A null alias is ignored, but an empty string is sent. The update result is never
        // observed, so the view gets no confirmation.
        if(alias == null){
            return;
        }
        Map<FriendFieldEnum, Object> friendFields = new HashMap<>();
        friendFields.put(FriendFieldEnum.ALIAS, alias);
        NIMClient.getService(FriendService.class).updateFriendFields(account, friendFields);
    }
}
