// Stand-in for the Easemob chat SDK's CmdMessageBody: the action of a command (pass-through) message.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public final String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
