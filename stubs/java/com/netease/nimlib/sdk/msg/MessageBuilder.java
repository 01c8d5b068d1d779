// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimStubCloud;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {
    /** 只作查询锚点用的空消息 */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new NimStubCloud.Msg(sessionId, sessionType, NimStubCloud.account(), MsgDirectionEnum.Out,
                time, MsgTypeEnum.undef, null, null);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new NimStubCloud.Msg(sessionId, sessionType, NimStubCloud.account(), MsgDirectionEnum.Out,
                System.currentTimeMillis(), MsgTypeEnum.text, text, null);
    }
}
