// Stands in for the NIM SDK: every service the app asks NIMClient for, backed by NimStubCloud.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class NimServices implements AuthService, AuthServiceObserver, FriendService, FriendServiceObserve,
        MsgService, MsgServiceObserve, UserService, EventSubscribeService, EventSubscribeServiceObserver {
    private static final int OK = 200;
    private static final int WRONG_CREDENTIALS = 302;
    private static final int NOT_FOUND = 404;
    private static final int NETWORK = 415;

    // ---- 登录 ----

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Success needs an account from the seed data whose token equals the account name, with
        // the network flag on; the real SDK has the server check the token instead.
        int code = !NimStubCloud.networkAvailable ? NETWORK
                : NimStubCloud.users.containsKey(info.getAccount()) && info.getAccount().equals(info.getToken()) ? OK
                : WRONG_CREDENTIALS;
        NimStubCloud.loggedIn = code == OK ? info.getAccount() : null;
        NimStubCloud.fire(NimStubCloud.statusObservers, code == OK ? StatusCode.LOGINED : StatusCode.UNLOGIN);
        return done(code, code == OK ? info : null);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimStubCloud.observe(NimStubCloud.statusObservers, observer, register);
    }

    // ---- 好友 ----

    private static Map<String, Friend> myFriends() {
        return NimStubCloud.friends(NimStubCloud.loggedIn);
    }

    @Override
    public List<String> getFriendAccounts() {
        return new ArrayList<>(myFriends().keySet());
    }

    @Override
    public boolean isMyFriend(String account) {
        return myFriends().containsKey(account);
    }

    @Override
    public Friend getFriendByAccount(String account) {
        return myFriends().get(account);
    }

    @Override
    public InvocationFuture<Void> addFriend(AddFriendData data) {
        String account = data.getAccount();
        int code = !NimStubCloud.networkAvailable ? NETWORK : !NimStubCloud.users.containsKey(account) ? NOT_FOUND : OK;
        if (code == OK) {
            Friend friend = myFriends().get(account);
            if (friend == null) {
                friend = new Friend(account, "", null);
                myFriends().put(account, friend);
            }
            NimStubCloud.fire(NimStubCloud.friendObservers, new FriendChangedNotify(Collections.singletonList(friend)));
        }
        return done(code, null);
    }

    /** ALIAS 为 String；EXTENSION 为 Map，值可为 String、List、JSONArray，存为 JSON 文本 */
    @Override
    public InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
        Friend old = myFriends().get(account);
        int code = !NimStubCloud.networkAvailable ? NETWORK : old == null ? NOT_FOUND : OK;
        if (code == OK) {
            String alias = old.getAlias();
            String extension = old.getExtensionJson();
            for (Map.Entry<FriendFieldEnum, Object> e : fields.entrySet()) {
                switch (e.getKey()) {
                    case ALIAS:
                        alias = (String) e.getValue();
                        break;
                    case EXTENSION:
                        extension = new JSONObject((Map<?, ?>) e.getValue()).toString();
                        break;
                }
            }
            Friend friend = new Friend(account, alias, extension);
            myFriends().put(account, friend);
            NimStubCloud.fire(NimStubCloud.friendObservers, new FriendChangedNotify(Collections.singletonList(friend)));
        }
        return done(code, null);
    }

    @Override
    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        NimStubCloud.observe(NimStubCloud.friendObservers, observer, register);
    }

    // ---- 消息 ----

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return done(OK, NimStubCloud.recents(NimStubCloud.loggedIn));
    }

    /** 锚点之前（或之后）最近的 limit 条同会话消息，不含锚点 */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<NimStubCloud.Msg> all = NimStubCloud.history(NimStubCloud.loggedIn);
        // 锚点在记录里时按它的位置分页，同一毫秒的消息不会漏掉；不在记录里（空消息）时按时间
        int at = all.indexOf(anchor);
        List<IMMessage> session = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            IMMessage m = all.get(i);
            if (m.getSessionId().equals(anchor.getSessionId()) && m.getSessionType() == anchor.getSessionType()
                    && (at >= 0 ? (old ? i < at : i > at)
                    : (old ? m.getTime() < anchor.getTime() : m.getTime() > anchor.getTime()))) {
                session.add(m);
            }
        }
        List<IMMessage> page = new ArrayList<>(old ? session.subList(Math.max(0, session.size() - limit), session.size())
                : session.subList(0, Math.min(limit, session.size())));
        if (!asc) {
            Collections.reverse(page);
        }
        return done(OK, page);
    }

    /** 先置为发送中，随后在主线程得出结果：离线则失败，否则存入记录并更新最近会话 */
    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        // Only NimStubCloud.Msg instances can be sent here, so any other IMMessage throws
        // ClassCastException, while the SDK sends the messages its own MessageBuilder creates.
        final NimStubCloud.Msg m = (NimStubCloud.Msg) msg;
        final InvocationFuture<Void> future = new InvocationFuture<>();
        m.status = MsgStatusEnum.sending;
        NimStubCloud.post(() -> {
            String owner = NimStubCloud.loggedIn;
            if (!NimStubCloud.networkAvailable || owner == null) {
                m.status = MsgStatusEnum.fail;
                future.complete(NETWORK, null);
                return;
            }
            m.status = MsgStatusEnum.success;
            if (NimStubCloud.store(owner, m)) {
                NimStubCloud.fire(NimStubCloud.recentObservers,
                        Collections.singletonList(NimStubCloud.recent(owner, m.getSessionId())));
            }
            future.complete(OK, null);
        });
        return future;
    }

    /** 进入某个单聊会话时清掉它的未读数，并通知最近会话观察者 */
    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimStubCloud.chattingAccount = account;
        if (sessionType == SessionTypeEnum.P2P) {
            if (NimStubCloud.unread(NimStubCloud.loggedIn).remove(account) != null) {
                NimStubCloud.fire(NimStubCloud.recentObservers,
                        Collections.singletonList(NimStubCloud.recent(NimStubCloud.loggedIn, account)));
            }
        }
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimStubCloud.parser = parser;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimStubCloud.observe(NimStubCloud.receiveObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimStubCloud.observe(NimStubCloud.recentObservers, observer, register);
    }

    // ---- 用户资料 ----

    @Override
    public NimUserInfo getUserInfo(String account) {
        return NimStubCloud.users.get(account);
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = NimStubCloud.users.get(account);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    // ---- 事件订阅 ----

    /** 结果为不存在的发布者账号 */
    @Override
    public InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        if (!NimStubCloud.networkAvailable) {
            return done(NETWORK, null);
        }
        List<String> failed = new ArrayList<>();
        for (String publisher : request.getPublishers()) {
            if (!NimStubCloud.users.containsKey(publisher)) {
                failed.add(publisher);
            }
        }
        return done(OK, failed);
    }

    @Override
    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        NimStubCloud.observe(NimStubCloud.eventObservers, observer, register);
    }

    private static <T> InvocationFuture<T> done(int code, T result) {
        InvocationFuture<T> future = new InvocationFuture<>();
        future.complete(code, result);
        return future;
    }
}
