/*
 * Contract for a message row that shows its delivery status and reports taps on a failed send
 * through a single callback.
 */
package com.jalnerix.health_manager.im;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 自己发出的消息行：显示发送状态，失败时可点击重发。
 */
public interface IMessageManager {

    void setStatus(MsgStatusEnum status);

    void setOnFailClickListener(OnFailClickListener listener);

    interface OnFailClickListener {
        void onFailClick();
    }
}
