/*
 * Lets the user edit one guidance section, chosen by the integer type from the launching intent,
 * in a text box, with a column of tappable suggestion texts for that type below it; tapping one
 * appends it to the box. Typing toggles the title bar's save text and back icon. Saving posts the
 * trimmed text with its type on the default EventBus and locks the editor. The isSaved flag is
 * shared by the suggestion taps, save and finish: once it is set, taps do nothing and leaving no
 * longer asks whether to save unsaved changes.
 */
package com.jalnerix.health_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.base.BaseActivity;
import com.jalnerix.health_manager.base.BasePresenter;
import com.jalnerix.health_manager.bean.HealthGuidance;
import com.jalnerix.health_manager.dialog.AlertDialog;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.jalnerix.health_manager.widget.DefaultTitleBar;
import com.gartania.frame.core.utils.DimenUtils;

import org.greenrobot.eventbus.EventBus;

public class HealthGuidanceItemEditActivity extends BaseActivity {

    /**
     * Put before each suggestion, both where it is shown and when it is appended to the editor.
     */
    private static final String TAB = "\t";
    /**
     * Blank line placed between existing editor text and an appended suggestion.
     */
    private static final String NEXT_LINE = "\n\n";

    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.ll_copywriter_container)
    LinearLayout llCopywriterContainer;

    private TextView tvSave;
    private ImageView ivBack;

    /**
     * Section index from the intent: 0 to 3 select a suggestion set, and it is -1 when the extra
     * is absent.
     */
    private int type;
    /**
     * Text passed in at launch; finish compares the edited text with it to decide whether to
     * prompt.
     */
    private String preContent;
    /**
     * Set by save and never reset here; it makes finish skip the prompt and makes suggestion taps
     * return early.
     */
    private boolean isSaved = false;

    /**
     * String resource ids of the suggestion texts, one array per type, filled in initData.
     */
    private int[] copyWrite1;
    private int[] copyWrite2;
    private int[] copyWrite3;
    private int[] copyWrite4;

    /**
     * initData reads the extras back under these same keys, so the two must stay in step.
     */
    public static void startHealthGuidanceItemEditActivity(Context context, int type, String content) {
        Intent intent = new Intent(context, HealthGuidanceItemEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("guidanceContent", content);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_guidance_item_edit);
        // Binding must come before initView, which writes into edtContent and
        // llCopywriterContainer.
        ButterKnife.bind(this);

        initData();
        // initView must run before initListener, because initTitleBar assigns tvSave and ivBack
        // and the listeners use them.
        initView();
        initListener();

    }

    private void initData() {

        type = getIntent().getIntExtra("type", -1);
        preContent = getIntent().getStringExtra("guidanceContent");

        copyWrite1 = new int[]{R.string.copyWrite1_1, R.string.copyWrite1_2, R.string.copyWrite1_3, R.string.copyWrite1_4};
        copyWrite2 = new int[]{R.string.copyWrite2_1};
        copyWrite3 = new int[]{R.string.copyWrite3_1};
        copyWrite4 = new int[]{R.string.copyWrite4_1, R.string.copyWrite4_2, R.string.copyWrite4_3, R.string.copyWrite4_4};
    }


    private void initListener() {
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the save text and swaps the back icon, and clearing the box
                // hides save again. This runs on every change, including text set by suggestion
                // taps.
                if (!TextUtils.isEmpty(s)) {
                    tvSave.setText("保存");
                    tvSave.setTextColor(Color.parseColor("#848AEC"));
                    tvSave.setVisibility(View.VISIBLE);

                    ivBack.setImageResource(R.drawable.delete);
                } else {
                    ivBack.setImageResource(R.drawable.arrow_right_black);
                    tvSave.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void save() {
        ivBack.setImageResource(R.drawable.arrow_right_black);
        tvSave.setVisibility(View.GONE);
        isSaved = true;
        // Disabling the box stops further edits once the text has been sent.
        edtContent.setEnabled(false);
        // The event carries the section type along with the trimmed text, and it goes to whatever
        // subscribes on the default bus.
        EventBus.getDefault().post(new HealthGuidance(type, edtContent.getText().toString().trim()));
        Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();

    }

    private void initView() {
        // The text is set before the TextWatcher exists, so loading it does not run the save and
        // back toggling.
        if (!TextUtils.isEmpty(preContent)) {
            edtContent.setText(preContent);
        }

        initTitleBar();
        initRuiCopyWriter();
    }


    private void initRuiCopyWriter() {
        // The empty default means a type outside 0 to 3 adds no suggestion rows.
        int[] contents = {};
        switch (type) {
            case 0:
                contents = copyWrite1;
                break;
            case 1:
                contents = copyWrite2;
                break;
            case 2:
                contents = copyWrite3;
                break;
            case 3:
                contents = copyWrite4;
                break;
        }
        int length = contents.length;


        for (int i = 0; i < contents.length; i++) {
            // Each suggestion gets its own inflated layout, and the view with id ll_container_item
            // from it is what goes into the list.
            View view = LayoutInflater.from(this).inflate(R.layout.xiaorui_copywriter, null);
            final TextView tvContent = view.findViewById(R.id.tv_content);
            final LinearLayout linearLayout = view.findViewById(R.id.ll_container_item);
            // The shown text is the resource string, trimmed and led by a tab.
            tvContent.setText(TAB + getString(contents[i]).trim());
            llCopywriterContainer.addView(linearLayout);

            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once saved, the editor is locked, so the suggestions add nothing more.
                    if (isSaved) {
                        return;
                    }
                    Editable previousContent = edtContent.getText();
                    // trim() also drops the leading tab added for display, and the next line puts
                    // a tab back.
                    String addedContent = tvContent.getText().toString().trim();
                    addedContent = (length > 1) ? TAB + addedContent.substring(1) : TAB + addedContent;
                    // For a type with one suggestion, editor text "A" and suggestion "B" give
                    // "A\n\n\tB", and an empty editor gets just "\tB".
                    String newContent = (!TextUtils.isEmpty(previousContent) ? previousContent + NEXT_LINE + addedContent : addedContent);
                    edtContent.setText(newContent);
                    // The cursor moves to the end so typing continues after the appended text.
                    edtContent.setSelection(edtContent.length());

                }
            });
        }
    }

    private void initTitleBar() {

        // The bar is painted white only when switching its icons to dark succeeded.
        if (StatusBarUtils.setStatusBarFontIconDark(this, true))
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);

        DefaultTitleBar defaultTitleBar = new DefaultTitleBar.Builder(this)
                .setTitle("健康指导")
                .setViewVisiable(R.id.underline, View.VISIBLE)
                .create();

        // These title bar views are looked up here rather than bound, so they are null until this
        // method runs.
        tvSave = defaultTitleBar.getView(R.id.right_text);
        ivBack = defaultTitleBar.getView(R.id.iv_back);

        //标题栏下划线加粗
        View underline = defaultTitleBar.getView(R.id.underline);
        ViewGroup.LayoutParams params = underline.getLayoutParams();
        // 3 dp converted to pixels for this screen's density.
        params.height = DimenUtils.dip2px(this, 3);
        underline.setLayoutParams(params);
    }

    @Override
    public void finish() {

        // After a save the text has already been posted, so leaving needs no prompt.
        if (isSaved) {
            super.finish();
            return;
        }

        // The text is trimmed before it is compared with preContent. For example, preContent "abc"
        // with edited text "abc " counts as unchanged and closes without asking, and an empty box
        // also closes without asking.
        String currentContent = edtContent.getText().toString().trim();

        /**
         * 内容已修改且未保存时提示
         */
        if (!TextUtils.isEmpty(currentContent) && !currentContent.equals(preContent)) {
            showConfirmDialog();
        } else {
            super.finish();
        }
    }

    private void showConfirmDialog() {

        // Asks whether to save: the cancel button leaves without saving, and the sure button saves
        // and keeps the screen open.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setText(R.id.tv_content, "编辑的内容还未保存" + "\n" + "是否保存？")
                .setText(R.id.btn_sure, "保存")
                .setContentView(R.layout.dialog_yes_no)
                .show();

        dialog.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass finish directly, because this class's finish would show
                // this dialog again.
                HealthGuidanceItemEditActivity.super.finish();
                dialog.dismiss();
            }
        });

        dialog.setOnClickListener(R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save sets isSaved, so the next back press finishes without prompting.
                save();
                dialog.dismiss();
            }
        });
    }

}
