/*
 * Robolectric tests for the single-item guidance editor: its suggestions, appending a suggestion
 * to the text, saving, and the prompt shown when leaving with unsaved changes. One test reaches
 * the editor through the chat screen and a history guidance, so the saved text must flow back to
 * the content row. The other tests start the editor directly through
 * startHealthGuidanceItemEditActivity with an item type and initial text. row returns null when
 * nothing matches, and the wait loops treat that null as "not loaded yet".
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HealthGuidanceItemEditActivityTest {

    /**
     * This scans the attached rows and returns the first one whose view shows exactly the given
     * text.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static HealthGuidanceItemEditActivity editor(int type, String content) throws Exception {
        // The editor is started from the application context. The captured intent then goes
        // through AppFlow.start to get a live activity.
        HealthGuidanceItemEditActivity.startHealthGuidanceItemEditActivity(AppFlow.app(), type, content);
        return (HealthGuidanceItemEditActivity) AppFlow.start(shadowOf(AppFlow.app()).getNextStartedActivity()).get();
    }

    private static LinearLayout suggestions(Activity editor) {
        return editor.findViewById(R.id.ll_copywriter_container);
    }

    private static EditText input(Activity editor) {
        return editor.findViewById(R.id.edt_content);
    }

    @Test
    public void suggestionIsAppendedAndSavedTextGoesBackToTheGuidance() throws Exception {
        // 聊天 → 健康指导 → 历史指导 → 编辑营养指导
        Activity record = AppFlow.openPatient("张叔");
        record.findViewById(R.id.btn_sendmessage).performClick();
        Activity chat = AppFlow.next(record, ImActivity.class);
        chat.findViewById(R.id.iv_guidance).performClick();
        Activity list = AppFlow.next(chat, HealthGuidancesActivity.class);
        RecyclerView guidances = list.findViewById(R.id.rc_guidances);
        // The history row is matched by its formatted time, so the test does not depend on list
        // order.
        String first = TimeUtil.stampToDate(1760000000000L);
        AppFlow.await(() -> row(guidances, R.id.tv_time, first) != null);
        row(guidances, R.id.tv_time, first).performClick();
        Activity content = AppFlow.next(list, HealthGuidanceContentActivity.class);
        RecyclerView items = content.findViewById(R.id.rc_content);
        AppFlow.await(() -> items.getChildCount() == 6);
        items.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        // This confirms the history warning dialog that appears before the editor opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        HealthGuidanceItemEditActivity editor = AppFlow.next(content, HealthGuidanceItemEditActivity.class);

        assertEquals("少盐少油，每日盐不超过5克", input(editor).getText().toString());
        TextView save = editor.findViewById(R.id.right_text);
        // Save stays hidden until the text differs from what was loaded.
        assertFalse(save.isShown());
        // The nutrition item, type 0, offers four suggestions.
        assertEquals(4, suggestions(editor).getChildCount());
        suggestions(editor).getChildAt(0).findViewById(R.id.tv_content).performClick();
        // A tapped suggestion is appended after a blank line and starts with a tab.
        String expected = "少盐少油，每日盐不超过5克\n\n\t食物多样，谷类为主，每天摄入谷薯类食物250～400克，粗细搭配。";
        assertEquals(expected, input(editor).getText().toString());
        assertTrue(save.isShown());
        assertEquals("保存", save.getText().toString());

        save.performClick();
        // Saving locks the input, hides the save button again and shows a toast.
        assertFalse(input(editor).isEnabled());
        assertFalse(save.isShown());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        editor.finish();
        AppFlow.await(() -> expected.equals(text(items.getChildAt(0), R.id.tv_content)));
    }

    @Test
    public void singleEntrySuggestionStaysWholeAndOtherTypesHaveNone() throws Exception {
        HealthGuidanceItemEditActivity smoking = editor(1, null);
        assertEquals(1, suggestions(smoking).getChildCount());
        suggestions(smoking).getChildAt(0).findViewById(R.id.tv_content).performClick();
        // With no initial text, the suggestion becomes the whole content. It keeps its leading tab
        // and gets no blank-line separator.
        assertEquals("\t吸烟有害健康，建议尽早戒烟，避免接触二手烟；戒烟困难时可到戒烟门诊寻求帮助。", input(smoking).getText().toString());

        // Type 5 has no suggestions.
        assertEquals(0, suggestions(editor(5, "按时服药")).getChildCount());
    }

    @Test
    public void leavingWithUnsavedChangedTextAsksToSaveOrDiscard() throws Exception {
        HealthGuidanceItemEditActivity unchanged = editor(5, "按时服药");
        // When the text is unchanged, going back leaves at once without a dialog.
        unchanged.findViewById(R.id.iv_back).performClick();
        assertTrue(unchanged.isFinishing());

        HealthGuidanceItemEditActivity discarded = editor(5, "按时服药");
        input(discarded).setText("按时服药，每日两次");
        discarded.findViewById(R.id.iv_back).performClick();
        assertFalse(discarded.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("编辑的内容还未保存\n是否保存？", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        // Cancel discards the edit and finishes the screen.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(discarded.isFinishing());

        HealthGuidanceItemEditActivity saved = editor(5, "按时服药");
        input(saved).setText("按时服药，每日两次");
        saved.findViewById(R.id.iv_back).performClick();
        // Confirm saves instead of leaving, so the screen stays open with the input locked. The
        // next back press then finishes because nothing is left unsaved.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertFalse(saved.isFinishing());
        assertFalse(input(saved).isEnabled());
        saved.findViewById(R.id.iv_back).performClick();
        assertTrue(saved.isFinishing());
    }
}
