/*
 * Contract for sign-in: the presenter logs in and requests verification codes, while the view
 * supplies a Context and receives Boolean results for both.
 */
package com.jalnerix.health_manager.relation;

import android.content.Context;

import com.jalnerix.health_manager.base.IDataView;
import com.jalnerix.health_manager.base.IProgressManager;

public class LoginRelationship {
    public interface ILoginV extends IDataView<Boolean>, IProgressManager{
        Context getContext();

        void getCode(boolean flag);
    }

    public interface ILoginP{
        void login(String userCode, String passWord);
        void getCode(String phoneNum);
    }
}
