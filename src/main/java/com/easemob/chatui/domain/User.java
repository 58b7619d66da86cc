package com.easemob.chatui.domain;

/**
 * 环信联系人（联系人表以用户名为键）
 */
public class User {
}
