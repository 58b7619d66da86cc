/*
 * Handles server responses that arrive as messages carrying JSON text in msg.obj, dispatched by
 * msg.what to goods detail, order detail, Alipay payment or WeChat payment. The detail paths fill
 * product views on the hosting activity and enable its pay button. The pay paths parse a signed
 * order: Alipay runs PayTask on a background thread and posts the result to an AliPayHandler,
 * while WeChat sends a PayReq through the IWXAPI. Failed pay paths re-enable the pay button with a
 * fixed label so the user can retry. The context is cast to Activity throughout, so it must be
 * one.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.ShopListActivity;
import com.ralmelio.car.models.AliPayOrderInfo;
import com.ralmelio.car.models.GoodsInfo;
import com.ralmelio.car.models.OrderInfo;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.models.WeixinPayOrderInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 商品处理类
 */
public class GoodsHandler extends BaseHandler {

	/**
	 * Senders set msg.what to one of these codes and msg.obj to the response text that the
	 * matching method parses.
	 */
	public static final int WHAT_DETAIL = 1;
	public static final int WHAT_PAY_ALI = 2;
	public static final int WHAT_ORDER_DETAIL = 3;
	public static final int WHAT_PAY_WEIXIN = 4;

	/**
	 * Receives the Alipay result that the background pay thread posts as AliPayHandler.WHAT_PAY.
	 */
	AliPayHandler payHandler;
	final IWXAPI wxApi;

	public GoodsHandler(Context context) {
		super(context, false);

		payHandler = new AliPayHandler(context);

		// The same app id string is used here, in registerApp and in PayReq.appId, so all of them
		// must change together.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	@Override
	public void handleMessage(Message msg) {
		// The loading dialog is left open for WeChat messages, because payWeixin dismisses it
		// itself, and only on its failure paths.
		if (getLoadingDialog() != null && msg.what != WHAT_PAY_WEIXIN)
			getLoadingDialog().dismiss();
		super.handleMessage(msg);

		// When isException or isDestroy is set, nothing is parsed; only the two pay codes restore
		// the pay button so a payment can be retried.
		if (isException || isDestroy) {
			switch (msg.what) {
			case WHAT_PAY_ALI:
			case WHAT_PAY_WEIXIN: {
				Button btnPay = (Button) ((Activity) context).findViewById(R.id.btnPay);
				btnPay.setEnabled(true);
				btnPay.setText("\u786e\u8ba4\u652f\u4ed8");
			}
				break;
			default:
				break;
			}
		} else {
			switch (msg.what) {
			case WHAT_DETAIL:
				detail(msg);
				break;
			case WHAT_PAY_ALI:
				payAli(msg);
				break;
			case WHAT_ORDER_DETAIL:
				detailOrder(msg);
				break;
			case WHAT_PAY_WEIXIN:
				payWeixin(msg);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 调用微信支付结果
	 */
	private void payWeixin(Message msg) {
		String content = msg.obj == null ? "" : msg.obj.toString();
		if (!TextUtils.isEmpty(content)) {
			final WeixinPayOrderInfo info = JsonHelper.fromJson(content, new TypeToken<WeixinPayOrderInfo>() {
			});
			// Only code 1 counts as success; any other code shows the server's message as a toast.
			if (isLogin(info)) {
				if (info != null && info.getCode() == 1) {

					PayReq request = new PayReq();
					request.appId = "YOUR_WEIXIN_APP_ID";
					request.partnerId = info.getWeixin().getPartnerid();
					request.prepayId = info.getWeixin().getPrepayid();
					request.packageValue = info.getWeixin().getPackageValue();
					request.nonceStr = info.getWeixin().getNoncestr();
					request.timeStamp = info.getWeixin().getTimestamp();
					request.sign = info.getWeixin().getSign();
					wxApi.registerApp("YOUR_WEIXIN_APP_ID");
					// If sendReq returns true the method returns at once, leaving the button
					// disabled and the dialog shown; if it returns false, it falls through to the
					// shared reset.
					boolean suc = wxApi.sendReq(request);
					if (suc) {
						return;
					} else {
						Utility.showToast(context, "\u652f\u4ed8\u5931\u8d25\uff01");
					}
				} else
					Utility.showToast(context, info.getMessage());
			}
		} else
			Utility.showToast(context, "\u83b7\u53d6\u8ba2\u5355\u4fe1\u606f\u5931\u8d25\uff01");

		// Reached on every failure path (empty content, failed isLogin check, non-1 code or a
		// rejected request).
		if (getLoadingDialog() != null)
			getLoadingDialog().dismiss();

		Button btnPay = (Button) ((Activity) context).findViewById(R.id.btnPay);
		if (btnPay != null) {
			btnPay.setEnabled(true);
			btnPay.setText("\u786e\u8ba4\u652f\u4ed8");
		}
	}

	/**
	 * 订单详情结果
	 */
	private void detailOrder(Message msg) {
		String content = msg.obj == null ? "" : msg.obj.toString();
		if (!TextUtils.isEmpty(content)) {
			final SimpleInfo<OrderInfo> info = JsonHelper.fromJson(content, new TypeToken<SimpleInfo<OrderInfo>>() {
			});
			// Same layout as detail, but the price comes from real_price instead of sell_price.
			if (info != null && info.getCode() == 1) {

				Activity activity = (Activity) context;
				TextView tvProductTitle = (TextView) activity.findViewById(R.id.tvProductTitle);
				TextView tvProductName = (TextView) activity.findViewById(R.id.tvProductName);
				TextView tvPrice = (TextView) activity.findViewById(R.id.tvPrice);
				TextView tvAreaView = (TextView) activity.findViewById(R.id.tvAreaView);
				Button btnPay = (Button) activity.findViewById(R.id.btnPay);

				if (tvProductTitle != null)
					tvProductTitle.setText(info.getDatas().getName());
				if (tvProductName != null)
					tvProductName.setText(info.getDatas().getName());
				if (tvPrice != null)
					tvPrice.setText("\uffe5" + info.getDatas().getReal_price());
				if (tvAreaView != null)
					tvAreaView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ShopListActivity.class);
							context.startActivity(intent);
							Utility.InAnim((Activity) context);
						}
					});

				// The pay button is enabled only on this success path; any failure only shows a
				// toast.
				btnPay.setEnabled(true);
				return;
			}
		}

		Utility.showToast(context, "\u83b7\u53d6\u8ba2\u5355\u4fe1\u606f\u5931\u8d25\uff01");
	}

	/**
	 * 跳转调用第三方支付解析结果
	 */
	@SuppressWarnings("deprecation")
	private void payAli(Message msg) {
		String content = msg.obj == null ? "" : msg.obj.toString();
		if (!TextUtils.isEmpty(content)) {
			final AliPayOrderInfo info = JsonHelper.fromJson(content, new TypeToken<AliPayOrderInfo>() {
			});
			if (isLogin(info)) {
				if (info != null && info.getCode() == 1) {
					String sign = info.getTaobaoSign();
					try {
						// If encoding throws, the raw sign is kept and still used below.
						sign = URLEncoder.encode(sign, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Builds orderInfo&sign="<encoded sign>"&sign_type="RSA"; for example an order
					// string a=1 with sign x gives a=1&sign="x"&sign_type="RSA".
					final String payInfo = info.getTaobaoOrderInfo()
							+ "&sign=\"" + sign + "\"&" + getSignType();
					// PayTask.pay blocks until the user finishes paying, so it runs off the main
					// thread and hands its result string back through payHandler.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask((Activity) context);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(payInfo);
							Message msg = new Message();
							msg.what = AliPayHandler.WHAT_PAY;
							msg.obj = result;
							payHandler.sendMessage(msg);
						}
					};
					// 异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();

					// The pay button stays disabled here, because the outcome arrives later
					// through payHandler.
					return;
				} else {
					Utility.showToast(context, info.getMessage());
				}
			}
		} else {
			Utility.showToast(context, "\u83b7\u53d6\u8ba2\u5355\u4fe1\u606f\u5931\u8d25\uff01");
		}

		// Shared reset for every Alipay failure path, which restores the pay button and its label.
		Button btnPay = (Button) ((Activity) context).findViewById(R.id.btnPay);
		if (btnPay != null) {
			btnPay.setEnabled(true);
			btnPay.setText("\u786e\u8ba4\u652f\u4ed8");
		}
	}

	/**
	 * 获取支付宝 签名类型
	 */
	public String getSignType() {
		// Appended after the sign field when the Alipay order string is built.
		return "sign_type=\"RSA\"";
	}

	/**
	 * 获取商品信息解析结果
	 */
	private void detail(Message msg) {
		String content = msg.obj == null ? "" : msg.obj.toString();
		if (!TextUtils.isEmpty(content)) {
			final SimpleInfo<GoodsInfo> info = JsonHelper.fromJson(content, new TypeToken<SimpleInfo<GoodsInfo>>() {
			});
			if (info != null && info.getCode() == 1) {

				Activity activity = (Activity) context;
				TextView tvProductTitle = (TextView) activity.findViewById(R.id.tvProductTitle);
				TextView tvProductName = (TextView) activity.findViewById(R.id.tvProductName);
				TextView tvPrice = (TextView) activity.findViewById(R.id.tvPrice);
				TextView tvAreaView = (TextView) activity.findViewById(R.id.tvAreaView);
				Button btnPay = (Button) activity.findViewById(R.id.btnPay);

				if (tvProductTitle != null)
					tvProductTitle.setText(info.getDatas().getName());
				if (tvProductName != null)
					tvProductName.setText(info.getDatas().getName());
				if (tvPrice != null)
					tvPrice.setText("\uffe5" + info.getDatas().getSell_price());
				if (tvAreaView != null)
					tvAreaView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ShopListActivity.class);
							context.startActivity(intent);
							Utility.InAnim((Activity) context);
						}
					});

				btnPay.setEnabled(true);
				return;
			}
		}

		// Shown for empty content, an unparsed response or any code other than 1.
		Utility.showToast(context, "\u83b7\u53d6\u5546\u54c1\u4fe1\u606f\u5931\u8d25\uff01");
	}

}
