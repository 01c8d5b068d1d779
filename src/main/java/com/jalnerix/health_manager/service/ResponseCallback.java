/*
 * Receives one request's outcome: onSuccess gets the typed body, while onError and onBizError each
 * get an ErrorInfo, so callers can handle the two failure kinds separately.
 */
package com.jalnerix.health_manager.service;

import com.jalnerix.health_manager.relation.LoginRelationship;

public interface ResponseCallback<T extends ResponseBody> {
    void onSuccess(T responseBody);

    void onError(ErrorInfo errorInfo);

    void onBizError(ErrorInfo errorInfo);

    /**
     * Fixes the body type to ResponseBody and adds LoginRelationship.ILoginV's methods to the same
     * listener.
     */
    interface LoginResponseCallback extends ResponseCallback<ResponseBody>, LoginRelationship.ILoginV {
    }
}
