/*
 * Saves the work time and phone number from a system answer into default preferences when its code
 * is 1. handleMessage sends WHAT_INITSYSTEM messages to initSystem, ignores any other code, and
 * does nothing once the exception flag is set.
 */
package com.ralmelio.car.handlers;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.models.SystemInfo;
import com.ralmelio.utils.JsonHelper;

public class SystemHandler extends BaseHandler {

	public SystemHandler(Context context) {
		super(context);
	}

	public static final int WHAT_INITSYSTEM = 0x01;

	@Override
	public void handleMessage(Message msg) {
		if (isException) {
			return;
		}

		switch (msg.what) {
		case WHAT_INITSYSTEM:
			initSystem(msg);
			break;
		default:
			break;
		}
	}

	private void initSystem(Message msg) {
		String content = msg.obj == null ? "" : msg.obj.toString();
		// A null or empty body stores nothing, leaving earlier saved values in place.
		if (TextUtils.isEmpty(content)) {
		} else {
			SystemInfo info = JsonHelper.fromJson(content, SystemInfo.class);
			if (info.getCode() == 1) {
				PreferencesHelper.putDefault(context, "worktime",
						info.getWorktime());
				PreferencesHelper.putDefault(context, "phone", info.getPhone());
			}
		}
	}
}
