/*
 * Shows one order's detail. It reads the id and name extras, shows the name in the myType row, and
 * builds request parameters with OrderApi.detail. Those parameters go to Utility.requestData with
 * orderHandler and OrderHandler.WHAT_DETAIL. onClick does nothing.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.view.View;

import com.ralmelio.car.R;
import com.ralmelio.car.api.OrderApi;
import com.ralmelio.car.handlers.OrderHandler;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.LeftRightView;

import java.util.Map;

public class OrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    OrderHandler orderHandler;
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        String id = getIntent().getStringExtra(KEY_ID);
        // The handler must exist before initData, because the request passes it along.
        orderHandler = new OrderHandler(this);
        initData(id);
    }

    private void initData(String id) {
        String name = getIntent().getStringExtra(KEY_NAME);
        LeftRightView myType = (LeftRightView) findViewById(R.id.myType);
        myType.getTvRight().setText(name);
        Map<String, Object> parms = OrderApi.detail(this, id);
        Utility.requestData(orderHandler, OrderHandler.WHAT_DETAIL, parms);
    }

    @Override
    public void onClick(View v) {

    }
}
