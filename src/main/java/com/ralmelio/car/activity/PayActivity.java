/*
 * Lets the user choose Alipay or WeChat as the payment channel and sends the payment request.
 * onCreate reads the "id" extra: a positive id loads that order's details, anything else loads
 * goods data, and both requests go through the shared GoodsHandler. Tapping a channel row updates
 * payOption and the two checkbox images. The pay button calls pay(), which first requires a
 * logged-in user, then uses GoodsHandler.isRunning as a busy flag before calling aliPay() or
 * weixinPay(). Each of those registers this activity with a result screen's pushActivity before
 * sending its request, so that screen can close it later.
 */
package com.ralmelio.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmelio.car.R;
import com.ralmelio.car.api.GoodsApi;
import com.ralmelio.car.api.OrderApi;
import com.ralmelio.car.handlers.GoodsHandler;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.wxapi.WXPayEntryActivity;

import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two payment channels the user can pick; onClick sets one of them and pay() switches on
     * it.
     */
    enum PayOption {
        Ali, Weixin
    }

    ImageView imgAli, imgWeixin;
    /**
     * Alipay is preselected, matching a layout where the Ali checkbox starts out checked.
     */
    PayOption payOption = PayOption.Ali;
    Button btnPay;
    GoodsHandler goodsHandler;

    /**
     * Zero means no existing order. aliPay() and weixinPay() test orderId > 0 to choose the
     * order-based call over the goods-based one.
     */
    int orderId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        RelativeLayout rlPayAli = (RelativeLayout) this.findViewById(R.id.rlPayAli);
        RelativeLayout rlPayWeixin = (RelativeLayout) this.findViewById(R.id.rlPayWeixin);
        imgAli = (ImageView) this.findViewById(R.id.imgAli);
        imgWeixin = (ImageView) this.findViewById(R.id.imgWeixin);

        rlPayAli.setOnClickListener(this);
        rlPayWeixin.setOnClickListener(this);

        btnPay = (Button) this.findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);

        goodsHandler = new GoodsHandler(this);
      
        // A missing extra defaults to 0. For example, id 42 requests the details of order 42 with
        // WHAT_ORDER_DETAIL, while 0 or a negative id falls through to the goods request with
        // WHAT_DETAIL.
        orderId=getIntent().getIntExtra("id", 0);
        if (orderId> 0) {
        	Map<String, Object> parms = OrderApi.detail(this,String.valueOf(orderId));
            Utility.requestData(goodsHandler, GoodsHandler.WHAT_ORDER_DETAIL, parms);
        }else{

        Map<String, Object> parms = GoodsApi.loadGoods();
        Utility.requestData(goodsHandler, GoodsHandler.WHAT_DETAIL, parms);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each row tap sets both images, so exactly one checkbox looks checked and it always matches
     * payOption.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlPayAli:
                payOption = PayOption.Ali;
                imgAli.setImageResource(R.drawable.cashier__payment_checkbox_checked);
                imgWeixin.setImageResource(R.drawable.cashier__payment_checkbox_unchecked);
                break;
            case R.id.rlPayWeixin:
                payOption = PayOption.Weixin;
                imgAli.setImageResource(R.drawable.cashier__payment_checkbox_unchecked);
                imgWeixin.setImageResource(R.drawable.cashier__payment_checkbox_checked);
                break;
            case R.id.btnPay:
                pay();
                break;
        }
    }

    /**
     * When the user is not logged in, this opens LoginActivity for a result and uses the pay
     * button's view id as the request code. No payment is started in that case.
     */
    private void pay() {
        if (!UserInfo.currentUser(this).isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, btnPay.getId());
            Utility.InAnim(this);
        } else {
            // The button is disabled and relabelled before the busy check runs, so a tap that
            // finds a request already running also leaves the button disabled.
            btnPay.setEnabled(false);
            btnPay.setText("正在处理支付");
            // isRunning lives on the shared handler and is set to true here before any request
            // goes out. A later tap therefore gets only a toast until something clears the flag,
            // and nothing in this class clears it.
            if (goodsHandler.isRunning) {
                Utility.showToast(this, "正在处理支付，请稍等！");
            } else {
            	goodsHandler.isRunning=true;
                switch (payOption) {
                    case Ali:
                        aliPay();
                        break;
                    case Weixin:
                        weixinPay();
                        break;
                }
            }
        }
    }

    /**
     * Registers this activity with WXPayEntryActivity before sending the request. With an order it
     * pays that order by id and user token; without one it uses the goods-based WeChat call. Both
     * reply with WHAT_PAY_WEIXIN.
     */
    private void weixinPay() {
        WXPayEntryActivity.pushActivity(this);
        if (orderId > 0) {
        	Map<String, Object> parms = GoodsApi.payWeixinOrder(orderId,  UserInfo.currentUser(this).getToken());
        	Utility.requestData(goodsHandler, GoodsHandler.WHAT_PAY_WEIXIN, parms);
        }else{
        Map<String, Object> parms = GoodsApi.payWeixin(1,  UserInfo.currentUser(this).getToken());
        Utility.requestData(goodsHandler, GoodsHandler.WHAT_PAY_WEIXIN, parms);
        }
    }

    /**
     * Registers this activity in PayEntryActivity's static list, so the result screen's confirm()
     * will finish it. It then sends either the order-based or the goods-based Alipay request, and
     * both reply with WHAT_PAY_ALI.
     */
    private void aliPay() {
        PayEntryActivity.pushActivity(this);
        if (orderId > 0) {
        	Map<String, Object> parms = GoodsApi.payAliOrder(orderId,  UserInfo.currentUser(this).getToken());
        	Utility.requestData(goodsHandler, GoodsHandler.WHAT_PAY_ALI, parms);
        }else{
        Map<String, Object> parms = GoodsApi.payAli(1,  UserInfo.currentUser(this).getToken());
        Utility.requestData(goodsHandler, GoodsHandler.WHAT_PAY_ALI, parms);
        }

    }


}
