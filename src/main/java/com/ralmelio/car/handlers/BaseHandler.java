/*
 * Base for request handlers. Each reply from AsyncHttpRequestHelper first passes through
 * handleMessage here. That method clears isRunning, dismisses an attached loading dialog unless
 * the handler was told to keep it, and records in isException whether the reply was an exception;
 * subclasses check that flag before parsing. isLogin treats codes -2 and -98 as not logged in and
 * starts LoginActivity for a result, so the context must be an Activity.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.models.BaseInfo;
import com.ralmelio.car.utlis.Utility;

/**
 * 基础Handler
 *
 */
public class BaseHandler extends Handler {
	public static final int CODE_NOT_LOGIN = -98; //请求返回的登陆失败
    public boolean isDestroy = false; //是否已经销毁
    public boolean isRunning = false; //请求任务是否正在执行
    
    protected Boolean isException = false; //是否发生异常
    protected Context context; //上下文对象
	/**
	 * This defaults to true; passing false to the two-argument constructor keeps the loading
	 * dialog open when replies arrive.
	 */
	private Boolean ishideDialog = true; //是否在请求返回时隐藏对话框
    private AlertDialog loadingDialog = null; //载入对话框

	public BaseHandler(Context context) {
		this.context = context;
	}
	
	public BaseHandler(Context context,boolean ishideDialog) {
		this.context = context;
		this.ishideDialog = ishideDialog;
	}
	
	public void handleMessage(Message msg) {
		// It is cleared before the switch, so a subclass can issue its next request even after an
		// exception or no-network reply.
		isRunning = false; //任务完成
		
		if(loadingDialog!= null && ishideDialog)
			loadingDialog.dismiss();
		
		switch (msg.what) {
		case AsyncHttpRequestHelper.WHAT_EXCEPTION: //请求发生异常
			isException = true;
			Exception e = (Exception)msg.obj;
			LogHelper.e(BaseHandler.class.getSimpleName(),e);
			break;
		// This case leaves isException at whatever the previous reply set, unlike the exception
		// and default cases.
		case AsyncHttpRequestHelper.WHAT_NONETWORK: //无网络
			Utility.showToast(context,context.getResources().getString(R.string.no_network));
			break;
		default:
			isException = false;
			break;
		}
		
	}
	
	/*
	 * 判断是否已经登陆
	 */
	protected boolean isLogin(BaseInfo info) {
		boolean islogin = true;
		// The check returns false and opens the login screen with request code 1. Any other code
		// counts as logged in.
		if(info.getCode() == -2 || info.getCode() == CODE_NOT_LOGIN ){ //登陆出现异常,或者是用户未登录
			islogin = false;
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).startActivityForResult(intent,1);
		}
		return islogin;
	}
	
	/**
	 * 设置载入对话框
	 */
	public void setLoadingDialog(AlertDialog dialog) {
		this.loadingDialog = dialog;
	}
	
	public AlertDialog getLoadingDialog(){
		return this.loadingDialog;
	}
	
	/**
	 * 获取上下文
	 */
	public Context getContext() {
		return this.context;
	}

}
