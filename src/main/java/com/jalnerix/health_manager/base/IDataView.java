/*
 * Callback contract for a view receiving one loaded value of type T.
 */
package com.jalnerix.health_manager.base;

public interface IDataView<T> {
    void onData(T t);
}
