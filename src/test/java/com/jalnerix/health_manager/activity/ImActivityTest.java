/*
 * Drives the chat screen end to end under Robolectric. Each test signs in and has NimStubCloud
 * deliver patient messages, then opens that patient's conversation row on the home tab and
 * inspects the RecyclerView rows of the chat activity that starts. openChat stores the activity
 * controller and the message list in fields that every other helper reads, so it must run first in
 * each test. Row helpers scroll a position into view before reading it. history reads the IM
 * message store directly, so tests can compare what went out with what the screen shows.
 */
package com.jalnerix.health_manager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.fragment.HomeFragment;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStubCloud;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImActivityTest {

    /**
     * Controller of the chat activity started by openChat; tests keep it so they can drive the
     * lifecycle down to destroy.
     */
    private ActivityController<Activity> chat;
    /**
     * Message list of the open chat; null until openChat has run, so every row helper depends on
     * that call.
     */
    private RecyclerView list;

    /** 登录后患者先一口气发来 burst 里的消息，再在工作台点开该患者的会话行 */
    private ImActivity openChat(String account, String... burst) throws Exception {
        // Tab 0 is where the fragment tagged "home" lives; the wait below looks it up by that tag.
        FragmentActivity main = AppFlow.signInToTab(0);
        // Messages are delivered before the recent-contact list is awaited, so the account's
        // conversation row already exists when it is searched for.
        for (String text : burst) {
            NimStubCloud.receive(account, text);
        }
        // A one-element array lets the lambda publish the fragment it found, because a lambda may
        // only capture effectively final locals.
        HomeFragment[] home = new HomeFragment[1];
        AppFlow.await(() -> (home[0] = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home")) != null
                && home[0].getRecentContacts() != null && !home[0].getRecentContacts().isEmpty());
        List<RecentContact> recents = home[0].getRecentContacts();
        int row = 0;
        // Linear search for the account; if it never appears, get throws IndexOutOfBoundsException
        // and the test fails. It assumes that child index in ll_conversation matches position in
        // getRecentContacts.
        while (!recents.get(row).getContactId().equals(account)) {
            row++;
        }
        ((ViewGroup) home[0].getView().findViewById(R.id.ll_conversation)).getChildAt(row).performClick();
        Intent[] intent = new Intent[1];
        // Robolectric records the started intent instead of launching it, so the test captures it
        // and starts the chat activity itself.
        AppFlow.await(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null);
        chat = AppFlow.start(intent[0]);
        // Robolectric 的窗口不算可见（mAppVisible 为 false），动画会被停掉；像真机一样让它可见
        chat.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Looked up only after the activity is created; every helper below reads this field.
        list = chat.get().findViewById(R.id.recycle_messages);
        // Waits until the first page has loaded. The 200 ms idle then lets layout and the scroll
        // to the end settle, so lastVisible is stable.
        AppFlow.await(() -> count() > 0);
        AppFlow.idleFor(200);
        return (ImActivity) chat.get();
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    private int lastVisible() {
        return ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so the
     * row is scrolled in and the looper idled first. Without this, off-screen positions would
     * throw a NullPointerException.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        AppFlow.idleFor(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int visibility(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    /** 头像中心的颜色（占位图都是纯色） */
    private int headColor(int position) {
        Bitmap b = ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.iv_head)).getDrawable()).getBitmap();
        // The mask drops alpha, so only RGB is compared; for example 0xFF6FB7E8 & 0xFFFFFF gives
        // 0x6FB7E8.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    private boolean playing(int position) {
        // The animation only keeps running because openChat marks the window visible.
        return ((AnimationDrawable) ((ImageView) row(position).findViewById(R.id.iv_anim_voice)).getDrawable()).isRunning();
    }

    private void tapVoice(int position) {
        row(position).findViewById(R.id.iv_voice).performClick();
        // 500 ms lets the player start or stop and the row's animation follow before the caller
        // asserts.
        AppFlow.idleFor(500);
    }

    /** 滑到最上面，加载更早的一页 */
    private void loadOlder() {
        // The first page holds 20 rows, so waiting for more than 20 confirms that the older page
        // has been merged in at the top.
        list.smoothScrollToPosition(0);
        AppFlow.idleFor(3000);
        AppFlow.await(() -> count() > 20);
    }

    private void send(ImActivity im, String text) {
        ((EditText) im.findViewById(R.id.et_input)).setText(text);
        // 有字才出现发送按钮
        assertEquals(View.VISIBLE, im.findViewById(R.id.tv_send).getVisibility());
        // The 200 ms idle covers the send callback that updates the row's progress and failure
        // icons.
        im.findViewById(R.id.tv_send).performClick();
        AppFlow.idleFor(200);
    }

    /** IM 云端记录里该会话的消息 */
    @SuppressWarnings("unchecked")
    private List<IMMessage> history(String account) {
        // A generic array receives the asynchronous result, since Java cannot create a
        // List<IMMessage>[] directly.
        List<IMMessage>[] out = new List[1];
        // The anchor is an empty message dated one second in the future, so a query in the old
        // direction returns everything up to now, including messages just sent. Tests read the
        // last element as the newest, which relies on the final true giving ascending order.
        NIMClient.getService(MsgService.class).queryMessageListEx(
                MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, System.currentTimeMillis() + 1000),
                QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                out[0] = result;
            }
        });
        // If the callback delivers a null result, this wait does not end on its own.
        AppFlow.await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Paging check with 30 burst messages: the first page is the newest 20, so row 19 shows burst
     * message 29. After loading older messages, the count is 32: the remaining 10 burst messages
     * plus 2 earlier ones sit on top. Burst message i then lands at position i + 2, for example 0
     * at 2 and 10 at 12.
     */
    @Test
    public void chatShowsTheNewestPageAtTheEndAndOlderPagesOnTop() throws Exception {
        // 30 条几乎同一毫秒到达，翻页时一条也不能少
        ImActivity im = openChat("P2004", IntStream.range(0, 30).mapToObj(i -> "第" + i + "条").toArray(String[]::new));
        assertEquals("阿磊", ((TextView) im.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(20, count());
        assertEquals(19, lastVisible());
        assertEquals("第29条", text(19, R.id.tv_content));
        loadOlder();
        assertEquals(32, count());
        assertEquals("我想戒烟", text(0, R.id.tv_content));
        assertEquals("第0条", text(2, R.id.tv_content));
        assertEquals("第10条", text(12, R.id.tv_content));
    }

    @Test
    public void aSenderWithNeitherFriendshipNorProfileIsChattedWithUnderTheAccount() throws Exception {
        // This account has neither a friend record nor a profile, so the title falls back to the
        // raw account. Sending still works and appends the row at count() - 1.
        ImActivity im = openChat("P9999", "医生您好");
        assertEquals("P9999", ((TextView) im.findViewById(R.id.tv_title)).getText().toString());
        send(im, "请讲");
        assertEquals("请讲", text(count() - 1, R.id.tv_content));
    }

    @Test
    public void titleFallsBackToTheNameWithoutARemark() throws Exception {
        assertEquals("李秀兰", ((TextView) openChat("P2002").findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void rowsShowTimeLabelsPersonInfoCallRecordsAndAvatars() throws Exception {
        // Rows 0 to 11 come from the older page, so it is loaded before any row is read.
        openChat("P2001");
        loadOlder();
        // 第一条显示带日期的时间；间隔不足两分钟的不显示，满两分钟的显示
        assertTrue(text(0, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, visibility(0, R.id.tv_time));
        assertEquals(View.GONE, visibility(1, R.id.tv_time));
        assertEquals(View.VISIBLE, visibility(6, R.id.tv_time));

        // The person-info row fills its details after binding, so the test waits for the text
        // before comparing fields.
        AppFlow.await(() -> text(2, R.id.tv_person_info).length() > 0);
        assertEquals("张建国   男   58岁", text(2, R.id.tv_person_info));
        assertEquals("是否进行过健康管理：是", text(2, R.id.tv_whether));
        assertEquals("病情描述：最近经常头晕", text(2, R.id.tv_desc));
        Spanned problems = (Spanned) ((TextView) row(2).findViewById(R.id.tv_problems)).getText();
        assertEquals("健康问题：高血压;失眠", problems.toString());
        // There are two coloured spans; the second covers exactly the text after the ";"
        // separator.
        ForegroundColorSpan[] spans = problems.getSpans(0, problems.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0xFFFF0099, spans[1].getForegroundColor());
        assertEquals("失眠", problems.subSequence(problems.getSpanStart(spans[1]), problems.getSpanEnd(spans[1])).toString());

        // Call records show their duration or their outcome in the normal content view, one record
        // per row from 6 to 11.
        assertEquals("通话时长 02:05", text(6, R.id.tv_content));
        assertEquals("已取消", text(9, R.id.tv_content));
        assertEquals("对方已拒绝", text(10, R.id.tv_content));
        assertEquals("未接听", text(11, R.id.tv_content));

        // 患者按关系类型 1，医生的用户信息里没有头像地址，用默认头像
        AppFlow.await(() -> headColor(0) == 0x6FB7E8);
        assertEquals(0xB8B4E6, headColor(1));
    }

    @Test
    public void sentTextAppearsAtTheEndAndGoesOutWithTheRecipient() throws Exception {
        // After the first page of 20, the sent text becomes index 20, giving 21 rows, and the list
        // scrolls so it is the last visible row.
        ImActivity im = openChat("P2001");
        send(im, "记得复查");
        assertEquals(21, count());
        assertEquals(20, lastVisible());
        assertEquals("记得复查", text(20, R.id.tv_content));
        // Both icons being hidden means the send callback reported success.
        assertEquals(View.GONE, visibility(20, R.id.pb_sending));
        assertEquals(View.GONE, visibility(20, R.id.iv_fail));
        assertEquals("", ((EditText) im.findViewById(R.id.et_input)).getText().toString());
        List<IMMessage> sent = history("P2001");
        IMMessage last = sent.get(sent.size() - 1);
        assertEquals("记得复查", last.getContent());
        // Every outgoing message carries the recipient's display name and account in its remote
        // extension.
        assertEquals("张建国", last.getRemoteExtension().get("toName"));
        assertEquals("P2001", last.getRemoteExtension().get("toNimId"));
    }

    @Test
    public void failedMessageIsResentOnTap() throws Exception {
        ImActivity im = openChat("P2001");
        // With the network off the send fails. The IM history stays at 25 messages, so the failed
        // message is not counted, while row 20 shows the failure icon.
        NimStubCloud.setNetworkAvailable(false);
        send(im, "记得复查");
        assertEquals(View.VISIBLE, visibility(20, R.id.iv_fail));
        assertEquals(25, history("P2001").size());
        NimStubCloud.setNetworkAvailable(true);
        // Tapping the failure icon resends the same message. Once the icon hides, the message is
        // the 26th entry, at index 25.
        row(20).findViewById(R.id.iv_fail).performClick();
        AppFlow.await(() -> visibility(20, R.id.iv_fail) == View.GONE);
        assertEquals("记得复查", history("P2001").get(25).getContent());
    }

    @Test
    public void patientMessageOfThisChatIsAppendedAndOthersAreNot() throws Exception {
        openChat("P2001");
        // A message from another account must not touch this chat; only the P2001 message is
        // appended, so the count goes from 20 to 21.
        NimStubCloud.receive("P2004", "我想戒烟");
        NimStubCloud.receive("P2001", "血压正常了");
        AppFlow.idleFor(200);
        assertEquals(21, count());
        assertEquals(20, lastVisible());
        assertEquals("血压正常了", text(20, R.id.tv_content));
        // 今天的消息只显示时分
        assertTrue(text(20, R.id.tv_time).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void voiceRowsPlayOneAtATimeUntilDone() throws Exception {
        openChat("P2001");
        // Registers each audio attachment's path and duration with ShadowMediaPlayer. Without this
        // the player has no media info for that path and playback never completes.
        for (IMMessage m : history("P2001")) {
            if (m.getMsgType() == MsgTypeEnum.audio) {
                AudioAttachment a = (AudioAttachment) m.getAttachment();
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()),
                        new ShadowMediaPlayer.MediaInfo((int) a.getDuration(), 0));
            }
        }
        loadOlder();
        // A tap starts row 3 and a second tap stops it. Starting row 14 while row 3 plays stops
        // row 3, so only one plays at a time.
        tapVoice(3);
        assertTrue(playing(3));
        tapVoice(3);
        assertFalse(playing(3));
        tapVoice(3);
        tapVoice(14);
        assertTrue(playing(14));
        assertFalse(playing(3));
        // 12 s of idle time lets row 14's clip run to completion, which stops its animation.
        AppFlow.idleFor(12000);
        assertFalse(playing(14));
        // 行换绑到另一条语音后重新测量，宽度跟着那条的时长
        View item = row(14);
        // Rebinding the holder to position 3 sets the voice view's width from that message's
        // duration. Measuring afterwards checks that the measured width follows the new layout
        // width.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(item), 3);
        item.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        View voice = item.findViewById(R.id.iv_voice);
        assertEquals(voice.getLayoutParams().width, voice.getMeasuredWidth());
    }

    @Test
    public void buttonsOpenTheArchiveTheGuidancesAndPlaceAVideoCall() throws Exception {
        ImActivity im = openChat("P2001");
        // The open chat registers its account as the one being chatted with; destroying the
        // activity must reset it to MSG_CHATTING_ACCOUNT_NONE.
        assertEquals("P2001", NimStubCloud.getChattingAccount());
        ((ViewGroup) im.findViewById(R.id.fl_menu)).getChildAt(0).performClick();
        assertEquals("P2001", AppFlow.next(im, HealthRecordActivity.class).getIntent().getStringExtra("personCode"));
        im.findViewById(R.id.iv_guidance).performClick();
        HealthGuidancesActivity guidances = AppFlow.next(im, HealthGuidancesActivity.class);
        assertEquals("P2001", ((NimUserInfo) guidances.getIntent().getSerializableExtra("nimUserInfo")).getAccount());

        // Both permissions are granted up front, so the click places the call without asking.
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        im.findViewById(R.id.iv_video).performClick();
        AppFlow.idleFor(100);
        AVChatKit.Call call = AVChatKit.getLastCall();
        assertEquals("P2001", call.account);
        assertEquals("张建国", call.displayName);
        assertEquals(AVChatType.VIDEO.getValue(), call.callType);

        im.findViewById(R.id.iv_back).performClick();
        chat.pause().stop().destroy();
        assertEquals(MsgService.MSG_CHATTING_ACCOUNT_NONE, NimStubCloud.getChattingAccount());
    }

    @Test
    public void videoCallWithoutPermissionShowsAToast() throws Exception {
        ImActivity im = openChat("P2001");
        // The last call is captured first; assertSame at the end shows that no new call was
        // placed.
        AVChatKit.Call before = AVChatKit.getLastCall();
        im.findViewById(R.id.iv_video).performClick();
        AppFlow.idleFor(100);
        ShadowActivity.PermissionsRequest request = shadowOf(im).getLastRequestedPermission();
        // Robolectric only records the permission request, so the test delivers a denial for both
        // requested permissions itself.
        im.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppFlow.idleFor(100);
        assertEquals("未授权权限，功能不能使用", ShadowToast.getTextOfLatestToast());
        assertSame(before, AVChatKit.getLastCall());
    }
}
