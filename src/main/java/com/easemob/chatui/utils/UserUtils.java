/*
 * Static user helpers: as shown, getUserInfo yields null for any username, and setUserAvatar only
 * performs that lookup and discards it.
 */
package com.easemob.chatui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.easemob.chatui.domain.User;

public class UserUtils {
	
	public static User getUserInfo(String username){
		return null;
	}
	
	public static void setUserAvatar(Context context, String username, ImageView imageView){
		getUserInfo(username);
	}
	
}
