// Stand-in for the Easemob chat SDK's EMMessage: a text or command message with its sender,
// receiver, body, attributes, time and direction, all kept in memory.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type {
        TXT, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private static long lastId;

    public Direct direct;
    private final Type type;
    private final String msgId;
    private final long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private MessageBody body;
    final Map<String, Object> attributes = new HashMap<String, Object>();
    private boolean delivered;
    private boolean acked;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        synchronized (EMMessage.class) {
            lastId = Math.max(lastId + 1, msgTime);
            msgId = String.valueOf(lastId);
        }
    }

    /** A message from the signed-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().currentUser;
        return message;
    }

    /** A message to the signed-in user; the sender is set with setFrom. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().currentUser;
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** Sets the receiver (a user name, or a group id for a group message). */
    public void setReceipt(String to) {
        this.to = to;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }
}
