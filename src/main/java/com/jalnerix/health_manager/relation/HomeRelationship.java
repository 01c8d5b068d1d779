/*
 * Contract for the home screen's recent NIM conversations: the presenter queries them, observes or
 * stops observing changes, and checks online status. The view exposes its current list, refreshes
 * it and receives an int status through onStatusCheck.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IDataView;
import com.jalnerix.health_manager.base.IProgressManager;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class HomeRelationship {
    public interface IHomeV extends IDataView<List<RecentContact>>, IProgressManager{
        List<RecentContact> getRecentContacts();

        void updateRecentContacts();

        void onStatusCheck(int statusCheck);
    }

    public interface IHomeP{
        void queryRecentContacts();

        void checkOnlineStatus(int statusCheck);

        void observeRecentContact();

        void unObserveRecentContact();
    }
}
