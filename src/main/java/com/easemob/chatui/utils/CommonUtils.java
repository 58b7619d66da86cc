/*
 * Turns a chat message into the text shown in a list row. Only text messages have a body to show.
 */
package com.easemob.chatui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/**
	 * 消息摘要：文字消息为其内容，其他消息（透传命令）为空串
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "";
	}
}
