/*
 * Dialog with a caller-chosen layout and no title bar, created only through Builder. The Builder
 * records the layout id, the window gravity and texts keyed by view id. show builds the dialog,
 * hands the layout to DialogViewHelper, applies the texts and gravity, then displays it. Click
 * listeners can be added only on the returned dialog, because mViewHelper is set inside show.
 */
package com.jalnerix.health_manager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * 自定义布局的对话框，通过 Builder 设置布局、位置和文字。
 */
public class AlertDialog extends Dialog {

    private DialogViewHelper mViewHelper;

    /**
     * The constructor is private so instances come only from Builder.show, which also sets
     * mViewHelper.
     */
    private AlertDialog(Context context) {
        super(context);
        // The no-title feature must be requested before content is set, and show sets the content
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 设置点击事件，id 不在布局中时抛出 NullPointerException
     */
    public void setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        mViewHelper.setOnClickListener(viewId, onClickListener);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutId;
        private int mGravity = Gravity.CENTER;
        // 文字先存起来，show 时再设置，所以可以在 setContentView 之前调用
        private final SparseArray<String> mTexts = new SparseArray<>();

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setContentView(int layoutId) {
            this.mLayoutId = layoutId;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.mGravity = gravity;
            return this;
        }

        public Builder setText(int viewId, String text) {
            // Putting the same id twice keeps only the last text.
            mTexts.put(viewId, text);
            return this;
        }

        public AlertDialog show() {
            // Each show call creates a new dialog, so one Builder can show several.
            AlertDialog dialog = new AlertDialog(mContext);
            dialog.mViewHelper = new DialogViewHelper(mContext, mLayoutId);
            dialog.setContentView(dialog.mViewHelper.getContentView());
            for (int i = 0; i < mTexts.size(); i++) {
                dialog.mViewHelper.setText(mTexts.keyAt(i), mTexts.valueAt(i));
            }
            Window window = dialog.getWindow();
            if (window != null) {
                // The gravity places the whole dialog window; for example, Gravity.BOTTOM puts it
                // at the lower edge of the screen.
                window.setGravity(mGravity);
            }
            dialog.show();
            return dialog;
        }
    }
}
