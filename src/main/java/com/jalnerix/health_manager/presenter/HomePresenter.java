/*
 * Drives the home screen's recent-conversation list and the online status switch. The recent
 * contacts are loaded once from the IM SDK, then kept current by two observers. One observer
 * merges new message events into the view's own list. The other asks the view to refresh when
 * friends change. Any message from a contact who is not yet a friend triggers a direct friend add.
 * checkOnlineStatus reports the chosen schedule state to the server behind a progress dialog.
 */
package com.jalnerix.health_manager.presenter;

import android.text.TextUtils;

import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.relation.HomeRelationship;
import com.jalnerix.health_manager.service.ErrorInfo;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.HttpService;
import com.jalnerix.health_manager.service.ResponseBody;
import com.jalnerix.health_manager.service.ResponseCallback;
import com.jalnerix.health_manager.service.bean.req.ScheduleReq;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HomePresenter extends BaseProgressPresenter<HomeRelationship.IHomeV> implements HomeRelationship.IHomeP {
    @Override
    public void queryRecentContacts() {
        // The result code is not checked, so the view receives whatever list the callback carries,
        // even when the query failed.
        NIMSDK.getMsgService().queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        HomeRelationship.IHomeV iHomeV = getIView();
                        if (iHomeV != null) {
                            iHomeV.onData(recents);
                        }
                    }
                });
    }

    @Override
    public void observeRecentContact() {
        //注册监听 IM消息
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
        // Both observers are registered together, and unObserveRecentContact removes both with the
        // same field instances.
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, true);
    }

    @Override
    public void unObserveRecentContact() {
        //注销监听 IM消息
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, false);
    }

    /**
     * Only a refresh is requested here, and no contacts are reloaded by this presenter.
     */
    private Observer<FriendChangedNotify> friendChangedNotifyObserver = new Observer<FriendChangedNotify>() {
        @Override
        public void onEvent(FriendChangedNotify friendChangedNotify) {
            HomeRelationship.IHomeV iHomeV = getIView();
            if (iHomeV != null) {
                //更新最近消息列表
                iHomeV.updateRecentContacts();
            }
        }
    };

    /**
     * Merges incoming contacts into the list owned by the view, which must be mutable because it
     * is edited in place. Each incoming contact replaces any entry with the same contact id and
     * moves to the top. For example, with [A,B,C] and an event [C], the list becomes [C,A,B]. With
     * an event [B,A], B goes to the top first and then A goes above it, giving [A,B,C]. The view
     * is refreshed once after the whole batch.
     */
    private Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> result) {
            //收到消息后 ，需要列表增加一条消息
            HomeRelationship.IHomeV iHomeV = getIView();
            if (iHomeV != null) {
                List<RecentContact> contactList = iHomeV.getRecentContacts();
                for (RecentContact recentContact : result) {
                    int index = -1;
                    // The scan does not stop at the first match, so if the id appears more than
                    // once only the last match is removed.
                    for (int i = 0; i < contactList.size(); i++) {
                        if (TextUtils.equals(contactList.get(i).getContactId(), recentContact.getContactId())) {
                            index = i;
                        }
                    }
                    if (index != -1) {
                        contactList.remove(index);
                    }
                    contactList.add(0, recentContact);
                    //接收到消息 ，那边也肯定是好友，置为好友
                    requestToAddFriend(recentContact.getContactId());
                }
                iHomeV.updateRecentContacts();
            }
        }
    };

    /**
     * getIView() is called without a null check before showProgress, so the view must be attached
     * when this is called.
     */
    @Override
    public void checkOnlineStatus(int status) {
        HttpService httpService = Http.getHttpService();
        ScheduleReq scheduleReq = new ScheduleReq();
        scheduleReq.scheduleState = status;
        // Each of the three outcomes dismisses this dialog, and only success reports the new
        // status to the view.
        getIView().showProgress("切换中，请稍后...");
        httpService.updateSchedule(MemoryCache.Instance.getToken(), scheduleReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasePresenter.MySubscriber(
                        new ResponseCallback<ResponseBody>() {
                            @Override
                            public void onError(ErrorInfo error) {
                                HomeRelationship.IHomeV iHomeV = getIView();
                                if (iHomeV != null) {
                                    iHomeV.dismissProgress();
                                }
                            }

                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                HomeRelationship.IHomeV iHomeV = getIView();
                                if (iHomeV != null) {
                                    iHomeV.dismissProgress();
                                    iHomeV.onStatusCheck(status);
                                }
                            }

                            @Override
                            public void onBizError(ErrorInfo errorInfo) {
                                HomeRelationship.IHomeV iHomeV = getIView();
                                if (iHomeV != null) {
                                    iHomeV.dismissProgress();
                                }
                            }
                        }
                ));
    }

    /**
     * Every contact that appears in a message event passes through here, and only accounts that
     * are not already friends are added.
     */
    private void requestToAddFriend(final String account) {
        //如果当前的账号已经是好友，则不请求添加好友
        if (!NIMClient.getService(FriendService.class).isMyFriend(account)) {
            // DIRECT_ADD adds the friend without a verification step. Each outcome is only logged.
            final VerifyType type = VerifyType.DIRECT_ADD;
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, type)).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.e("请求添加好友成功");
                }

                @Override
                public void onFailed(int i) {
                    Logger.e("请求添加好友失败");
                }

                @Override
                public void onException(Throwable throwable) {
                    Logger.e("请求添加好友异常");
                }
            });
        }
    }
}
