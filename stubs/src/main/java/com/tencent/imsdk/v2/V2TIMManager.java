// Stand-in for Tencent IM (V2TIM, not served by any registry). There is no IM server: this class
// keeps the users' profiles, the groups with their members, the messages and the conversations in
// memory, so the IM carries messages between the app's own clients in this process. One user is
// signed in at a time (the user signature is not checked); a sent message is stored, counted as
// unread for its other receivers, and handed to every message listener of the process (the
// sender's own copy is marked isSelf). A group comes into being when its first member joins, as the
// app's rooms are made on its backend, and its first member is its owner, who may mute a member, as an
// admin (a role the app's backend gives) may mute a plain member (a muted member's group messages are
// refused). Callbacks run at once on the calling thread.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_GROUP_NOT_MEMBER = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_GROUP_ALREADY_MEMBER = 10013;
    static final int ERR_GROUP_MEMBER_MUTED = 10017;
    static final int ERR_GROUP_PERMISSION_DENIED = 10004;

    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private final V2TIMMessageManager messageManager = new V2TIMMessageManager(this);
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager(this);
    private final V2TIMGroupManager groupManager = new V2TIMGroupManager(this);

    private String loginUser;
    private long lastSeq;
    private final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    private final Map<String, List<V2TIMMessage>> groupMessages = new HashMap<>();
    /** Each group's admins (set by the app's backend, as through the IM server's REST API). */
    private final Map<String, Set<String>> admins = new HashMap<>();
    /** Each group's muted members: the time (ms) their mute ends. */
    private final Map<String, Map<String, Long>> mutedUntil = new HashMap<>();
    /** C2C messages by the pair of users (see pairKey). */
    private final Map<String, List<V2TIMMessage>> c2cMessages = new HashMap<>();
    /** Each user's unread count by conversation id. */
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();
    /** Each user's conversations: conversation id → its last message. */
    private final Map<String, Map<String, V2TIMMessage>> conversations = new HashMap<>();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return INSTANCE.messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return INSTANCE.conversationManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return INSTANCE.groupManager;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "invalid userID");
            return;
        }
        synchronized (this) {
            loginUser = userID;
            profile(userID);
        }
        callback.onSuccess();
    }

    public void logout(V2TIMCallback callback) {
        synchronized (this) {
            loginUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    /** Sets the signed-in user's nickname and face; they go with the messages the user sends. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        synchronized (this) {
            if (loginUser != null) {
                V2TIMUserFullInfo self = profile(loginUser);
                self.setNickname(info.getNickName());
                self.setFaceUrl(info.getFaceUrl());
            }
        }
        if (getLoginUser() == null) {
            callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
        } else {
            callback.onSuccess();
        }
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            if (loginUser == null) {
                code = ERR_SDK_NOT_LOGGED_IN;
            } else if (groupID == null || groupID.isEmpty()) {
                code = ERR_GROUP_NOT_FOUND;
            } else {
                Set<String> members = groupMembers.get(groupID);
                if (members == null) {
                    members = new LinkedHashSet<>();
                    groupMembers.put(groupID, members);
                }
                code = members.add(loginUser) ? 0 : ERR_GROUP_ALREADY_MEMBER;
            }
        }
        answer(callback, code);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            if (loginUser == null) {
                code = ERR_SDK_NOT_LOGGED_IN;
            } else {
                Set<String> members = groupMembers.get(groupID);
                code = members != null && members.remove(loginUser) ? 0 : ERR_GROUP_NOT_MEMBER;
                admins.getOrDefault(groupID, Collections.emptySet()).remove(loginUser);
            }
        }
        answer(callback, code);
    }

    private static void answer(V2TIMCallback callback, int code) {
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, describe(code));
        }
    }

    static String describe(int code) {
        switch (code) {
            case ERR_SDK_NOT_LOGGED_IN:
                return "not logged in";
            case ERR_INVALID_PARAMETERS:
                return "invalid parameters";
            case ERR_GROUP_NOT_MEMBER:
                return "not a group member";
            case ERR_GROUP_NOT_FOUND:
                return "group not found";
            case ERR_GROUP_ALREADY_MEMBER:
                return "already a group member";
            case ERR_GROUP_MEMBER_MUTED:
                return "muted in the group";
            case ERR_GROUP_PERMISSION_DENIED:
                return "only the group owner or an admin may do this";
            default:
                return "error " + code;
        }
    }

    private V2TIMUserFullInfo profile(String userID) {
        V2TIMUserFullInfo info = profiles.get(userID);
        if (info == null) {
            info = new V2TIMUserFullInfo();
            info.setUserID(userID);
            profiles.put(userID, info);
        }
        return info;
    }

    private static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
    }

    private static String c2cId(String user) {
        return "c2c_" + user;
    }

    private static String groupId(String group) {
        return "group_" + group;
    }

    /** Stores a message sent by the signed-in user; 0 or an error code. */
    synchronized int store(V2TIMMessage msg, String receiver, String groupID) {
        if (loginUser == null) {
            return ERR_SDK_NOT_LOGGED_IN;
        }
        boolean toGroup = groupID != null && !groupID.isEmpty();
        if (msg == null || msg.isSent() || (!toGroup && (receiver == null || receiver.isEmpty()))) {
            return ERR_INVALID_PARAMETERS;
        }
        if (toGroup) {
            Set<String> members = groupMembers.get(groupID);
            if (members == null || !members.contains(loginUser)) {
                return ERR_GROUP_NOT_MEMBER;
            }
            Long until = mutedUntil.getOrDefault(groupID, Collections.emptyMap()).get(loginUser);
            if (until != null && until > System.currentTimeMillis()) {
                return ERR_GROUP_MEMBER_MUTED;
            }
        }
        long seq = ++lastSeq;
        msg.setSent("msg_" + seq, loginUser, toGroup ? null : receiver, toGroup ? groupID : null,
                profile(loginUser), System.currentTimeMillis() / 1000, seq);
        if (toGroup) {
            list(groupMessages, groupID).add(msg);
            for (String member : groupMembers.get(groupID)) {
                touch(member, groupId(groupID), msg, !member.equals(loginUser));
            }
        } else {
            list(c2cMessages, pairKey(loginUser, receiver)).add(msg);
            touch(loginUser, c2cId(receiver), msg, false);
            if (!receiver.equals(loginUser)) {
                touch(receiver, c2cId(loginUser), msg, true);
            }
        }
        return 0;
    }

    /** The group's members, the owner (its first member) first; null when there is no such group. */
    synchronized List<V2TIMGroupMemberFullInfo> members(String groupID) {
        Set<String> members = groupMembers.get(groupID);
        if (members == null) {
            return null;
        }
        List<V2TIMGroupMemberFullInfo> result = new ArrayList<>();
        for (String member : members) {
            result.add(new V2TIMGroupMemberFullInfo(profile(member), getMemberRole(groupID, member)));
        }
        return result;
    }

    /**
     * A member's role: owner (its first member), admin or member; 0 for one not in the group. Not an
     * SDK call, like the two below: the stand-in server, as the app's backend, reads and sets roles
     * and mutes through them (the IM server's REST API), as both run in this process.
     */
    public synchronized int getMemberRole(String groupID, String userID) {
        Set<String> members = groupMembers.get(groupID);
        if (members == null || !members.contains(userID)) {
            return 0;
        }
        if (userID.equals(members.iterator().next())) {
            return V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
        }
        return admins.getOrDefault(groupID, Collections.emptySet()).contains(userID)
                ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN : V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    }

    /** Makes a member other than the owner an admin (role 300) or a plain member (200); false if it can't. */
    public synchronized boolean setMemberRole(String groupID, String userID, int role) {
        int now = getMemberRole(groupID, userID);
        if (now == 0 || now == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
            return false;
        }
        if (role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN) {
            admins.computeIfAbsent(groupID, g -> new LinkedHashSet<>()).add(userID);
        } else if (role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER) {
            admins.getOrDefault(groupID, Collections.emptySet()).remove(userID);
        } else {
            return false;
        }
        return true;
    }

    /** Mutes a member for seconds (0 lifts it) whoever asks; false for one not in the group. */
    public synchronized boolean forbidSendMsg(String groupID, String userID, int seconds) {
        if (getMemberRole(groupID, userID) == 0) {
            return false;
        }
        mutedUntil.computeIfAbsent(groupID, g -> new HashMap<>()).put(userID, System.currentTimeMillis() + seconds * 1000L);
        return true;
    }

    /**
     * The group's members muted now. Not an SDK call: the stand-in server answers the app's muted-member
     * list (which the IM server keeps) with it, as both run in this process.
     */
    /**
     * The IM server's own message to a group (what its REST API sends for the app's backend): a
     * custom message with this data from the account "administrator", told to the listeners on the
     * main thread. It is not kept in the group's history.
     */
    public void sendGroupSystemMessage(String groupID, String data) {
        V2TIMMessage msg = messageManager.createCustomMessage(data.getBytes(java.nio.charset.StandardCharsets.UTF_8), "", null);
        synchronized (this) {
            if (!groupMembers.containsKey(groupID)) {
                return;
            }
            long seq = ++lastSeq;
            msg.setSent("msg_" + seq, "administrator", null, groupID, null, System.currentTimeMillis() / 1000, seq);
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> messageManager.deliver(msg));
    }

    public synchronized List<String> getMutedMembers(String groupID) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Long> e : mutedUntil.getOrDefault(groupID, Collections.emptyMap()).entrySet()) {
            if (e.getValue() > System.currentTimeMillis()) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /**
     * The group's owner (its first member) mutes a member, an admin a plain member, for seconds (0
     * lifts the mute); 0 or an error code.
     */
    synchronized int mute(String groupID, String userID, int seconds) {
        if (loginUser == null) {
            return ERR_SDK_NOT_LOGGED_IN;
        }
        int target = getMemberRole(groupID, userID);
        if (target == 0) {
            return ERR_GROUP_NOT_MEMBER;
        }
        int self = getMemberRole(groupID, loginUser);
        if (loginUser.equals(userID) || !(self == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER
                || (self == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN && target == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER))) {
            return ERR_GROUP_PERMISSION_DENIED;
        }
        forbidSendMsg(groupID, userID, seconds);
        return 0;
    }

    private static List<V2TIMMessage> list(Map<String, List<V2TIMMessage>> map, String key) {
        List<V2TIMMessage> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    private void touch(String user, String conversationID, V2TIMMessage msg, boolean countUnread) {
        Map<String, V2TIMMessage> own = conversations.get(user);
        if (own == null) {
            own = new HashMap<>();
            conversations.put(user, own);
        }
        own.put(conversationID, msg);
        if (countUnread) {
            Map<String, Integer> counts = unreadOf(user);
            Integer count = counts.get(conversationID);
            counts.put(conversationID, count == null ? 1 : count + 1);
        }
    }

    private Map<String, Integer> unreadOf(String user) {
        Map<String, Integer> counts = unread.get(user);
        if (counts == null) {
            counts = new HashMap<>();
            unread.put(user, counts);
        }
        return counts;
    }

    /**
     * The stored messages of a group (or, with the user signed in, of a C2C conversation), latest
     * first, older than lastMsg when it is given. A group's messages are answered to any client of
     * the process, also before it signs in, as a room's visitors read them. Null when not allowed.
     */
    synchronized List<V2TIMMessage> history(String userID, String groupID, int count, V2TIMMessage lastMsg) {
        List<V2TIMMessage> all;
        if (groupID != null) {
            all = groupMessages.get(groupID);
        } else {
            if (loginUser == null) {
                return null;
            }
            all = c2cMessages.get(pairKey(loginUser, userID));
        }
        List<V2TIMMessage> result = new ArrayList<>();
        if (all != null) {
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
                V2TIMMessage m = all.get(i);
                if (lastMsg == null || m.getSeq() < lastMsg.getSeq()) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    synchronized boolean markRead(String conversationID) {
        if (loginUser == null) {
            return false;
        }
        unreadOf(loginUser).remove(conversationID);
        return true;
    }

    /** The signed-in user's conversations, latest message first; null when nobody is signed in. */
    synchronized List<V2TIMConversation> conversations() {
        if (loginUser == null) {
            return null;
        }
        List<V2TIMConversation> result = new ArrayList<>();
        Map<String, V2TIMMessage> own = conversations.get(loginUser);
        if (own != null) {
            Map<String, Integer> counts = unreadOf(loginUser);
            for (Map.Entry<String, V2TIMMessage> e : own.entrySet()) {
                String id = e.getKey();
                Integer count = counts.get(id);
                int unreadCount = count == null ? 0 : count;
                if (id.startsWith("group_")) {
                    String group = id.substring("group_".length());
                    result.add(new V2TIMConversation(V2TIMConversation.V2TIM_GROUP, group, group, null,
                            e.getValue(), unreadCount));
                } else {
                    String peer = id.substring("c2c_".length());
                    V2TIMUserFullInfo info = profile(peer);
                    String name = info.getNickName() == null || info.getNickName().isEmpty() ? peer : info.getNickName();
                    result.add(new V2TIMConversation(V2TIMConversation.V2TIM_C2C, peer, name, info.getFaceUrl(),
                            e.getValue(), unreadCount));
                }
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getLastMessage().getSeq(), a.getLastMessage().getSeq()));
        return result;
    }
}
