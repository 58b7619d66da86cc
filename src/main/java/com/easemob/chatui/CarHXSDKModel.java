/*
 * Supplies the chat SDK with an empty data model: no muted groups, no muted users and no contacts,
 * so nothing is loaded or stored. Each getter builds a new empty collection on every call.
 */
package com.easemob.chatui;

import android.content.Context;

import com.easemob.applib.model.HXSDKModel;
import com.easemob.chatui.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本应用的环信数据模型。应用里没有屏蔽会话、也没有联系人列表，所以都为空，不需要数据库。
 */
public class CarHXSDKModel extends HXSDKModel {

	public CarHXSDKModel(Context context) {
		super(context);
	}

	/** 不提示新消息的会话：无 */
	public List<String> getDisabledGroups() {
		// A fresh list per call, so a caller that adds to it changes nothing seen by later
		// callers.
		return new ArrayList<String>();
	}

	/** 不提示新消息的会话：无 */
	public List<String> getDisabledIds() {
		return new ArrayList<String>();
	}

	/**
	 * The contact table is always empty, so any lookup of a user name in it finds nothing.
	 */
	public Map<String, User> getContactList() {
		return new HashMap<String, User>();
	}

	/** 没有打开的数据库 */
	public void closeDB() {
	}
}
