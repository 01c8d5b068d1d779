// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.List;

public interface EventSubscribeService {
    /** 结果为订阅失败的账号 */
    InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request);
}
