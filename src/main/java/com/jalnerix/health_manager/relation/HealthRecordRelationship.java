/*
 * Contract for a health-record screen: the presenter loads person info by account, and the view
 * shows it as QureyPersonResult together with the NIM user info.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IProgressManager;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class HealthRecordRelationship {

    public interface IHealthRecordV extends IProgressManager{
        void showPersonInfo(QureyPersonResult data);

        void setIMUserInfo(NimUserInfo userInfo);
    }

    public interface IHealthRecordP{
        void getPersonInfo(String account);
    }
}
