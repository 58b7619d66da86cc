/*
 * Drives the ask-a-technician panel from messages posted to this handler. Replies to ask, retry,
 * cancel and completion requests arrive as JSON text, while a technician's answer arrives as an
 * EMMessage. A successful ask or retry shows the panel and starts two AsyncTasks on the thread
 * pool: one counts up the technicians being contacted, and the other counts down the wait while
 * sliding the time label left and draining the progress bar. Both tasks and cancelAsk share the
 * isTaskStop flag. cancelAsk and the count task read view fields that ask looks up, so a
 * successful ask must come before them. A technician's answer is passed to TechInfo.cacheTechInfo,
 * stored in SQLite, and then opened in the chat screen.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.sqlite.SQLiteHelper;
import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.MainActivity;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.models.AskResponseInfo;
import com.ralmelio.car.models.IMInfo;
import com.ralmelio.car.models.QuestionStatusOption;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Constant;
import com.ralmelio.car.utlis.SqliteUpdate;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

import java.util.Map;
import java.util.Random;

public class IMHandler extends BaseHandler {
	final String TAG = IMHandler.class.getSimpleName();
	
	/**
	 * Message codes. Only WHAT_ASK_RESPONSE carries an EMMessage in obj; the others carry a JSON
	 * reply whose text is parsed into IMInfo.
	 */
	public final static int WHAT_ASK = 1;
	public final static int WHAT_ASK_RESPONSE = 2;
	public final static int WHAT_SWITCH_TECH = 3;
	public final static int WHAT_COMPLETE_ASK = 4;
	public final static int WHAT_ASK_CONFIRM = 5;
	public final static int WHAT_ASK_CANCEL = 6;
	
	/**
	 * Codes for the retry request and its completion reply. A failed reply to either takes one
	 * back from MainActivity.retryAskCount.
	 */
	public final static int WHAT_ASK_RETRY = 7;
	public final static int WHAT_ASK_RETRY_COMPLETED = 8;
	
	/**
	 * Details of the latest technician answer, filled by askResponse from the message's json
	 * attribute.
	 */
	String messageContent = "";
	String techAccount = "";
	String techInfoContent = "";
	long messageId = 0;
	/**
	 * Technician count from the last successful ask; retryAsk restarts the count task with it.
	 */
	int techNumber = 0;
	
	AlertDialog infoDialog;
	/**
	 * Panel views, looked up with findViewById on the activity the first time they are needed and
	 * then kept.
	 */
	LinearLayout llAskInfo;
	TextView tvAskInfo;
	LinearLayout llAskInfoInner;
	TextView tvTime;
	ProgressBar pbTime;
	Button btnNegative;
	Button btnPositive;
	TextView vLine;
	
	/**
	 * Technician from the last answer, with account and messageId set before it is cached.
	 */
	TechInfo techInfo;
	/**
	 * Stop flag read by both task loops and their progress callbacks. cancelAsk sets it; ask and
	 * retryAsk clear it.
	 */
	private boolean isTaskStop = false;
	/** The running technician count and countdown. */
	AsyncTask<Integer, Integer, Void> task, taskTime;
	ImageLoadHandler handlerImage = new ImageLoadHandler();
	
	public IMHandler(Context context) {
		super(context);
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Both flags come from BaseHandler; once either is set, every later message is dropped
		// here.
		if(isException | isDestroy) {
			return ;
		}
		
		switch (msg.what) {
		case WHAT_ASK_RESPONSE:
			askResponse((EMMessage)msg.obj);
			break;

		default:
			// Every other code expects a JSON reply in obj. A null or empty text is printed and
			// dropped, so no view changes.
			String content;
			if(msg.obj == null) {
				content = "";
			} else {
				content = msg.obj.toString();
			}
			if(TextUtils.isEmpty(content)) {
				System.out.println("content为空！");
				break;
			}
			
			switch (msg.what) {
			case WHAT_ASK:
				IMInfo askInfo = JsonHelper.fromJson(content, new TypeToken<IMInfo>() {});
				// Ask and completion replies are acted on only when isLogin accepts the parsed
				// info; cancel and retry replies skip that check.
				if(isLogin(askInfo)) {
					ask(askInfo);
				}
				break;
				
			case WHAT_COMPLETE_ASK:
				IMInfo completeAskInfo = JsonHelper.fromJson(content, new TypeToken<IMInfo>() {});
				if(isLogin(completeAskInfo)) {
					completeAsk(completeAskInfo);
				}
				break;
				
			case WHAT_ASK_CANCEL:
				cancelAsk(JsonHelper.fromJson(content, new TypeToken<IMInfo>() {}));
				break;
				
			case WHAT_ASK_RETRY:
				retryAsk(JsonHelper.fromJson(content, new TypeToken<IMInfo>() {}));
				
				break;
				
			case WHAT_ASK_RETRY_COMPLETED:
				retryAskComplete(JsonHelper.fromJson(content, new TypeToken<IMInfo>() {}));
				break;
				
			// Codes without a case, such as WHAT_SWITCH_TECH and WHAT_ASK_CONFIRM, end here with
			// no action.
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Only a failed completion reply does anything: it shows a toast and lowers
	 * MainActivity.retryAskCount by one. A success is silent.
	 */
	private void retryAskComplete(IMInfo info){
		if(info.getCode() != 1){
			Utility.showToast(context, "重发失败，请重试！");
			--MainActivity.retryAskCount;
		}	
	}
		
	/**
	 * On success this restarts both tasks without showing the panel itself, which the count task's
	 * first non-zero update makes visible. On failure it acts like retryAskComplete.
	 */
	private void retryAsk(IMInfo info) {
		if(info.getCode() == 1) {
			Activity activity = (Activity) context;
			// This local lookup shadows the field of the same name. The new messageId is tagged on
			// this inner panel, while ask tags the outer one.
			LinearLayout llAskInfoInner = (LinearLayout)activity.findViewById(R.id.llAskInfoInner);
			llAskInfoInner.setTag(R.id.id, info.getMessageId());
			
			if(tvTime == null) {
				tvTime = (TextView)activity.findViewById(R.id.tvTime);
			}
			if(pbTime == null) {
				pbTime = (ProgressBar)activity.findViewById(R.id.pbTime);
			}
			if(btnNegative == null) {
				btnNegative = (Button)activity.findViewById(R.id.btnNegative);
			}
			if(btnPositive == null) {
				btnPositive = (Button)activity.findViewById(R.id.btnPositive);
			}
			if(vLine == null) {
				vLine = (TextView)activity.findViewById(R.id.vLine);
			}
			
			// Restarts the technician count from the techNumber kept by the last successful ask. As in
			// ask, a stop left by cancelAsk is cleared first.
			isTaskStop = false;
			task = getTechTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, techNumber);
			
			//计算时间标签可移动的宽度
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)llAskInfoInner.getLayoutParams();
			// The label's travel width is the screen width less the inner panel's side margins,
			// less the label's own width. For example, a 1080 px screen with margins of 40 and a
			// 100 px label gives 900 px of travel.
			int leftMargin = Utility.getDisplayWidth(context) - lp.leftMargin - lp.rightMargin;
			taskTime = getTimeTask(); 
			taskTime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leftMargin - tvTime.getWidth());
			
			// Until the countdown reaches 0, only the negative button shows, so it takes the
			// rounded bottom background. The time task shows the other button and the divider
			// again at 0.
			btnNegative.setBackgroundResource(R.drawable.bg_white_circle_bottom_selector);
			btnPositive.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
			
		} else {
			Utility.showToast(context, "重发失败，请重试！");
			--MainActivity.retryAskCount;
		}
	}

	/**
	 * Hides the panel, stops both tasks, and puts the label, text and progress bar back in their
	 * starting state, so the next countdown begins from the right.
	 */
	private void cancelAsk(IMInfo info) {
		Activity activity = (Activity) context;
		if(llAskInfo == null) {
			llAskInfo = (LinearLayout)activity.findViewById(R.id.llAskInfo);
		}
		llAskInfo.setVisibility(View.GONE);
		// Setting this makes both running tasks leave their loops and ignore any progress still
		// queued. Cancelling them too keeps them stopped when a new ask clears the flag at once.
		isTaskStop = true;
		task.cancel(true);
		taskTime.cancel(true);
		
		//重置时间为开始位置
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)llAskInfoInner.getLayoutParams();
		// This uses the same width as ask, so the reset margin equals the first margin the time
		// task publishes (i = 0).
		int leftMargin = Utility.getDisplayWidth(context) - lp.leftMargin - lp.rightMargin;
		
		//因为使用的是RelativeLayout,所有只能new MarginLayoutParams()
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(tvTime.getLayoutParams());   
        layoutParams.setMargins(leftMargin - tvTime.getWidth(), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);   
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);   
        tvTime.setLayoutParams(params);
        // Shows the full wait time and a full bar, matching the time task's first step.
        tvTime.setText(Constant.App.QuestionWaitTime + "s");
        pbTime.setProgress(100);
        
        btnNegative.setBackgroundResource(R.drawable.bg_white_circle_bottom_selector);
		btnPositive.setVisibility(View.GONE);
		vLine.setVisibility(View.GONE);
	}

	/**
	 * On success this remembers the technician count and wait time, then starts both tasks. On
	 * failure it only hides the panel.
	 */
	private void ask(IMInfo info) {
		if(Constant.App.ISLOG) {
			LogHelper.e(TAG, "ask");
		}
		
		Activity activity = (Activity) context;
		if(llAskInfo == null) {
			llAskInfo = (LinearLayout)activity.findViewById(R.id.llAskInfo);
		}
		
		if(tvAskInfo == null) {
			tvAskInfo = (TextView)activity.findViewById(R.id.tvAskInfo);
		}
		if(info.getCode() == 1) {
			techNumber = info.getNumber();
			// QuestionWaitTime is a global that the time task reads at every step and that
			// cancelAsk uses when it resets the label.
			Constant.App.QuestionWaitTime = info.getWaitTime();
			
			if(llAskInfoInner == null) {
				llAskInfoInner = (LinearLayout)activity.findViewById(R.id.llAskInfoInner);
			}
			// The question's messageId is kept as a tag under R.id.id on the outer panel.
			llAskInfo.setTag(R.id.id, info.getMessageId());
			
			if(tvTime == null) {
				tvTime = (TextView)activity.findViewById(R.id.tvTime);
			}
			if(pbTime == null) {
				pbTime = (ProgressBar)activity.findViewById(R.id.pbTime);
			}
			if(btnNegative == null) {
				btnNegative = (Button)activity.findViewById(R.id.btnNegative);
			}
			if(btnPositive == null) {
				btnPositive = (Button)activity.findViewById(R.id.btnPositive);
			}
			if(vLine == null) {
				vLine = (TextView)activity.findViewById(R.id.vLine);
			}
			btnPositive.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
			btnNegative.setBackgroundResource(R.drawable.bg_white_circle_bottom_selector);
			
			//计算时间标签可移动的宽度
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)llAskInfoInner.getLayoutParams();
			int leftMargin = Utility.getDisplayWidth(context) - lp.leftMargin - lp.rightMargin;
			
			// The flag must be cleared before the tasks start, or a stop left by an earlier
			// cancelAsk would end their loops at once.
			isTaskStop = false;
			task = getTechTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, techNumber);
			
			taskTime = getTimeTask();
			// getWidth returns 0 until the label has been laid out; in that case the label travels
			// the whole width computed above.
			taskTime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leftMargin - tvTime.getWidth());
		} else {
			llAskInfo.setVisibility(View.GONE);
		}
	}
	/**
	 * Handles a technician's answer: hides the ask panel, reads the answer from the json
	 * attribute, saves the technician and opens the chat with them.
	 */
	private void askResponse(EMMessage emMessage) {
		// Cleared first so that an answer without json leaves no earlier id behind.
		messageId = 0;
		CmdMessageBody body = (CmdMessageBody)emMessage.getBody();
		
		Activity activity = (Activity) context;
		final TextView tvAskInfo = (TextView)activity.findViewById(R.id.tvAskInfo);
		tvAskInfo.setVisibility(View.GONE);
		LinearLayout llAskInfo = (LinearLayout)activity.findViewById(R.id.llAskInfo);
		if(llAskInfo != null) {
			llAskInfo.setVisibility(View.GONE);
		}
		
		View.OnClickListener positiveClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(infoDialog != null) {
					infoDialog.dismiss();
				}
				
				String url = Utility.getAPIUrl("/api");
				Map<String, Object> parms = UserApi.askConfirm(UserInfo.currentUser(context).getToken(), messageId);
				Map<String, String> fields = Utility.getAPIParms(parms);
				
				AsyncHttpRequestHelper.post(IMHandler.this, WHAT_ASK_CONFIRM, url, fields);
				
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", techAccount);
				intent.putExtra("techInfo", techInfoContent);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			}
		};
		View.OnClickListener negativeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(infoDialog != null) {
					infoDialog.dismiss();
				}
				
				tvAskInfo.setVisibility(View.VISIBLE);
				String url = Utility.getAPIUrl("/api");
				Map<String, Object> parms = UserApi.switchTech(UserInfo.currentUser(context).getToken(), messageId);
				Map<String, String> fields = Utility.getAPIParms(parms);
				
				AsyncHttpRequestHelper.post(IMHandler.this, WHAT_SWITCH_TECH, url, fields);
			}
		};
		
		// A missing attribute gives the empty default, which only logs and opens nothing.
		String json = emMessage.getStringAttribute("json", "");
		if(Constant.App.ISLOG) {
			LogHelper.e(TAG, json);
		}
		if(!TextUtils.isEmpty(json)) {
			AskResponseInfo askResponseInfo = JsonHelper.fromJson(json, new TypeToken<AskResponseInfo>() {});
			messageId = askResponseInfo.getMessageId();
			messageContent = askResponseInfo.getMessageContent();
			techAccount = askResponseInfo.getTechnicianAccount();
			// Re-serialising the technician and parsing it back gives a TechInfo on which account
			// and messageId can be set. The same JSON text is also passed to the chat screen.
			techInfoContent = JsonHelper.toJson(askResponseInfo.getTechnician());
			System.out.println(techInfoContent);
			techInfo = JsonHelper.fromJson(techInfoContent, TechInfo.class);
			techInfo.setAccount(techAccount);
			techInfo.setMessageId(messageId);
			TechInfo.cacheTechInfo(techInfo);
			
			// A separate TechInfo whose values map holds one entry per column, including this
			// answer's messageId.
			TechInfo dbTechInfo = new TechInfo();
			dbTechInfo.setAccount(techAccount);
			dbTechInfo.values.put("id", techInfo.getId());
			dbTechInfo.values.put("ability_id", techInfo.getAbility_id());
			dbTechInfo.values.put("ability_id_string", techInfo.getAbility_id_string());
			dbTechInfo.values.put("account", techInfo.getAccount());
			dbTechInfo.values.put("lat", techInfo.getLat());
			dbTechInfo.values.put("level", techInfo.getLevel());
			dbTechInfo.values.put("lng", techInfo.getLng());
			dbTechInfo.values.put("pic_url", techInfo.getPic_url());
			dbTechInfo.values.put("realname", techInfo.getRealname());
			dbTechInfo.values.put("service_count", techInfo.getService_count());
			dbTechInfo.values.put("messageId", messageId);
			
			SQLiteHelper sqliteHelper = new SQLiteHelper(context, new SqliteUpdate());
			// Updates the row when isExists finds one and inserts otherwise, so a repeated answer
			// that isExists matches does not add a second row.
			if(sqliteHelper.isExists(dbTechInfo)) {
				sqliteHelper.update(dbTechInfo);
			} else {
				sqliteHelper.insert(dbTechInfo);
			}
			
			Intent intent = new Intent(context, ChatActivity.class);
			
			// The chat gets the question text with content_first set to true and the status from
			// QuestionStatusOption.YiQiangDan.
			intent.putExtra("messageId", Long.valueOf(messageId));
			intent.putExtra("userId", techAccount);
			intent.putExtra("nickname", techInfo.getRealname());
			
			intent.putExtra("techInfo", techInfoContent);
			intent.putExtra("content", messageContent);
			intent.putExtra("content_first", true);
			intent.putExtra("message_status", QuestionStatusOption.YiQiangDan.getValue());
			
			// SINGLE_TOP reuses a ChatActivity already on top of the stack rather than stacking
			// another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.context.startActivity(intent);
			
		} else {
			LogHelper.e(TAG, "透传数据为空");
		}
	}

	/**
	 * Only logs a success; a failed completion reply is ignored.
	 */
	private void completeAsk(IMInfo info) {
		if(info.getCode() == 1) {
			LogHelper.e(TAG, "结束问题成功！");
		}
	}
	
	/***
	 * 当正在给技师发送问题时的状态信息
	 * @return
	 */
	private AsyncTask<Integer, Integer, Void> getTechTask() {
		// Counts from 1 up to params[0] and publishes each value. nextInt(60) + 10 gives pauses of
		// 10 to 69 ms, so the number in the panel ticks up. With 0, 0 is published once.
		return new AsyncTask<Integer, Integer, Void>() {
			// State for each task: number is the target count, and techAllCount is the last value
			// published.
			int number = 0;
			int techAllCount = 0;
			
			@Override
			protected Void doInBackground(Integer... params) {
				number = params[0];
				Random r = new Random();
				if (number == 0) {
					publishProgress(0);
				}
				
				for (int i = 0; i < number; i++) {
					if(isTaskStop || isCancelled()) {
						break;
					}
					
					techAllCount++;
					publishProgress(techAllCount);
					try {
						Thread.sleep(r.nextInt(60) + 10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				
				if(isTaskStop) {
					return ;
				}
				
				// A 0 arrives only when the target count was 0. It hides the panel and shows a
				// toast instead of a count.
				if(values[0].equals(0)){
					if(llAskInfo != null) {
						llAskInfo.setVisibility(View.GONE);
					}
					Utility.showToast(context, "目前没有技师在线，请稍后在提问！");
				} else {
					if(llAskInfo != null) {
						llAskInfo.setVisibility(View.VISIBLE);
					}
					tvAskInfo.setVisibility(View.VISIBLE);
					tvAskInfo.setText("正在向" + values[0] + "位技师发送您的问题");
					
					//SpannableStringBuilder 是可以修改样式的字符串
					SpannableStringBuilder builder = new SpannableStringBuilder(tvAskInfo.getText().toString());
					//设置ForegroundColorSpan对象
					ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
					// The count starts after the three-character prefix of the text. For 12, end
					// is 3 + 2 = 5, so characters 3 and 4 are drawn red and 1.5 times larger.
					int start = 3;
					int end = start + String.valueOf(values[0]).length();
					builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
					builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					tvAskInfo.setText(builder);
				}
			}
		};
	}
	
	/***
	 * 倒计时并移动时间标签的过程
	 * @return
	 */
	public AsyncTask<Integer, Integer, Void> getTimeTask() {
		// Runs QuestionWaitTime + 1 steps, one second apart, as i goes from 0 to the wait time.
		// Each step publishes the label's left margin, the seconds left and the percent left.
		return new AsyncTask<Integer, Integer, Void>() {
			private int distance;
			
			@Override
			protected Void doInBackground(Integer... params) {
				distance = params[0];
				
				for (int i = 0; i <= Constant.App.QuestionWaitTime; i++) {
					if(isTaskStop || isCancelled()) {
						break;
					}
					
					// Example with a wait of 30 and a distance of 900. At i = 0 it publishes 900,
					// 30 s and 100. At i = 10 it publishes 900 - 300 = 600, 20 s, and 66 after
					// integer division. At i = 30 it publishes 0, 0 s and 0.
					int leftMargin = distance * i / Constant.App.QuestionWaitTime;
					publishProgress(distance - leftMargin, Constant.App.QuestionWaitTime - i, (Constant.App.QuestionWaitTime - i) * 100 / Constant.App.QuestionWaitTime);
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				if(isTaskStop) {
					return ;
				}
				
				//按剩余时间移动时间标签
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(tvTime.getLayoutParams());   
                layoutParams.setMargins(values[0], layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);   
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);   
                tvTime.setLayoutParams(params);
                
				tvTime.setText(values[1] + "s");
				pbTime.setProgress(values[2]);
				// The last step (0 s) shows the positive button and divider that ask and retryAsk
				// hid.
				if(values[1] == 0){
					
					/* 时间为0时，显示按钮及分隔线 */
					btnPositive.setVisibility(View.VISIBLE);
					vLine.setVisibility(View.VISIBLE);
				}
			}
		};
	}
}
