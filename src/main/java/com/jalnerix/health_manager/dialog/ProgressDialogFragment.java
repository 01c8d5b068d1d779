/*
 * A dialog fragment that shows a loading layout with a message text set once, when its view is
 * created.
 */
package com.jalnerix.health_manager.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerix.health_manager.R;

public class ProgressDialogFragment extends DialogFragment {
    private String message;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.app_progress_dialog,
                container, false);
        TextView tvMsg = view.findViewById(R.id.tv_message);
        // A null or empty message falls back to the default loading text; calling setMessage after
        // this point does not change the shown text.
        tvMsg.setText(TextUtils.isEmpty(message) ? "正在加载中..." : message);
        return view;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
