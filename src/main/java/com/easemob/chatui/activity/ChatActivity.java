/*
 * Shows one chat conversation and sends text into it. init reads the launching intent, picks the
 * peer or group id, opens the SDK conversation and decides whether the screen is read-only. The
 * adapter reads straight from that conversation, so each refresh redraws whatever the SDK now
 * holds. While the screen is resumed it listens for new messages: those for this conversation
 * refresh the list, and the rest go to the notifier. Completing the question posts to the server,
 * makes the screen read-only and, when a technician is known, asks for a rating. That rating reply
 * goes to commentHandler.
 */
package com.easemob.chatui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.utils.CommonUtils;
import com.ralmelio.car.CarApplication;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.BaseActivity;
import com.ralmelio.car.api.TechApi;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.BaseHandler;
import com.ralmelio.car.handlers.IMHandler;
import com.ralmelio.car.models.BaseInfo;
import com.ralmelio.car.models.QuestionStatusOption;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;
import com.ralmelio.utils.JsonHelper;

import java.util.Date;
import java.util.List;

/**
 * 与技师的聊天。extras：userId（对方环信账号）、nickname、techInfo（TechInfo 的 json）、
 * messageId（问题 id）、content 与 content_first（把问题作为第一条消息发出）、
 * message_status（问题状态，已完成则只读）、chatType（1 单聊，2 群聊）与 groupId。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

	/** 打开时弹出键盘，用一次后复位 */
	public static boolean showInput = false;

	/**
	 * The what code that commentHandler answers to. It is passed to the comment request in
	 * completeAsk.
	 */
	static final int WHAT_COMMENT = 1;

	/**
	 * The conversation key: the group id for a group chat, otherwise the peer's chat account.
	 */
	String toChatUsername;
	boolean isGroup;
	TechInfo techInfo;
	/**
	 * 0 when the intent carries no messageId. That value hides the complete button.
	 */
	long messageId;
	/**
	 * Replaced on every init. The adapter reads through this field, so it stays null until the
	 * first init and the list shows nothing.
	 */
	EMConversation conversation;

	HeaderView header;
	ListView listView;
	EditText etSend;
	View rlBottom;
	TextView tvMsg;
	MessageAdapter adapter;
	IMHandler imHandler;

	/** 评价技师的回复 */
	BaseHandler commentHandler;
	/**
	 * These are kept as fields because the dialogs' own button listeners must dismiss them.
	 */
	AlertDialog commentDialog, completeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		header = (HeaderView) findViewById(R.id.header);
		listView = (ListView) findViewById(R.id.list);
		etSend = (EditText) findViewById(R.id.et_sendmessage);
		rlBottom = findViewById(R.id.rl_bottom);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		findViewById(R.id.btn_send).setOnClickListener(this);
		header.getTvRight().setText(R.string.complete_ask);
		header.getTvRight().setOnClickListener(this);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		imHandler = new IMHandler(this);
		// The reply is shown only if the screen still exists. onDestroy sets isDestroy so that a
		// late reply does not toast over another screen.
		commentHandler = new BaseHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == WHAT_COMMENT && msg.obj != null && !isDestroy) {
					BaseInfo info = JsonHelper.fromJson(msg.obj.toString(), BaseInfo.class);
					if (info != null) {
						Utility.showToast(ChatActivity.this, info.getCode() == 1 ? "评价成功！" : info.getMessage());
					}
				}
			}
		};
		// init also runs from onNewIntent, so every step in it must be safe to repeat on a live
		// screen.
		init(getIntent());
	}

	/** 聊天界面在栈顶时（SINGLE_TOP）换成新的会话 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent in step with what init just applied.
		setIntent(intent);
		init(intent);
	}

	private void init(Intent intent) {
		// chatType defaults to 1, so an intent without it opens a one-to-one chat.
		isGroup = intent.getIntExtra("chatType", 1) == 2;
		toChatUsername = isGroup ? intent.getStringExtra("groupId") : intent.getStringExtra("userId");
		String json = intent.getStringExtra("techInfo");
		// A missing or empty techInfo leaves techInfo null. Later that hides the rating dialog and
		// the name fallback.
		techInfo = TextUtils.isEmpty(json) ? null : JsonHelper.fromJson(json, TechInfo.class);
		messageId = intent.getLongExtra("messageId", 0L);

		String title = intent.getStringExtra("nickname");
		if (TextUtils.isEmpty(title) && techInfo != null) {
			title = techInfo.getRealname();
		}
		// The title falls back in order: nickname, then the technician's real name, then the raw
		// chat id.
		header.getTvTitle().setText(TextUtils.isEmpty(title) ? toChatUsername : title);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the conversation counts all its messages as read.
		conversation.resetUnreadMsgCount();
		refresh();

		// 已完成的问题只读
		boolean completed = intent.getIntExtra("message_status", -1) == QuestionStatusOption.YiWanCheng.getValue();
		setReadOnly(completed);
		// The complete button needs an open question: not completed and a positive messageId.
		header.getTvRight().setVisibility(!completed && messageId > 0 ? View.VISIBLE : View.GONE);

		String content = intent.getStringExtra("content");
		if (intent.getBooleanExtra("content_first", false) && !TextUtils.isEmpty(content)) {
			// 只发一次，重建界面时不再发
			intent.removeExtra("content_first");
			sendText(content);
		}
		// showInput is a one-shot flag for the next screen opened. It is cleared whether or not it
		// was used, and it is ignored on a read-only chat.
		if (showInput && !completed) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			etSend.requestFocus();
		}
		showInput = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		CarApplication.hxSDKHelper.pushActivity(this);
		// The listener is only registered while resumed. While paused, new messages for this chat
		// reach the app without passing through onEvent here.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		// This catches messages that arrived while the screen was paused.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CarApplication.hxSDKHelper.popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	protected void onDestroy() {
		// The flags mark both handlers so replies arriving after destruction can tell the screen
		// is gone.
		imHandler.isDestroy = true;
		commentHandler.isDestroy = true;
		super.onDestroy();
	}

	/**
	 * 本会话的新消息刷新列表，其他会话的消息走通知栏
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// Group messages are addressed to the group id, while single-chat messages come from the
		// peer. Either way the value is compared with toChatUsername.
		String from = isGroup ? message.getTo() : message.getFrom();
		if (toChatUsername != null && toChatUsername.equals(from)) {
			// Events arrive off the UI thread, so the list update is posted to it. Marking the
			// conversation read again keeps the unread count at zero while the chat is open.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					conversation.resetUnreadMsgCount();
					refresh();
				}
			});
		} else {
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Input is trimmed, and blank input sends nothing. The field is cleared before
			// sending, so a failed send loses the typed text from the box.
			String text = etSend.getText().toString().trim();
			if (!TextUtils.isEmpty(text)) {
				etSend.setText("");
				sendText(text);
			}
			break;
		case R.id.tvRight:
			completeDialog = DialogHelper.showAlertDialog(this, getString(R.string.complete_ask), getString(R.string.question_end_tip), true,
					getString(R.string.button_positive), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							completeDialog.dismiss();
							completeAsk();
						}
					}, getString(R.string.button_negative), null);
			break;
		default:
			break;
		}
	}

	private void sendText(String text) {
		// Without the group chat type the message keeps the SDK's default type, which is used for
		// one-to-one chat.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// SDK callbacks are not on the UI thread, so both outcomes post back to it before
				// touching views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utility.showToast(ChatActivity.this, getString(R.string.send_fail));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 结束问题（回复由 IMHandler 处理），界面转为只读并请用户评价技师
	 */
	private void completeAsk() {
		// The screen turns read-only right away. It does not wait for the server's reply, which
		// imHandler handles separately.
		Utility.requestData(imHandler, IMHandler.WHAT_COMPLETE_ASK, UserApi.completeAsk(UserInfo.currentUser(this).getToken(), messageId));
		setReadOnly(true);
		header.getTvRight().setVisibility(View.GONE);
		// Without a technician there is no one to rate, so completing ends here with no dialog.
		if (techInfo == null) {
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.dialog_comment, null);
		final RatingBar rbLevel = (RatingBar) view.findViewById(R.id.rbLevel);
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		commentDialog = DialogHelper.showAlertDialog(this, getString(R.string.addcomment), null, true, getString(R.string.submit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
				// Trimmed text and the bar's star rating are read when Submit is pressed, not when
				// the dialog opens.
				Utility.requestData(commentHandler, WHAT_COMMENT, TechApi.techComment(techInfo.getId(),
						UserInfo.currentUser(ChatActivity.this).getId(), etContent.getText().toString().trim(), rbLevel.getRating(), messageId));
			}
		}, getString(R.string.cancel), null, view);
	}

	/**
	 * The input bar and the read-only notice are shown opposite each other, so exactly one of the
	 * two is visible.
	 */
	private void setReadOnly(boolean readOnly) {
		rlBottom.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		tvMsg.setVisibility(readOnly ? View.VISIBLE : View.GONE);
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		// Jumps to the newest message, the last row.
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 会话里的消息：发出的、收到的两种行，相隔五分钟以上显示时间
	 */
	class MessageAdapter extends BaseAdapter {

		/**
		 * Nothing is cached: every call asks the conversation, so the list reflects messages added
		 * since the last refresh.
		 */
		List<EMMessage> messages() {
			return conversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return conversation == null ? 0 : messages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two row types, sent (0) and received (1), so a recycled row always has the
			// matching layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(getItemViewType(position) == 0 ? R.layout.row_sent_message
						: R.layout.row_received_message, parent, false);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// A time label starts the first row and any row at least 300000 ms after the previous
			// one. For example, 10:00:00 then 10:04:59 hides the label, while 10:00:00 then
			// 10:05:00 shows it.
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() >= 5 * 60 * 1000) {
				timestamp.setText(Utility.formatDate(new Date(message.getMsgTime()), "MM-dd HH:mm"));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(CommonUtils.getMessageDigest(message, ChatActivity.this));
			return convertView;
		}
	}
}
