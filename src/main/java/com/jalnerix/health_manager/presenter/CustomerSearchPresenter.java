/*
 * Filters the user's IM friends by a keyword for the customer search screen. A friend stays in the
 * result if the keyword appears in their name or in their alias. A friend also stays if the
 * keyword equals the first pinyin letter of the name or the alias, ignoring case. The filtered
 * list is handed to the view once per call.
 */
package com.jalnerix.health_manager.presenter;

import android.text.TextUtils;

import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.relation.CustomerSearchRelationship;
import com.jalnerix.health_manager.util.PinYinUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class CustomerSearchPresenter extends BaseProgressPresenter<CustomerSearchRelationship.ICustomerSearchV>
        implements CustomerSearchRelationship.ICustomerSearchP {
    @Override
    public void searchByKeyWords(String keyWord) {
        CustomerSearchRelationship.ICustomerSearchV iCustomerSearchV = getIView();
        List<String> friends = NIMClient.getService(FriendService.class).getFriendAccounts();
        List<NimUserInfo> customers = NIMClient.getService(UserService.class).getUserInfoList(friends);
        if (customers != null) {
            // Entries are removed in place while walking the list. The i-- step makes the element
            // that slides into slot i get checked next. For example, with [A,B,C], removing A at
            // i=0 moves B to index 0, and i-- brings the loop back to 0 so B is not skipped.
            for (int i = 0; i < customers.size(); i++) {
                NimUserInfo nimUserInfo = customers.get(i);
                boolean isMemo = false;
                // The alias is the memo the user set for this friend. An empty or null alias skips
                // the alias checks.
                String memo = NIMClient.getService(FriendService.class)
                        .getFriendByAccount(nimUserInfo.getAccount()).getAlias();
                if (!TextUtils.isEmpty(memo)) {
                    // The contains test is case-sensitive, but the first-letter test ignores case.
                    // So keyword "z" matches an alias whose pinyin starts with "Z" even when the
                    // alias text does not contain "z".
                    String first = PinYinUtils.getPinYin(memo).substring(0, 1);
                    if (memo.contains(keyWord) || first.equalsIgnoreCase(keyWord)) {
                        isMemo = true;
                    }
                }
                // substring(0, 1) needs a non-empty pinyin string, so the name must be non-empty.
                String first = PinYinUtils.getPinYin(nimUserInfo.getName()).substring(0, 1);
                if (!nimUserInfo.getName().contains(keyWord) && !isMemo && !first.equalsIgnoreCase(keyWord)) {
                    customers.remove(i);
                    i--;
                }
            }
            // An empty list, when nothing matches, clears what the view showed before.
            if (iCustomerSearchV != null) {
                iCustomerSearchV.onData(customers);
            }
        } else {
            if (iCustomerSearchV != null) {
                iCustomerSearchV.onData(null);
            }
        }
    }
}
