package com.jalnerix.health_manager.im;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 会话页提供给输入面板的操作。
 */
public interface ModuleProxy {

    // 发送消息，返回是否已交给发送流程
    boolean sendMessage(IMMessage msg);

    // 打开健康指导列表
    void toHealthGuidancesActivity();

    // 发起视频通话
    void voiceCall();
}
