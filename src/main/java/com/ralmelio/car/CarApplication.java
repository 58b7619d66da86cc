/*
 * Sets up process-wide services when the app starts. These are the log file path, the chat SDK
 * helper, the app context for Utility, an exception handler that reports to the "/api" URL, and
 * the Baidu map SDK. It keeps static references to itself and its context so code without a
 * Context can reach them. The username and password accessors only forward to the static helper.
 */
package com.ralmelio.car;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chatui.CarHXSDKHelper;
import com.ralmelio.android.utils.ExceptionHandler;
import com.ralmelio.android.utils.FileHelper;
import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.android.utils.Utility;
import com.ralmelio.car.api.AppApi;

import java.util.Map;

public class CarApplication extends Application {

	/**
	 * Assigned in onCreate, so it is null until the Application has been created.
	 */
	public static Context applicationContext;
	private static CarApplication instance;
	public static CarHXSDKHelper hxSDKHelper = new CarHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.setLogFilePath(FileHelper.GetLogFilePath());
		applicationContext = this;
		instance = this;
		
		//初始化环信
		hxSDKHelper.onInit(this);

		Utility.initAppContext(getApplicationContext());
		// The exception handler gets both the raw map from exceptionTrace and the string map that
		// getAPIParms builds from it, along with the URL.
		Map<String, Object> parmsData = AppApi.exceptionTrace(getString(R.string.appcode));
		String url = com.ralmelio.car.utlis.Utility.getAPIUrl("/api");
		Map<String, String> parmsApp = com.ralmelio.car.utlis.Utility.getAPIParms(parmsData);
		ExceptionHandler.getInstance().init(getApplicationContext(), url, true, parmsData, parmsApp);
		// The log file path is set a second time, after the exception handler has been
		// initialised.
		LogHelper.setLogFilePath(FileHelper.GetLogFilePath());

		SDKInitializer.initialize(this);
	}
	
    public static CarApplication getInstance() {
        return instance;
    }

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
        return hxSDKHelper.getPassword();
    }
    
    public void setUserName(String username){
    	hxSDKHelper.setHXId(username);
    }
    
    public void setPassword(String pwd){
    	hxSDKHelper.setPassword(pwd);
    }
    
    public void logout(final EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
	}

}
