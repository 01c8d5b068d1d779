/*
 * Contract for a customer list: the presenter queries and observes customers, and pushes each
 * result of the view's chosen type T through updateCustomers.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IProgressManager;

public class CustomerRelationship {
    public interface ICustomerV<T> extends IProgressManager{
        void updateCustomers(T friends);
    }


    public interface ICustomerP {
        void queryCustomers();

        void observeCustomers();

        void unObserveCustomers();
    }
}
