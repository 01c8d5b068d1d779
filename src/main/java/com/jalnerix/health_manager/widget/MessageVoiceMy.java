/*
 * An outgoing voice message row that inflates its layout into itself and, through IMessageManager,
 * shows a progress view while the message is sending and a failure icon when sending failed,
 * hiding both for any other status. A tap on the failure icon goes to the listener set at that
 * moment and is ignored if none is set.
 */
package com.jalnerix.health_manager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.im.IMessageManager;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 自己发出的语音消息行。
 */
public class MessageVoiceMy extends FrameLayout implements IMessageManager {

    private final View mSending;
    private final View mFail;
    private OnFailClickListener mFailClickListener;

    public MessageVoiceMy(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.app_layout_message_voice_my, this, true);
        mSending = findViewById(R.id.pb_sending);
        mFail = findViewById(R.id.iv_fail);
        mFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFailClickListener != null) {
                    mFailClickListener.onFailClick();
                }
            }
        });
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        // Each call sets both views, so status updates can arrive in any order without leaving a
        // stale indicator.
        mSending.setVisibility(status == MsgStatusEnum.sending ? VISIBLE : GONE);
        mFail.setVisibility(status == MsgStatusEnum.fail ? VISIBLE : GONE);
    }

    @Override
    public void setOnFailClickListener(OnFailClickListener listener) {
        mFailClickListener = listener;
    }
}
