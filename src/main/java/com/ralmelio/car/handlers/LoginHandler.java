/*
 * Handles the login screen's messages, choosing a branch by what code: a login reply, the result
 * of sending an SMS code, countdown ticks, and an SMS code that has arrived. Each branch reads
 * msg.obj as text, and the branches that parse it do nothing when it is null or empty. A login
 * reply with code 1 saves the user, starts the chat server login, stores the user as JSON in
 * default preferences and then finishes the activity with RESULT_OK. The two SMS branches drive
 * the send-code button: it is disabled with a seconds label while time remains, and enabled with
 * its default label at zero or below.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.models.SmsInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.runnables.SmsRunnable;
import com.ralmelio.car.utlis.Constant;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.EditTextWithTitle;
import com.ralmelio.utils.JsonHelper;

public class LoginHandler extends BaseHandler {
    /** 登录 */
    public static final int WHAT_LOGIN = 0x01;
    /** 手机收短信 */
    public static final int WHAT_RECEIVE_CODE = 0x02;

    public LoginHandler(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (isException | isDestroy) {
            return;
        }
        // Java rejects duplicate case labels, so SmsRunnable's two codes cannot equal 0x01 or
        // 0x02.
        switch (msg.what) {
            case WHAT_LOGIN:
                this.login(msg);
                break;
            // 发送短信验证码的结果
            case SmsRunnable.WHAT_SEND_SMS:
                this.sendsms(msg);
                break;
            // 验证码倒计时
            case SmsRunnable.WHAT_OVERTIME:
                this.overtime(msg);
                break;
            case WHAT_RECEIVE_CODE:
                receiveCode(msg);
                break;
            default:
                break;
        }
    }

    /**
     * 接到短信
     * 
     * @param msg
     */
    private void receiveCode(Message msg) {
        // A null obj becomes the empty string, and then nothing is filled in.
        String content = msg.obj == null ? "" : msg.obj.toString();
        if (!TextUtils.isEmpty(content)) {
            // The context must be an Activity whose layout holds ettPwd, because the cast and
            // getInput() run without a check.
            EditTextWithTitle ettPwd = (EditTextWithTitle) ((Activity) context).findViewById(R.id.ettPwd);
            ettPwd.getInput().setText(content);
        }
    }

    /**
     * 超时
     * 
     * @param msg
     */
    private void overtime(Message msg) {
        // A null obj gives 0, and 0 as the last argument is the value passed for text that does
        // not parse. For example, obj "45" disables the button and labels it (45)秒, while 0 or
        // less re-enables it.
        int timespan = msg.obj == null ? 0 : Utility.parseInteger(msg.obj.toString(), 0);
        Button btnSendSmsCode = (Button) ((Activity) context).findViewById(R.id.btnSendSmsCode);
        // If the layout has no such button, the tick does nothing.
        if (btnSendSmsCode != null) {
            if (timespan <= 0) {
                btnSendSmsCode.setEnabled(true);
                btnSendSmsCode.setText(R.string.sendsmscode);
            } else {
                btnSendSmsCode.setEnabled(false);
                btnSendSmsCode.setText(String.format("(%1$s)秒", timespan));
            }
        }
    }

    /**
     * 发短信
     * 
     * @param msg
     */
    private void sendsms(Message msg) {
        // The loading dialog is dismissed first, so it closes even when the button is missing or
        // the reply is empty.
        if (getLoadingDialog() != null) {
            getLoadingDialog().dismiss();
        }
        Button btnSendSmsCode = (Button) ((Activity) context).findViewById(R.id.btnSendSmsCode);
        if (btnSendSmsCode != null) {
            String content = msg.obj == null ? "" : msg.obj.toString();
            if (!TextUtils.isEmpty(content)) {
                SmsInfo smsInfo = JsonHelper.fromJson(content, SmsInfo.class);
                // Any code other than 1 re-enables the button and shows the server's message as a
                // toast.
                if (smsInfo.getCode() == 1) {
                    // The same rule as each countdown tick: an overtime of 60 disables the button
                    // and shows (60)秒, while 0 or less leaves it usable.
                    if (smsInfo.getOvertime() <= 0) {
                        btnSendSmsCode.setEnabled(true);
                        btnSendSmsCode.setText(R.string.sendsmscode);
                    } else {
                        btnSendSmsCode.setEnabled(false);
                        btnSendSmsCode.setText(String.format("(%1$s)秒", smsInfo.getOvertime()));
                    }
                } else {
                    btnSendSmsCode.setEnabled(true);
                    btnSendSmsCode.setText(R.string.sendsmscode);
                    Utility.showToast(context, smsInfo.getMessage());
                }
            }
        }
    }

    /**
     * 登录
     * 
     * @param msg
     */
    private void login(Message msg) {
        // An empty reply does nothing, and the login screen stays open.
        String content = msg.obj == null ? "" : msg.obj.toString();
        if (!TextUtils.isEmpty(content)) {
            SimpleInfo<UserInfo> info = JsonHelper.fromJson(content, new TypeToken<SimpleInfo<UserInfo>>() {
            });
            // Only code 1 logs in and leaves the screen; any other code shows the server's message
            // in an alert and keeps the activity.
            if (info.getCode() == 1) {
                // 保存用户信息
                info.getDatas().save(context);
                // The chat login is asynchronous: the preferences write and finish() below run
                // without waiting for either callback.
                EMChatManager.getInstance().login(info.getDatas().getHxaccount(), info.getDatas().getHxpwd(), new EMCallBack() {// 回调
                    @Override
                    public void onSuccess() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            // Posted to the UI thread because the callback may arrive on another
                            // thread; groups and conversations are loaded before setAppInited is
                            // called.
                            public void run() {
                                EMGroupManager.getInstance().loadAllGroups();
                                EMChatManager.getInstance().loadAllConversations();
                                if (Constant.App.ISLOG) {
                                    LogHelper.e(LoginHandler.class.getSimpleName(), "登陆聊天服务器成功！");
                                }
                                EMChat.getInstance().setAppInited();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failed chat login is only logged, and only when ISLOG is on; the app
                        // login still completes.
                        if (Constant.App.ISLOG) {
                            LogHelper.e(LoginHandler.class.getSimpleName(), "登陆聊天服务器失败！");
                        }
                    }
                });
                // 保存用户信息
                PreferencesHelper.putDefault(context, "userinfo", JsonHelper.toJson(info.getDatas()));
                // 退出登录页面
                Activity activity = (Activity) context;
                // RESULT_OK lets the activity that started this screen for a result see that the
                // login succeeded.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                Utility.OutAnim(activity);
            } else {
                DialogHelper.showAlertDialog(context, null, info.getMessage());
            }
        }
    }
}
