// Stand-in for the Easemob chat SDK's EMChat: starts the chat service (EMChatManager) afresh.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    /** Starts with nobody signed in, no conversations and no listeners. */
    public void init(Context context) {
        EMChatManager.reset();
    }

    /** The stand-in delivers events at once, so there is nothing to release here. */
    public void setAppInited() {
    }
}
