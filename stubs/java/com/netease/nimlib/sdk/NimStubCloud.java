// Stands in for the NIM SDK: the IM cloud and the other side of every conversation, kept in memory.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** 云端状态：账号资料、好友关系、消息记录、未读数，每个 JVM 从 /seed.json 读入一次 */
public final class NimStubCloud {
    /**
     * The SDK keeps this state on its server and in a local database. Here it lives only in these
     * static maps, so every caller in the process shares it, and it lasts until reset or until the
     * process ends.
     */
    static final Map<String, NimUserInfo> users = new LinkedHashMap<>();
    // 以下均按所属账号分开
    static final Map<String, Map<String, Friend>> friends = new HashMap<>();
    static final Map<String, List<Msg>> history = new HashMap<>();
    static final Map<String, Map<String, Integer>> unread = new HashMap<>();

    static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    static final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    static final List<Observer<FriendChangedNotify>> friendObservers = new ArrayList<>();
    static final List<Observer<List<Event>>> eventObservers = new ArrayList<>();

    static String loggedIn;
    static String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    static boolean networkAvailable = true;
    static MsgAttachmentParser parser;

    static {
        load();
    }

    private NimStubCloud() {
    }

    /** 重新读入种子数据，网络恢复，清空观察者和聊天对象；登录账号和附件解析器保留 */
    public static void reset() {
        load();
        networkAvailable = true;
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        statusObservers.clear();
        receiveObservers.clear();
        recentObservers.clear();
        friendObservers.clear();
        eventObservers.clear();
    }

    /** 患者 from 给当前登录账号发来一条文本消息 */
    public static IMMessage receive(String from, String text) {
        if (loggedIn == null) {
            throw new IllegalStateException("no account logged in");
        }
        Msg msg = new Msg(from, SessionTypeEnum.P2P, from, MsgDirectionEnum.In,
                System.currentTimeMillis(), MsgTypeEnum.text, text, null);
        msg.status = MsgStatusEnum.success;
        store(loggedIn, msg);
        // 停在会话列表（"all"）时只是不发通知，未读数照样增加
        if (!from.equals(chattingAccount)) {
            Map<String, Integer> counts = unread(loggedIn);
            counts.put(from, counts.getOrDefault(from, 0) + 1);
        }
        fire(receiveObservers, Collections.<IMMessage>singletonList(msg));
        fire(recentObservers, Collections.singletonList(recent(loggedIn, from)));
        return msg;
    }

    /** 被其他端踢下线 */
    public static void kickout() {
        loggedIn = null;
        fire(statusObservers, StatusCode.KICKOUT);
    }

    public static void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    public static String getChattingAccount() {
        return chattingAccount;
    }

    /** 当前登录账号，未登录为 null */
    public static String account() {
        return loggedIn;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    static <T> void fire(List<Observer<T>> list, final T event) {
        final List<Observer<T>> targets = new ArrayList<>(list);
        post(() -> {
            for (Observer<T> o : targets) {
                o.onEvent(event);
            }
        });
    }

    static List<Msg> history(String owner) {
        return history.computeIfAbsent(owner, k -> new ArrayList<>());
    }

    static Map<String, Integer> unread(String owner) {
        return unread.computeIfAbsent(owner, k -> new HashMap<>());
    }

    static Map<String, Friend> friends(String owner) {
        return friends.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    /** 按时间存入记录，同一条消息只存一次 */
    static boolean store(String owner, Msg msg) {
        List<Msg> list = history(owner);
        for (Msg m : list) {
            if (m.uuid.equals(msg.uuid)) {
                return false;
            }
        }
        list.add(msg);
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return true;
    }

    /** 每个会话的最后一条消息，新的在前 */
    static List<RecentContact> recents(String owner) {
        Map<String, Msg> last = new HashMap<>();
        for (Msg m : history(owner)) {
            last.put(m.sessionId, m);
        }
        List<RecentContact> list = new ArrayList<>();
        for (Msg m : last.values()) {
            list.add(new RecentContact(m, unread(owner).getOrDefault(m.sessionId, 0)));
        }
        list.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    static RecentContact recent(String owner, String sessionId) {
        for (RecentContact r : recents(owner)) {
            if (r.getContactId().equals(sessionId)) {
                return r;
            }
        }
        return null;
    }

    private static void load() {
        users.clear();
        friends.clear();
        history.clear();
        unread.clear();
        long now = System.currentTimeMillis();
        try {
            JSONObject seed = new JSONObject(readSeed());
            JSONObject d = seed.getJSONObject("doctor");
            String doctor = d.getString("userCode");
            users.put(doctor, new User(doctor, d.getString("doctorName"), d.optString("headPic", null), null));
            JSONArray patients = seed.getJSONArray("patients");
            for (int i = 0; i < patients.length(); i++) {
                JSONObject p = patients.getJSONObject(i);
                String code = p.getString("personCode");
                String ext = new JSONObject().put("relationType", p.getInt("relationType")).toString();
                users.put(code, new User(code, p.getString("nickName"), p.optString("headPic", null), ext));
                if (p.getBoolean("friend")) {
                    String friendExt = p.isNull("ext") ? null : p.getJSONObject("ext").toString();
                    friends(doctor).put(code, new Friend(code, p.getString("alias"), friendExt));
                }
            }
            JSONArray messages = seed.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                String peer = m.getString("peer");
                boolean in = m.getBoolean("in");
                MsgTypeEnum type = MsgTypeEnum.valueOf(m.getString("type"));
                String content = null;
                String attach = null;
                switch (type) {
                    case text:
                        content = m.getString("content");
                        break;
                    case custom:
                        attach = m.getString("content");
                        break;
                    case audio:
                        attach = new JSONObject().put("path", localPath(m.getString("path")))
                                .put("dur", m.getLong("duration")).toString();
                        break;
                    case avchat:
                        attach = new JSONObject().put("state", m.getString("state"))
                                .put("duration", m.getInt("duration")).toString();
                        break;
                }
                Msg msg = new Msg(peer, SessionTypeEnum.P2P, in ? peer : doctor,
                        in ? MsgDirectionEnum.In : MsgDirectionEnum.Out, now - m.getLong("ago") * 1000, type, content, attach);
                msg.status = MsgStatusEnum.success;
                store(doctor, msg);
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("bad /seed.json", e);
        }
        // 最后一条发出消息之后收到的都算未读
        for (Map.Entry<String, List<Msg>> e : history.entrySet()) {
            Map<String, Integer> counts = unread(e.getKey());
            for (Msg m : e.getValue()) {
                counts.put(m.sessionId, m.direct == MsgDirectionEnum.In ? counts.getOrDefault(m.sessionId, 0) + 1 : 0);
            }
        }
    }

    private static String localPath(String path) {
        SDKOptions options = NIMClient.options;
        return options == null || options.sdkStorageRootPath == null ? path : options.sdkStorageRootPath + "/" + path;
    }

    private static String readSeed() throws IOException {
        try (InputStream in = NimStubCloud.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("/seed.json not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** 账号资料，扩展字段为 {"relationType":N} */
    private static final class User implements NimUserInfo {
        private final String account;
        private final String name;
        private final String avatar;
        private final String extension;

        User(String account, String name, String avatar, String extension) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
            this.extension = extension;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getExtension() {
            return extension;
        }
    }

    /** 一条消息；附件以 JSON 保存，读取时才解析 */
    public static final class Msg implements IMMessage {
        final String uuid = UUID.randomUUID().toString();
        final String sessionId;
        final SessionTypeEnum sessionType;
        final String fromAccount;
        final MsgDirectionEnum direct;
        final long time;
        final MsgTypeEnum msgType;
        final String content;
        final String attach;
        MsgStatusEnum status = MsgStatusEnum.draft;
        private HashMap<String, Object> remoteExtension;
        private transient MsgAttachment attachment;

        public Msg(String sessionId, SessionTypeEnum sessionType, String fromAccount, MsgDirectionEnum direct,
                   long time, MsgTypeEnum msgType, String content, String attach) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.fromAccount = fromAccount;
            this.direct = direct;
            this.time = time;
            this.msgType = msgType;
            this.content = content;
            this.attach = attach;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public MsgAttachment getAttachment() {
            if (attachment == null && attach != null) {
                switch (msgType) {
                    case custom:
                        attachment = parser == null ? null : parser.parse(attach);
                        break;
                    case audio:
                        attachment = new AudioAttachment(attach);
                        break;
                    case avchat:
                        attachment = new AVChatAttachment(attach);
                        break;
                }
            }
            return attachment;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> remoteExtension) {
            this.remoteExtension = remoteExtension == null ? null : new HashMap<>(remoteExtension);
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }
    }
}
