// Stand-in for the Easemob chat SDK's EMConversation: the messages with one user or group,
// kept in memory, and the count of received messages not yet read.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    /** The live list, oldest first. */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    void addMessage(EMMessage message) {
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            unreadMsgCount++;
        }
    }

    /** For tests: received messages since the last reset. */
    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }
}
