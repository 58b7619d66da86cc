/*
 * Static helpers for an Android app: UTF-8 Base64 encoding and decoding of text, network checks,
 * Handler messages, dial and install intents, the app's version name, sizing a ListView to its
 * items, the telephony service and null-tolerant string conversion. The only shared state is
 * mContext. initAppContext sets it, and the no-argument isNetworkAvailable reads it, so that check
 * returns false until initAppContext has been called.
 */
package com.ralmelio.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;

public class Utility {

	
	/**
	 * Null until initAppContext runs. Read only by the no-argument isNetworkAvailable.
	 */
	private static Context mContext;
	
	public static String base64encode(String content){
		
		// Null input gives null. DEFAULT wraps long output and ends it with a newline, so "hi"
		// encodes to "aGk=" followed by a newline.
		String encStr=null;
		
		if(content!=null){
			try {
				encStr=Base64.encodeToString(content.getBytes("utf-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return encStr;
	}
	
	public static String base64decode(String encStr){
		String decStr=null;
		if(encStr!=null){
			try {
				// DEFAULT decoding skips line breaks, so output from base64encode round-trips.
				// Malformed Base64 throws IllegalArgumentException, which is not caught here.
				byte[] decodeBytes=Base64.decode(encStr.getBytes("utf-8"), Base64.DEFAULT);
				decStr=new String(decodeBytes,"utf-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is supported on every Java platform, so this branch is not expected, and
				// the result would stay null.
				e.printStackTrace();
			}
		}
		return decStr;
	}
	
	/**
	 * 判断是否有网络
	 * @param ctx Activity上下文
	 */
	public static boolean isNetworkAvailable(Context ctx){
		
		boolean state=false;
		
		//获取手机所有连接管理对象
		ConnectivityManager conn=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net=conn.getActiveNetworkInfo();//只获取活动网络信息
		// Both steps are needed: with no active network, getActiveNetworkInfo returns null and the
		// result stays false.
		if(net!=null&&net.isAvailable()){
			state=true;
		}
		
		return state;
	}
	
	/**
	 * 初始化工具类
	 * @param context
	 */
	public static void initAppContext(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 判断是否有网络
	 */
	public static boolean isNetworkAvailable(){
		
		boolean state=false;
		
		if(mContext==null)
		{
			// Only logs, so the method returns false and callers treat the app as offline.
			Log.e(Utility.class.getSimpleName(), "mContext is null");
		}
		else
		{
			//获取手机所有连接管理对象
			ConnectivityManager conn=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net=conn.getActiveNetworkInfo();//只获取活动网络信息
			if(net!=null&&net.isAvailable()){
				state=true;
			}
		}
		
		return state;
	}
	
	public static void SendMessage(Handler handler, int what, Object data){

    	// obtainMessage stores what and data as obj, and the message is handled on the Handler's
    	// looper thread.
    	handler.sendMessage(handler.obtainMessage(what,data));
    	
    }
	
	/**
	 * 拨打电话
	 * @param mobile 电话号码
	 */
	public static void CallPhone(Context ctx,String mobile){
		// Null or empty numbers do nothing. ACTION_CALL starts the call directly and needs the
		// CALL_PHONE permission, or startActivity throws SecurityException.
		if(!TextUtils.isEmpty(mobile)){
			Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));
			ctx.startActivity(intent);
		}
	}
	 /**
     * 取本地版本号
     * 
     * @param context
     * @return 本地版本号
     */
    public static String getVersion(Context context) {
        String appVersionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            // A missing package or any other exception leaves the empty string as the result.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                appVersionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }
    
    /**
     * 安装apk
     * @param ctx
     * @param apkPath apk的绝对路径
     */
    public static void InstallApk(Context ctx,String apkPath){
    	
    	Intent i=new Intent();
    	i.setAction(Intent.ACTION_VIEW);
    	// NEW_TASK lets a non-Activity context start the installer. From Android 7 on the file goes
    	// by a content URI that the installer is granted to read.
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	i.setDataAndType(FileShareProvider.getUri(ctx, apkPath), "application/vnd.android.package-archive");
    	ctx.startActivity(i);
    }
	
	
    /**
     * listview的ScrollView嵌套时ListView只显示一行的解决方案
     * 
     * @param listView 需要按子项计算高度的listview
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
		
		ListAdapter listAdapter=listView.getAdapter();
		if(listAdapter==null)
			return;
		int count=listAdapter.getCount();
		if(count==0)
			return;
		
		int height=0;
		// Each row is built fresh with a null convertView. measure(0,0) passes UNSPECIFIED specs,
		// so each row reports its natural height.
		for(int i=0;i<count;i++){
			View item=listAdapter.getView(i, null, listView);
			item.measure(0,0);//每次都必须测量
			height+=item.getMeasuredHeight();//累计高度
		}
		
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 40px with a 2px divider give 120
		// + 2*2 = 124.
		params.height=height+((count-1)*listView.getDividerHeight());//累计分割线
		listView.setLayoutParams(params);
		
	}
    /**
     * 获取设备信息
     * @param context
     */
    public static TelephonyManager getTelephonyManager(Context context) {  
    	return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
	 * 将对象转换string
	 * @param value 输入的待转换对象
	 */
	public static String convert2String(Object value){
		
		String rlt="";
		// Null becomes an empty string rather than the text "null".
		if(value==null)
			return rlt;
		
		rlt=value.toString();
		
		return rlt;
	}
	
}
