// Stand-in for the Easemob helper library's HXSDKHelper: the base of the app's chat helper
// (CarHXSDKHelper). onInit keeps the application context, starts the chat service and builds
// the model, the options, the notifier and the listeners through the hooks that the app overrides;
// it keeps the chat account (through the model) and signs out.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public abstract class HXSDKHelper {
    private static HXSDKHelper me;

    protected Context appContext;
    protected HXSDKModel hxModel;
    protected HXNotifier notifier;
    private String hxId;
    private String password;

    protected HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public synchronized void onInit(Context context) {
        appContext = context.getApplicationContext();
        hxId = null;
        password = null;
        hxModel = createModel();
        EMChat.getInstance().init(appContext);
        initHXOptions();
        notifier = createNotifier();
        notifier.init(appContext);
        notifier.setNotificationInfoProvider(getNotificationListener());
        initListener();
    }

    protected abstract HXSDKModel createModel();

    /** The stand-in has no options to set. */
    protected void initHXOptions() {
    }

    protected HXNotifier createNotifier() {
        return new HXNotifier();
    }

    /** Null: the notifier's default texts, icon and intent. */
    protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
        return null;
    }

    /** Where the app registers its event listeners. */
    protected void initListener() {
    }

    // Connection hooks for the app. The stand-in's service has no connection to lose or
    // take over, so it calls none of them.
    protected void onConnectionConflict() {
    }

    protected void onCurrentAccountRemoved() {
    }

    protected void onConnectionDisconnected(int error) {
    }

    protected void onConnectionConnected() {
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public HXSDKModel getModel() {
        return hxModel;
    }

    public String getHXId() {
        if (hxId == null) {
            hxId = hxModel.getHXId();
        }
        return hxId;
    }

    public void setHXId(String hxId) {
        if (hxModel.saveHXId(hxId)) {
            this.hxId = hxId;
        }
    }

    public String getPassword() {
        if (password == null) {
            password = hxModel.getPassword();
        }
        return password;
    }

    public void setPassword(String password) {
        if (hxModel.savePassword(password)) {
            this.password = password;
        }
    }

    /** Signs out of the chat service, forgets the password and the notifications. */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        setPassword(null);
        notifier.reset();
        if (callback != null) {
            // The callback's onSuccess always comes at once on the calling thread and onError
            // never does, unlike the Easemob helper, which answers when the chat service's
            // sign-out ends.
            callback.onSuccess();
        }
    }
}
