/*
 * A chat row for an outgoing text message that inflates its layout into itself. Through
 * IMessageManager, callers set the send state and react to a tap on the failure icon. setStatus
 * shows the progress view only while sending and the failure icon only on failure; any other
 * status hides both. A watcher on tv_whether switches the row between the plain text and the
 * ll_custom block.
 */
package com.jalnerix.health_manager.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.im.IMessageManager;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 自己发出的文字消息行，也用于自己发出的患者信息自定义消息。
 */
public class MessageTextMy extends FrameLayout implements IMessageManager {

    private final View mSending;
    private final View mFail;
    private OnFailClickListener mFailClickListener;

    public MessageTextMy(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.app_layout_message_text_my, this, true);
        mSending = findViewById(R.id.pb_sending);
        mFail = findViewById(R.id.iv_fail);
        // The listener is read at tap time, so it can be set or replaced after construction, and a
        // tap with none set does nothing.
        mFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFailClickListener != null) {
                    mFailClickListener.onFailClick();
                }
            }
        });

        // 自定义消息会填 tv_whether，这时显示信息卡片并隐藏文字
        final TextView tvContent = (TextView) findViewById(R.id.tv_content);
        final View customBlock = findViewById(R.id.ll_custom);
        ((TextView) findViewById(R.id.tv_whether)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean custom = !TextUtils.isEmpty(s);
                customBlock.setVisibility(custom ? VISIBLE : GONE);
                tvContent.setVisibility(custom ? GONE : VISIBLE);
            }
        });
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        // Both views are set on every call, so a later status such as success hides whatever an
        // earlier sending or fail status showed.
        mSending.setVisibility(status == MsgStatusEnum.sending ? VISIBLE : GONE);
        mFail.setVisibility(status == MsgStatusEnum.fail ? VISIBLE : GONE);
    }

    @Override
    public void setOnFailClickListener(OnFailClickListener listener) {
        mFailClickListener = listener;
    }
}
