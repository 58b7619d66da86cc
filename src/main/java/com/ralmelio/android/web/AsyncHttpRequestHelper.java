/*
 * Runs HTTP GET or POST requests on a small shared thread pool and parses each response as JSON
 * into a Class or TypeToken type. It then hands the result to an optional save callback and posts
 * it to a Handler under the caller's what code. A failure in the worker is posted as
 * WHAT_EXCEPTION with the exception as obj. When there is no connectivity, no request is made and
 * WHAT_NONETWORK is posted instead. The get and post overloads fix the result type to String and
 * default the charset to UTF-8, and every public overload goes through the private run. The
 * connectivity check uses Utility's stored context, so Utility.initAppContext must run first.
 */
package com.ralmelio.android.web;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.utils.Utility;
import com.ralmelio.httpclient.HttpClientHelper;
import com.ralmelio.utils.JsonHelper;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncHttpRequestHelper {

	/**
	 * Reserved what codes, 0xff00 = 65280 and 0xff01 = 65281. Callers' own codes should differ so
	 * that results are not read as errors.
	 */
	public static final int WHAT_EXCEPTION=0xff00;
	public static final int WHAT_NONETWORK=0xff01;
	
	public enum HttpMethod{
		Get,
		Post
	}
	private final static String TAG="AsyncHttpRequestHelper";
	/**
	 * Runs 2 core threads, growing to 4 when the queue of 2 is full. Extra threads idle out after
	 * 3 seconds. When all 4 threads are busy and the queue is full, DiscardOldestPolicy silently
	 * drops the oldest queued request, and its Handler never hears back.
	 */
	static ThreadPoolExecutor threadPool=new ThreadPoolExecutor(2, 4, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2) , new ThreadPoolExecutor.DiscardOldestPolicy());
	
	public static <H extends Handler> void get(final H handler,final int what,final String url){
		// The result type is String.class and no save callback is passed, so this call resolves to
		// the Class overload of run.
		run(handler, what, url, null,String.class, null, HttpMethod.Get, "UTF-8");
	}
	public static <H extends Handler> void get(final H handler,final int what,final String url,String charset){
		run(handler, what, url, null,String.class, null, HttpMethod.Get, charset);
	}
	public static <H extends Handler> void get(final H handler,final int what,final String url,final Map<String, String> params){
		run(handler, what, url, params,String.class, null, HttpMethod.Get, "UTF-8");
	}
	public static <H extends Handler> void get(final H handler,final int what,final String url,final Map<String, String> params,String charset){
		run(handler, what, url, params,String.class, null, HttpMethod.Get, charset);
	}
	public static <H extends Handler> void post(final H handler,final int what,final String url){
		run(handler, what, url, null,String.class, null, HttpMethod.Post, "UTF-8");
	}
	public static <H extends Handler> void post(final H handler,final int what,final String url,String charset){
		run(handler, what, url, null,String.class, null, HttpMethod.Post, charset);
	}
	public static <H extends Handler> void post(final H handler,final int what,final String url,final Map<String, String> params){
		run(handler, what, url, params,String.class, null, HttpMethod.Post, "UTF-8");
	}
	public static <H extends Handler> void post(final H handler,final int what,final String url,final Map<String, String> params,String charset){
		run(handler, what, url, params,String.class, null, HttpMethod.Post, charset);
	}
	
	
	
	public static <T,H extends Handler> void run(final H handler,final int what,final String url,
			                                     final Map<String, String> params,Class<T> clazz,HttpMethod method,String charset){
		// Only clazz is set, so typeToken stays null.
		run(handler, what, url, params, clazz, null, null, method, charset);
	}
	public static <T,H extends Handler> void run(final H handler,final int what,final String url,
             final Map<String, String> params,Class<T> clazz,ISaveToSqlite<T> saveToDbCallback,HttpMethod method,String charset){
		run(handler, what, url, params, clazz, null, saveToDbCallback, method, charset);
	}
	
	public static <T,H extends Handler> void run(final H handler,final int what,final String url,
            final Map<String, String> params,TypeToken<T> typeToken,HttpMethod method,String charset){
		// Only typeToken is set, so clazz stays null.
		run(handler, what, url, params, null, typeToken, null, method, charset);
	}
	public static <T,H extends Handler> void run(final H handler,final int what,final String url,
            final Map<String, String> params,TypeToken<T> typeToken,ISaveToSqlite<T> saveToDbCallback,HttpMethod method,String charset){
		run(handler, what, url, params, null, typeToken, saveToDbCallback, method, charset);
	}
	
	private static <T,H extends Handler> void run(final H handler,final int what,final String url,
            final Map<String, String> params,final Class<T> clazz,final TypeToken<T> typeToken,final ISaveToSqlite<T> saveToDbCallback,final HttpMethod method,final String charset){
		// Checked once on the calling thread before queuing. Losing the network later surfaces as
		// WHAT_EXCEPTION instead.
		if(Utility.isNetworkAvailable())
    	{
			threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try
			    	{
			        
			    		
			    		String httpRlt="";
			    		// A null method makes this switch throw NullPointerException, which the
			    		// catch below turns into WHAT_EXCEPTION.
			    		switch(method){
			    		case Get:
			    			httpRlt=HttpClientHelper.instance().get(url,params,charset);
			    			break;
			    		case Post:
			    			httpRlt=HttpClientHelper.instance().post(url,params,charset);
			    			break;
			    		}
			    		Object object=null;
			    		// clazz takes priority over typeToken. If both are null, object stays null
			    		// and a message with null obj is still sent.
			    		if(clazz!=null){
			    			object=JsonHelper.fromJson(httpRlt, clazz);
			    		}else if(typeToken!=null){
			    			object=JsonHelper.fromJson(httpRlt, typeToken);
			    		}
			    		
			    		// Runs on the pool thread before the Handler is told. If saveToDb throws,
			    		// the success message is replaced by WHAT_EXCEPTION.
			    		if(saveToDbCallback!=null)
			    			saveToDbCallback.saveToDb((T)object);
			    		
			    		if(handler!=null){
			    			// obtainMessage targets this Handler, so the result is handled on the
			    			// Handler's own thread, not the pool thread.
			    			Message msg=handler.obtainMessage(what);
			    			msg.obj=object;
			    			handler.sendMessage(msg);
			    		}
			    	}
			    	catch(Exception e)
			    	{
			    		e.printStackTrace();
			    		if(handler!=null){
			    			// The exception itself goes in obj, so the receiver can inspect it.
			    			Message msg=handler.obtainMessage(WHAT_EXCEPTION, e);
			    			handler.sendMessage(msg);
			    		}
			    	}
				}
			});
    	}
		else
		{
			// Without a Handler the failure is only logged.
			if(handler!=null)
	    		handler.sendEmptyMessage(WHAT_NONETWORK);
	    	else
	    		Log.e(TAG, "无网络");
		}
	}
	
    /**
     * Implemented by callers to store the parsed result. It is called on a pool thread, not the
     * Handler's thread.
     */
    public interface ISaveToSqlite<T>{
		void saveToDb(T t);
	}
}
