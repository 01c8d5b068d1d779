/*
 * Contract for customer search: the presenter takes a keyword, and the view shows progress and
 * receives results of type T through IDataView.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IDataView;
import com.jalnerix.health_manager.base.IProgressManager;

public class CustomerSearchRelationship {
    public interface ICustomerSearchV<T> extends IDataView<T>, IProgressManager{

    }

    public interface ICustomerSearchP{
        void searchByKeyWords(String keyword);
    }
}
