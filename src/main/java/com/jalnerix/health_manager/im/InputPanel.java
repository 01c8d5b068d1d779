/*
 * Drives the chat screen's bottom input bar. It finds the text field and three buttons in the
 * given root view, and shows the send button only while the trimmed text is not empty. Button taps
 * are routed to the Container's ModuleProxy for sending, health guidance and video calls. collapse
 * hides the keyboard either at once or after the current event. onDestroy detaches every listener
 * and drops the container, so it should be the last call.
 */
package com.jalnerix.health_manager.im;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalnerix.health_manager.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 会话页底部输入栏：文字发送、健康指导入口、视频通话入口。
 */
public class InputPanel implements View.OnClickListener {

    private Container container;
    private EditText etInput;
    private View sendButton;
    private View guidanceButton;
    private View videoButton;

    // 输入框有文字时才显示发送按钮
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty; for example, "  " hides the button. Until the
            // first edit, the button keeps the visibility set in the layout.
            sendButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * The Runnable is kept as a field so that the same instance can be posted and later removed.
     */
    private final Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            hideSoftKeyboard();
        }
    };

    public InputPanel(Container container, View rootView) {
        this.container = container;
        etInput = (EditText) rootView.findViewById(R.id.et_input);
        sendButton = rootView.findViewById(R.id.tv_send);
        guidanceButton = rootView.findViewById(R.id.iv_guidance);
        videoButton = rootView.findViewById(R.id.iv_video);

        etInput.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(this);
        guidanceButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The panel is the listener for all three buttons, so the clicked view is matched by
        // identity.
        if (v == sendButton) {
            onTextMessageSend();
        } else if (v == guidanceButton) {
            container.proxy.toHealthGuidancesActivity();
        } else if (v == videoButton) {
            container.proxy.voiceCall();
        }
    }

    private void onTextMessageSend() {
        String text = etInput.getText().toString();
        // This check guards the send itself, because the button's visibility is the only other
        // guard.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The untrimmed text is sent, so leading and trailing spaces are kept.
        IMMessage msg = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The input is cleared only when the proxy accepts the message, so a refused send keeps
        // the text for another try.
        if (container.proxy.sendMessage(msg)) {
            etInput.setText("");
        }
    }

    /**
     * 收起键盘；immediately 为 false 时等当前事件处理完再收起。
     */
    public void collapse(boolean immediately) {
        // Any pending delayed hide is cancelled first, so repeated collapse calls leave at most
        // one hide queued.
        etInput.removeCallbacks(hideKeyboardRunnable);
        if (immediately) {
            hideSoftKeyboard();
        } else {
            // Posting to the field's message queue runs the hide after the current event has been
            // handled.
            etInput.post(hideKeyboardRunnable);
        }
    }

    public void onPause() {
        collapse(true);
    }

    public void onDestroy() {
        etInput.removeCallbacks(hideKeyboardRunnable);
        etInput.removeTextChangedListener(textWatcher);
        sendButton.setOnClickListener(null);
        guidanceButton.setOnClickListener(null);
        videoButton.setOnClickListener(null);
        container = null;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) etInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
        // Focus is cleared as well as the keyboard hidden.
        etInput.clearFocus();
    }
}
