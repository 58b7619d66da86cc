/*
 * Connects the chat SDK's events to this app. A registered event listener decides whether new
 * messages go to the notification bar, based on two activity lists that screens push and pop while
 * they are in front. A notification info provider builds the name, ticker text and launch intent
 * for each notification. For command messages, or senders with no usable local record, it resolves
 * technician details from the message's JSON attribute or from a server request, caches them in
 * memory and in SQLite, and then opens the chat screen. A custom notifier skips silent and muted
 * conversations, and logout ends any call first and clears the contact cache on success.
 */
package com.easemob.chatui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ChatActivity;
import com.easemob.chatui.domain.User;
import com.easemob.chatui.utils.CommonUtils;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.sqlite.SQLiteHelper;
import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.MainActivity;
import com.ralmelio.car.api.TechApi;
import com.ralmelio.car.models.AskResponseInfo;
import com.ralmelio.car.models.IMActionOption;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.utlis.SqliteUpdate;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.httpclient.HttpClientHelper;
import com.ralmelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HX Helper类
 */
public class CarHXSDKHelper extends HXSDKHelper {
    private static final String TAG = "CarHXSDKHelper";
    /**
	 * contact list in cache
	 */
	private Map<String, User> contactList;

	/**
	 * EMEventListener
	 */
	protected EMEventListener eventListener = null;
	
	/**
	 * 当前在前台的界面，为空时新消息走通知栏
	 */
    private List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Separate from activityList and consulted only for command messages, so a screen can take
     * over command handling without taking over ordinary messages.
     */
    private List<Activity> activityCmdList = new ArrayList<Activity>();
    /**
     * Inserts at index 0 so the most recently pushed screen comes first; the contains check keeps
     * each activity at most once, so a single pop removes it fully even after repeated pushes.
     */
    public void pushActivity(Activity activity){
        if(!activityList.contains(activity)) {
            activityList.add(0,activity);
        }
    }
    public void popActivity(Activity activity){
        activityList.remove(activity);
    }
    /**
     * Same front-insert, no-duplicate rule as pushActivity, applied to the command-screen list.
     */
    public void pushCmdActivity(Activity activity){
        if(!activityCmdList.contains(activity)) {
            activityCmdList.add(0,activity);
        }
    }
    public void popCmdActivity(Activity activity){
        activityCmdList.remove(activity);
    }
    
	
	@Override
	protected void initHXOptions(){
	    super.initHXOptions();
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		// Adds the message listener on top of the base listeners; each call registers a new
		// listener object, since nothing here unregisters the previous one.
		initEventListener();
	}
	
	/**
	 * 监听事件
	 */
	protected void initEventListener() {
		eventListener = new EMEventListener() {

			@Override
			public void onEvent(EMNotifierEvent event) {

				EMMessage message = null;
				if (event.getData() instanceof EMMessage) {
				    message = (EMMessage) event.getData();
				}

				switch (event.getEvent()) {
				case EventNewMessage: { // 普通消息
				    if (com.ralmelio.car.utlis.Constant.App.ISLOG) {
                        LogHelper.e(TAG,"receive the event : " + event.getEvent() + ",id : "
                                + message.getMsgId());
                        LogHelper.e(TAG,"接收到信息 : " + activityList.size() + ","
                                + event.getEvent() + ",id : "
                                + message.getMsgId());
                    }
                    // An empty list means no pushed screen is showing chats, so the message goes
                    // to the notifier; when any screen is pushed, nothing is done here and that
                    // screen is left to show it.
                    if(activityList.size()<=0){
                        if (com.ralmelio.car.utlis.Constant.App.ISLOG) LogHelper.e(TAG,"通知栏处理");
					    HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
					}
					break;
				}
                case EventNewCMDMessage:  //命令（透传）消息
                    if (com.ralmelio.car.utlis.Constant.App.ISLOG) {
                        LogHelper.e(TAG,"收到透传消息");
                        LogHelper.e(TAG,"receive the event : " + event.getEvent() + ",id : "
                                + message.getMsgId());
                    }
                    
                    CmdMessageBody cmdMsgBody = (CmdMessageBody)message.getBody();  
                    final String action = cmdMsgBody.action;//获取自定义action
                    if (com.ralmelio.car.utlis.Constant.App.ISLOG) {
                        LogHelper.e(TAG,String.format("透传消息：action:%s,message:%s", action,message.toString()));
                        LogHelper.e(TAG,"透传数据：" + message.getStringAttribute("json",""));
                    }
                    
                    // Only the ask-response action raises a notification, and only when no command
                    // screen is pushed; command messages with any other action are dropped here.
                    if(activityCmdList.size()<=0 && action.equals(IMActionOption.AskResponse.getValue())){
                        if (com.ralmelio.car.utlis.Constant.App.ISLOG) LogHelper.e(TAG,"通知栏处理");
                        HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                    }

                    break;
				case EventDeliveryAck: // 发送ack
					// Delivery and read receipts just flag the message object the event carries.
					message.setDelivered(true);
					break;
				case EventReadAck: // 已读回执
					message.setAcked(true);
					break;
				default:
					break;
				}

			}
		};
		// Registration is what makes onEvent fire; until this line runs, no events reach the
		// listener.
		EMChatManager.getInstance().registerEventListener(eventListener);
	}

	/**
	 * 自定义通知栏提示内容
	 */
	@Override
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		//可以覆盖默认的设置
		return new HXNotifier.HXNotificationInfoProvider() {
			
			// Looks the sender up by its chat id, so every provider method keys technician data on
			// message.getFrom().
			private TechInfo getTechInfo(EMMessage message){
                return TechInfo.getTechInfo(appContext,message.getFrom());
			}

			@Override
			public String getUserName(EMMessage message) {
				//使用技师的真实姓名
			    TechInfo techInfo = getTechInfo(message);
			    // The real name is used only when a record exists and has a non-empty account;
			    // otherwise the name is an empty string.
			    if(techInfo!= null && !TextUtils.isEmpty(techInfo.getAccount())){
			        return techInfo.getRealname();
			    } else {
			        return "";
			    }
			}

			@Override
			public String getTitle(EMMessage message) {
				//修改标题,这里使用默认
				return null;
			}

			@Override
			public int getSmallIcon(EMMessage message) {
				//设置小图标，这里为默认
				return R.drawable.icon;
			}

			@Override
			public String getDisplayedText(EMMessage message) {
				// 设置状态栏的消息提示，可以根据message的类型做相应提示
			    String ticker = CommonUtils.getMessageDigest(message, appContext);
                // For text, bracketed tokens of two or three characters become a fixed label, e.g.
                // "hi[ab]" becomes "hi[表情]"; every non-text type yields a null ticker.
                if(message.getType() == EMMessage.Type.TXT){
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }else{
                    ticker = null;
                }
				return ticker;
			}

			@Override
			public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
			    // 设置状态栏的消息提示，可以根据message的类型做相应提示
			    String ticker = CommonUtils.getMessageDigest(message, appContext);
                // Same rule as getDisplayedText: text digests get the bracket replacement, and
                // other types return null.
                if(message.getType() == EMMessage.Type.TXT){
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }else{
                    ticker = null;
                }
				return ticker;
			}

			@Override
			public Intent getLaunchIntent(EMMessage message) {
				Intent intent = null;
		    // Command messages default to the main screen; the intent is replaced by a chat intent
		    // only when the "json" attribute is non-empty.
		    if (message.getType() == EMMessage.Type.CMD) { // 如果为透传消息，则打开主界面
		        intent = new Intent(appContext, MainActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		        String content = message.getStringAttribute("json","");
		        LogHelper.e(TAG,"抢单指令："+ content);
		        if(!TextUtils.isEmpty(content)){
    	            // 单聊
    	            // 聊天人或群id
                    intent = new Intent(appContext, ChatActivity.class);
                    // 可以直接跳转到聊天页面
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    
                    // The technician object is serialized back to JSON and parsed as TechInfo to
                    // get a typed record. That same JSON string is later passed as the "techInfo"
                    // extra, so it lacks the messageId and account set just below.
                    AskResponseInfo responseInfo = JsonHelper.fromJson(content, new TypeToken<AskResponseInfo>() {
                    });
                    long messageId  = responseInfo.getMessageId();
                    String messageContent = responseInfo.getMessageContent();
                    String techAccount = responseInfo.getTechnicianAccount();
                    String techInfoContent = JsonHelper.toJson(responseInfo.getTechnician());
                    TechInfo techInfo = JsonHelper.fromJson( techInfoContent,TechInfo.class);
                    techInfo.setMessageId(messageId);
                    techInfo.setAccount(techAccount); //对方在车邻邦中的account
                    TechInfo.cacheTechInfo(techInfo);
                    //缓存到本地
                    saveToDb(techInfo);
                    intent.putExtra("messageId", Long.valueOf(techInfo.getMessageId()));
                    intent.putExtra("userId", techInfo.getAccount());
                    intent.putExtra("nickname", techInfo.getRealname());
                    intent.putExtra("techInfo", techInfoContent);
                    intent.putExtra("content_first", true);
                    intent.putExtra("content", messageContent);
                    intent.putExtra("chatType", 1);
                    // Static flag that MainActivity reads; it is set only when a response was
                    // parsed, not when the attribute was empty.
                    MainActivity.hasResponse = true;
		        } else {
		            LogHelper.e(TAG,"透传数据为空");
		        }
              
                return intent;
		    }
			    // Non-command path: a missing local record, or one whose messageId is 0, sends the
			    // lookup to the server.
			    TechInfo techInfo = getTechInfo(message);
			    if(techInfo == null || techInfo.getMessageId() == 0){ 
			        //本地数据没有，则到服务端去找  
                    LogHelper.e(TAG,"获取技师数据："+ message.getFrom());
                    try {
                        // Synchronous HTTP GET through the helper, using the techDetail parameters
                        // built for the sender's id.
                        String content = HttpClientHelper.instance().get(Utility.getAPIUrl("/api"), Utility.getAPIParms(TechApi.techDetail(message.getFrom())));
                        LogHelper.e(TAG, content);
                        Map<String, Object> datas = JsonHelper.fromJson(content, new TypeToken<Map<String, Object>>() {
                        });
                        // The success check compares against the string "1.0" because a JSON
                        // number 1 read into a generic Object map comes back as a Double.
                        if(datas != null && datas.get("code").toString().equals("1.0")){ 
                            //code为1，表示有数据
                            TechInfo techInfoQuery = JsonHelper.fromJson(JsonHelper.toJson(datas.get("customer")), TechInfo.class);
                            techInfoQuery.setMessageId(0);
                            techInfoQuery.setAccount(message.getFrom());
                            TechInfo.cacheTechInfo(techInfoQuery);
                            //缓存到本地
                            saveToDb(techInfoQuery);
                            techInfo = techInfoQuery; 
                        }

                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, e);
                    }
                }
				// 可以根据message判断跳转到哪个界面
				intent = new Intent(appContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 // A known technician opens the chat screen; single chats get the full extras with
				 // chatType 1, and group chats get only the group id and chatType 2.
				 if(techInfo != null){
                        // 聊天人或群id
                        intent = new Intent(appContext, ChatActivity.class);
                        // 可以直接跳转到聊天页面
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        EMMessage.ChatType chatType = message.getChatType();
                        if (chatType == EMMessage.ChatType.Chat) {
    					    // 单聊
                            intent.putExtra("messageId", Long.valueOf(techInfo.getMessageId()));
                            intent.putExtra("userId", message.getFrom());
                            intent.putExtra("nickname", techInfo.getRealname());
                            intent.putExtra("techInfo", JsonHelper.toJson(techInfo));
                            intent.putExtra("content_first", true);
                            intent.putExtra("chatType", 1);
                        } else { //群组
                            intent.putExtra("groupId", message.getTo());
                            intent.putExtra("chatType", 2);
                        }
        			}  
				return intent;
			}
		};
	}
	
	/**
	 * Copies the needed fields into a fresh TechInfo's values map and upserts it, updating when a
	 * matching row exists and inserting otherwise; each call opens a new SQLiteHelper.
	 */
	private void saveToDb(TechInfo techInfo){
	    //缓存到本地
        TechInfo dbTechInfo = new TechInfo();
        dbTechInfo.setAccount(techInfo.getAccount());
        dbTechInfo.values.put("id",techInfo.getId());
        dbTechInfo.values.put("ability_id",techInfo.getAbility_id());
        dbTechInfo.values.put("ability_id_string",techInfo.getAbility_id_string());
        dbTechInfo.values.put("account",techInfo.getAccount());
        dbTechInfo.values.put("lat",techInfo.getLat());
        dbTechInfo.values.put("level",techInfo.getLevel());
        dbTechInfo.values.put("lng",techInfo.getLng());
        dbTechInfo.values.put("pic_url",techInfo.getPic_url());
        dbTechInfo.values.put("realname",techInfo.getRealname());
        dbTechInfo.values.put("service_count",techInfo.getService_count());
        dbTechInfo.values.put("messageId",techInfo.getMessageId());
        SQLiteHelper sqliteHelper = new SQLiteHelper(appContext,new SqliteUpdate());
        if(sqliteHelper.isExists(dbTechInfo)){
            sqliteHelper.update(dbTechInfo);
        }else{
            sqliteHelper.insert(dbTechInfo);
        }
	}

	@Override
	protected void onConnectionConflict() {
		LogHelper.e(TAG,"环信连接冲突");
	}

	@Override
	protected void onCurrentAccountRemoved() {
		LogHelper.e(TAG,"用户退出环信");
	}
	
	@Override
	protected void onConnectionDisconnected(int error) {
		LogHelper.e(TAG,"环信连接失败："+ error);
	}
	
	@Override
	protected void onConnectionConnected(){
	    LogHelper.e(TAG,"环信连接成功！");
	}

	@Override
	protected HXSDKModel createModel() {
		// The model created here is the one that getModel and the notifier cast back to
		// CarHXSDKModel.
		return new CarHXSDKModel(appContext);
	}
	

	/**
	 * 自定义通知
	 */
	@Override
	public HXNotifier createNotifier() {
		return new HXNotifier() {
			
	        // Synchronized so that concurrent messages run the mute check and the alert one at a
	        // time.
	        @Override
	        public synchronized void onNewMsg(final EMMessage message) {

	        	// Silent messages return before any muting check, notification or sound.
	        	if(EMChatManager.getInstance().isSlientMessage(message)){
	        		return;
	        	}
	        	// The key is the sender for single chats and the recipient group id otherwise, and
	        	// it is matched against a list read from the model.
	        	String chatUsername = null;
	        	List<String> notNotifyIds = null;
	        	// 获取设置的不提示新消息的用户或者群组ids
	            if (message.getChatType() == EMMessage.ChatType.Chat) {
	            	chatUsername = message.getFrom();
	            	notNotifyIds = ((CarHXSDKModel) hxModel).getDisabledGroups();
	            }else {
	            	chatUsername = message.getTo();
	            	notNotifyIds = ((CarHXSDKModel) hxModel).getDisabledIds();
	            }
	            
	            // A null list counts as nothing muted. The foreground flag only changes the
	            // sendNotification call, and vibration and tone run in both cases.
	            if (notNotifyIds == null || !notNotifyIds.contains(chatUsername)) {
	                
	                // 判断app是否在后台
	                if (!EasyUtils.isAppRunningForeground(appContext)) {
	                    EMLog.d(TAG, "app is running in backgroud");
	                    sendNotification(message, false);
	                } else {
	                    sendNotification(message, true);
	                    
	                }
	                viberateAndPlayTone(message);
	            }
	        }
	    };
	}

    @Override
    public CarHXSDKModel getModel(){
        return (CarHXSDKModel) hxModel;
    }
	
	/**
	 * 获取缓存的联系人列表，未缓存时从数据库加载
	 */
	public Map<String, User> getContactList() {
		// Loaded lazily, once, and only while a chat id is set; with no id the field stays null,
		// and after logout resets it the next call reloads it from the model.
		if (getHXId() != null && contactList == null) {
			contactList = getModel().getContactList();
		}
		return contactList;
	}
	

	
	public void setContactList(Map<String, User> contactList) {
	    this.contactList = contactList;
	}
	

	@Override
	public void logout(final EMCallBack callback) {
	    // Any active call is ended before the SDK logout starts.
	    endCall();
		super.logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// Clears the cache and closes the model's database before forwarding success, so a
				// later login reloads contacts and does not see the previous user's data.
				setContactList(null);
				getModel().closeDB();
				// A null callback is allowed; each forwarding branch checks it before calling.
				if(callback != null){
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if(callback != null){
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if(callback != null){
					callback.onProgress(progress, status);
				}
			}
		});
	}
	
    /**
     * 结束通话
     */
  void endCall() {
      // Exceptions are caught and printed, so a failing endCall never stops logout from
      // proceeding.
      try {
          EMChatManager.getInstance().endCall();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }
}
