/*
 * One-to-one chat screen built on the NetEase IM SDK. onCreate resolves the peer's display name,
 * gives the presenter an empty anchor message, and builds the input panel and the message list. It
 * then asks the presenter for history and the peer's profile, which come back through onData,
 * loadMoreMessage and setPersonInfo. Messages sent from the input panel through sendMessage, and
 * matching incoming messages from the observer, are appended to MessageAdapter. Redraws go through
 * a Handler that merges bursts of requests into one delayed notify and scroll. The observer
 * registered in onCreate is removed in onDestroy, and onResume and onPause report the open session
 * to the SDK.
 */
package com.jalnerix.health_manager.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.adapter.MessageAdapter;
import com.jalnerix.health_manager.base.BaseActionBarActivity;
import com.jalnerix.health_manager.im.Container;
import com.jalnerix.health_manager.im.InputPanel;
import com.jalnerix.health_manager.im.ModuleProxy;
import com.jalnerix.health_manager.presenter.ImPresenter;
import com.jalnerix.health_manager.relation.ImRelationship;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.gartania.frame.core.utils.DimenUtils;
import com.gartania.frame.core.utils.ListUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 即时通讯
 *
 */
public class ImActivity extends BaseActionBarActivity<ImPresenter> implements ModuleProxy, ImRelationship.IIMV {

    public final static String ARG_ACCOUNT = "arg_account";//传递im id 的参数名
    public final static String ARG_NICKNAME = "arg_nickname";//传递昵称的参数名
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;

    /**
     * One delay in milliseconds, shared by the refresh and the scroll-to-last messages.
     */
    final int TIME_DELAY_REFRESH_SELECT_LAST = 100;

    /**
     * May stay null when the peer has neither a friend alias nor a cached profile. The action bar
     * title then falls back to mAccountId.
     */
    private String mAccountName;
    private String mAccountId;

    private RecyclerView mMessageListView;
    private MessageAdapter messageAdapter;
    private InputPanel inputPanel;
    //头像昵称信息
    private NimUserInfo userInfo;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on that
     * thread and may touch the adapter and the list.
     */
    Handler handler = new Handler() {

        private void refreshList() {
            messageAdapter.notifyDataSetChanged();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    // Guards the empty list, where the last position would be -1.
                    if (messageAdapter.getItemCount() > 0) {
                        mMessageListView.scrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    break;
            }
        }
    };

    /**
     * Only the account id is passed. The display name is resolved again in onCreate.
     */
    public static void startImActivity(Context context, String accId) {
        Intent intent = new Intent(context, ImActivity.class);
        intent.putExtra(ImActivity.ARG_ACCOUNT, accId);
        context.startActivity(intent);
    }


    @Override
    protected ImPresenter loadPresenter() {
        return new ImPresenter(mActivity.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountId = getIntent().getStringExtra(ARG_ACCOUNT);
        // Reads the SDK's local cache of the peer's profile, so it can be null for a sender whose
        // profile the SDK has not loaded.
        userInfo = NIMClient.getService(UserService.class).getUserInfo(mAccountId);
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(mAccountId);
        if (friend == null || TextUtils.isEmpty(friend.getAlias())) {
            // A friend alias, when set, takes precedence over the account's own name. A sender
            // that is not a friend, or has no profile yet, may still be chatted with.
            mAccountName = userInfo == null ? null : userInfo.getName();
        } else {
            mAccountName = friend.getAlias();
        }
        // 首次加载任何聊天列表消息之前需要先设置一个 anchor ，作为第一条数据，数据类型是 IMessage ，时间是当前时间。
        mPresenter.setAnchor(MessageBuilder.createEmptyMessage(mAccountId, SessionTypeEnum.P2P, new Date().getTime()));
        // 加载 View。
        View rootView = layoutInflater.inflate(R.layout.app_activity_im, null);
        setContentView(rootView);

        // A 24dp health-record icon in the action bar that opens HealthRecordActivity for this
        // peer.
        ImageView iv = new ImageView(this);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthRecordActivity.startHealthRecordActivity(mActivity, mAccountId);
            }
        });
        iv.setImageResource(R.drawable.app_health_record);
        iv.setLayoutParams(new FrameLayout.LayoutParams(DimenUtils.dip2px(this, 24), DimenUtils.dip2px(this, 24)));
        addRightMenu(iv);

        // 加载 Container 对象。
        Container container = new Container(
                mActivity, mAccountId,
                SessionTypeEnum.P2P, this);
        // 输入面板
        inputPanel = new InputPanel(container, rootView);

        // 列表
        mMessageListView = (RecyclerView) findViewById(R.id.recycle_messages);
        mMessageListView.requestDisallowInterceptTouchEvent(true);
        mMessageListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mMessageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //点击收起输入框
        mMessageListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Collapses the input panel only when the finger lifts. Returning false leaves the
                // list free to scroll and handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    inputPanel.collapse(false);
                }
                return false;
            }
        });
        //监听键盘高度的弹起和收起，调整布局
        mMessageListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list's bottom edge moves up when the keyboard opens. For example, bottom
                // 1800 with oldBottom 1800 followed by bottom 1100 triggers a scroll to the last
                // message so it stays visible.
                if (bottom < oldBottom && messageAdapter.getItemCount() > 0) {
                    selectLast();
                }
            }
        });
        //对方的头像昵称信息
        UserService userService = NIMClient.getService(UserService.class);
        NimUserInfo nimUserInfo = userService.getUserInfo(mAccountId);
        messageAdapter = new MessageAdapter(mActivity, mPresenter, nimUserInfo);
        mMessageListView.setAdapter(messageAdapter);
        // Must follow setAdapter, since the answer reaches onData, which writes into
        // messageAdapter.
        mPresenter.queryMessageList();
        mPresenter.getPersonInfo(mAccountId);
        // 订阅消息到来观察者
        registerIncomingMessageObservers(true);
    }


    @Override
    protected CharSequence getActionBarTitle() {
        // Falls back to the raw account id when no name was found.
        return TextUtils.isEmpty(mAccountName) ? mAccountId : mAccountName;
    }

    @Override
    public boolean sendMessage(IMMessage msg) {
        // The message shows in the list before the SDK confirms delivery. The callback redraws for
        // every result code so the item can reflect the outcome.
        messageAdapter.addMessage(msg);
        refreshSelectLast();
        Map<String, Object> content = new HashMap<>();
        // toName is null when no profile was cached for the peer. toNimId is always this session's
        // account.
        content.put("toName", userInfo == null ? null : userInfo.getName());
        content.put("toNimId", mAccountId);
        // Must be set before sendMessage, or the extension is not sent with the message.
        msg.setRemoteExtension(content);
        NIMSDK.getMsgService().sendMessage(msg, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                refresh();
            }
        });
        return true;
    }

    @Override
    public void toHealthGuidancesActivity() {
        HealthGuidancesActivity.startHealthGuidancesActivity(this,userInfo);
    }

    // 订阅
    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Only inbound messages from this peer's session are kept. A batch with none of them
            // causes no refresh.
            boolean needRefresh = false;
            if (!ListUtils.isEmpty(messages)) {
                for (IMMessage msg : messages) {
                    if (msg.getDirect() != MsgDirectionEnum.In) {
                        continue;
                    }
                    if (!TextUtils.equals(msg.getSessionId(), mAccountId)) {
                        continue;
                    }
                    needRefresh = true;
                    messageAdapter.addMessage(msg);
                }
            }
            if (needRefresh) {
                refreshSelectLast();
            }
        }
    };

    //刷新列表并选中最后一条
    public void refreshSelectLast() {
        // Cancelling both pending messages and posting them again restarts the 100 ms wait. Calls
        // at 0, 50 and 90 ms therefore end in one refresh and one scroll at about 190 ms.
        handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
        handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, TIME_DELAY_REFRESH_SELECT_LAST);
    }

    /**
     * 刷新列表
     */
    public void refresh() {

        // A pending refresh will redraw anyway, so a second one is not queued. Otherwise the
        // redraw is posted to run next, with no delay.
        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            return;
        }
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(msg);
    }

    /**
     * 選中最後一條
     */
    public void selectLast() {
        // Unlike refreshSelectLast, this keeps an already pending scroll and its original timing
        // instead of restarting it.
        if (handler.hasMessages(HANDLER_MESSAGE_SELECT_LAST)) {
            return;
        }
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, TIME_DELAY_REFRESH_SELECT_LAST);
    }


    // 注册/注销消息提醒观察者
    private void registerIncomingMessageObservers(boolean register) {
        // The same observer instance must be passed to register and unregister, or the unregister
        // call does not remove it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        inputPanel.onDestroy();
        // Unregisters here because the observer touches messageAdapter, which belongs to this
        // activity.
        registerIncomingMessageObservers(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this P2P session as the one on screen while the activity is in front. onPause
        // clears the mark with MSG_CHATTING_ACCOUNT_NONE and SessionTypeEnum.None.
        NIMClient.getService(MsgService.class).setChattingAccount(mAccountId, SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
    }

    @Override
    public IMMessage getCurrentPlayAudioMessage() {
        return messageAdapter.getPlayAudioMessage();
    }

    @Override
    public void setCurrentPlayAudioMessage(IMMessage message) {
        messageAdapter.setPlayAudioMessage(message);
    }

    @Override
    public void refreshRecycleViewItem() {
        refresh();
    }

    @Override
    public void loadMoreMessage(List<IMMessage> imMessages) {
        // Older messages go to the front of the list. Only a redraw follows, with no scroll to the
        // end.
        messageAdapter.addMessageFirst(imMessages);
        refresh();
    }

    @Override
    public void setPersonInfo(QureyPersonResult result) {
        messageAdapter.refreshPersonInfo(result);
    }

    @Override
    public void voiceCall() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // With several permissions, request emits a single Boolean that is true only when all of
        // them are granted.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Places an outgoing AVChatType.VIDEO call to this peer, labelled with
                            // the display name from the kit's user info provider.
                            AVChatKit.outgoingCall(ImActivity.this, mAccountId, AVChatKit.getUserInfoProvider().getUserDisplayName(mAccountId), AVChatType.VIDEO.getValue(), 1);
                        } else {
                            Toast.makeText(ImActivity.this, "未授权权限，功能不能使用", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onData(List<IMMessage> data) {
        messageAdapter.addMessage(data);
        refreshSelectLast();
        // The scroll listener is added only while the presenter reports that more history exists.
        if (mPresenter.isHasMoreMessage()) {
            mMessageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE)                 // 当不滚动时
                    {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        // When scrolling stops with the first visible position at 0, or -1 for an
                        // empty list, the presenter is asked for older messages.
                        if (firstItemPosition <= 0) {
                            mPresenter.queryMoreMessageList();
                        }
                    }
                }
            });
        }
    }
}
