// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** 最近会话：会话的最后一条消息加未读数 */
public class RecentContact {
    private final IMMessage last;
    private final int unreadCount;

    /**
     * The SDK's RecentContact is an interface the SDK fills itself; this stub builds one from a
     * message and a count.
     */
    public RecentContact(IMMessage last, int unreadCount) {
        this.last = last;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return last.getSessionId();
    }

    public String getFromAccount() {
        return last.getFromAccount();
    }

    public SessionTypeEnum getSessionType() {
        return last.getSessionType();
    }

    /** 文本消息为内容，其它类型为简短标签 */
    public String getContent() {
        switch (last.getMsgType()) {
            case text:
                return last.getContent();
            case audio:
                return "[语音]";
            case custom:
                return "[患者信息]";
            case avchat:
                return "[音视频通话]";
            default:
                return "";
        }
    }

    public long getTime() {
        return last.getTime();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }
}
