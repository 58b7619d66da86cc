// Stand-in for the Easemob chat SDK's EMChatManager: sign-in to the chat service, local
// conversations and event listeners, all in memory. Login keeps the account and answers
// onSuccess, logout clears it with its conversations; a sent message goes to the conversation
// with its receiver. There is no server: receiveMessage is the one entry (for tests) that
// delivers an incoming message as the chat service would.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static EMChatManager instance = new EMChatManager();

    String currentUser;
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    /** Each listener with the events it wants (null: all). */
    private final Map<EMEventListener, EMNotifierEvent.Event[]> listeners =
            new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();

    public static synchronized EMChatManager getInstance() {
        return instance;
    }

    /** EMChat.init starts the service afresh, as a new process would. */
    static synchronized void reset() {
        instance = new EMChatManager();
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.onError(-1, "user name or password is empty");
            return;
        }
        synchronized (this) {
            currentUser = userName;
        }
        // Calls onSuccess at once on the caller's thread, unlike the Easemob SDK, whose login runs
        // in the background and calls back from another thread.
        callback.onSuccess();
    }

    public void logout() {
        synchronized (this) {
            currentUser = null;
            conversations.clear();
        }
    }

    public synchronized boolean isConnected() {
        // True whenever someone is signed in; in the Easemob SDK this reflects the live connection
        // to the chat server, which can drop while signed in.
        return currentUser != null;
    }

    /** Conversations live in memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The stand-in has no voice calls. */
    public void endCall() {
    }

    /** A message is silent when its "silent" attribute is true. */
    public boolean isSlientMessage(EMMessage message) {
        return Boolean.TRUE.equals(message.attributes.get("silent"));
    }

    /** The conversation with a user (or group), made empty on first use. */
    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** Keeps a text message in the conversation with its receiver; fails when nobody is signed in. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        if (!isConnected()) {
            callback.onError(-1, "not logged in");
            return;
        }
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.getTo()).addMessage(message);
        }
        callback.onSuccess();
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        listeners.put(listener, null);
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, events);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * For tests only: delivers an incoming message as the chat service would. A text message is
     * kept in its conversation (the sender's, or the group's) as unread; then every listener
     * registered for the event (EventNewMessage, or EventNewCMDMessage for a command message)
     * receives it, on the calling thread.
     */
    public void receiveMessage(EMMessage message) {
        message.direct = EMMessage.Direct.RECEIVE;
        EMNotifierEvent.Event event = EMNotifierEvent.Event.EventNewCMDMessage;
        if (message.getType() != EMMessage.Type.CMD) {
            event = EMNotifierEvent.Event.EventNewMessage;
            String key = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
            getConversation(key).addMessage(message);
        }
        List<Map.Entry<EMEventListener, EMNotifierEvent.Event[]>> targets;
        synchronized (this) {
            targets = new ArrayList<Map.Entry<EMEventListener, EMNotifierEvent.Event[]>>(listeners.entrySet());
        }
        for (Map.Entry<EMEventListener, EMNotifierEvent.Event[]> target : targets) {
            if (target.getValue() == null || Arrays.asList(target.getValue()).contains(event)) {
                target.getKey().onEvent(new EMNotifierEvent(event, message));
            }
        }
    }
}
