/*
 * Callback contract for a view receiving one page of items plus a hasMore flag.
 */
package com.jalnerix.health_manager.base;

import java.util.List;

public interface IPageView<T> {
    void onPageList(List<T> list, boolean hasMore);
}
