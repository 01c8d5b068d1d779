/*
 * Contract for the profile screen: the view receives a UserDetail and shows network and business
 * errors through ShowErrorMessage, which it extends.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IDataView;
import com.jalnerix.health_manager.base.IProgressManager;
import com.jalnerix.health_manager.service.ErrorInfo;
import com.jalnerix.health_manager.service.bean.res.UserDetail;

public class MineRelationship {
    public interface IMineV extends IDataView<UserDetail>, IProgressManager, ShowErrorMessage {
    }

    public interface IMineP {
        void getUserDetail();
    }

    /**
     * A separate interface, so presenters can report errors through this side of the view alone.
     */
    public interface ShowErrorMessage {
        void onError(ErrorInfo errorInfo);

        void onBizError(ErrorInfo errorInfo);
    }
}
