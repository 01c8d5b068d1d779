/*
 * Builds the customer list from the IM SDK's local friend data and keeps it current.
 * queryCustomers resolves each friend account to its user info, sorts the result and pushes it to
 * the view. observeCustomers registers a friend-change observer that reruns queryCustomers on
 * every change. unObserveCustomers removes that observer, so the two calls must be paired.
 */
package com.jalnerix.health_manager.presenter;

import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.relation.CustomerRelationship;
import com.jalnerix.health_manager.util.CommonUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Desc: 用户Presenter
 */
public class CustomerPresenter extends BaseProgressPresenter<CustomerRelationship.ICustomerV>
        implements CustomerRelationship.ICustomerP {
    /**
     * Runs synchronously against the SDK's local cache. The account list drives the user-info
     * lookup, and the view receives either the sorted list or null.
     */
    @Override
    public void queryCustomers() {
        CustomerRelationship.ICustomerV iCustomerV = getIView();
        List<String> friends = NIMClient.getService(FriendService.class).getFriendAccounts();
        List<NimUserInfo> nimUserInfoList = NIMClient.getService(UserService.class).getUserInfoList(friends);
        if (nimUserInfoList != null) {
            // Orders the entries by the String that CommonUtil.getFirstLetter returns, using
            // String.compareTo, so "A" sorts before "B". Collections.sort is stable, so entries
            // with equal letters keep the order the SDK returned.
            Collections.sort(nimUserInfoList, new Comparator<NimUserInfo>() {
                @Override
                public int compare(NimUserInfo o1, NimUserInfo o2) {
                    return CommonUtil.getFirstLetter(o1).compareTo(CommonUtil.getFirstLetter(o2));
                }
            });
            if (iCustomerV != null) {
                iCustomerV.updateCustomers(nimUserInfoList);
            }
        } else {
            // A null list from the SDK is passed on as null, so the view has to handle both null
            // and an empty list.
            if (iCustomerV != null) {
                iCustomerV.updateCustomers(null);
            }
        }

    }

    @Override
    public void observeCustomers() {
        // The true flag registers the observer and the false flag removes it. Both calls use the
        // same field instance, which is what lets the removal match the registration.
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, true);
    }

    @Override
    public void unObserveCustomers() {
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, false);
    }

    /**
     * Any friend change, whether an add, a delete or an update, triggers a full reload rather than
     * a patch to the existing list.
     */
    private Observer<FriendChangedNotify> friendChangedNotifyObserver = new Observer<FriendChangedNotify>() {
        @Override
        public void onEvent(FriendChangedNotify friendChangedNotify) {
            queryCustomers();
        }
    };

}
