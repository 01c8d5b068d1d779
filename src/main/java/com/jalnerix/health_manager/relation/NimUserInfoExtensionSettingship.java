/*
 * Contract for editing a NIM friend's extension map and alias; the view receives a result of type
 * T through IDataView.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IDataView;
import com.jalnerix.health_manager.base.IProgressManager;

import java.util.Map;

public class NimUserInfoExtensionSettingship {
    public interface INimUserInfoExtensionSettingV<T> extends IDataView<T>, IProgressManager{

    }

    public interface INimUserInfoExtensionSettingP{
        void saveExtensionData(String account, Map<String, Object> map);

        void saveAliasData(String account, String alias);
    }
}
