/*
 * Shows whether a payment succeeded and then returns the user to the order list. Payment screens
 * call pushActivity to add themselves to a static list. confirm() finishes every activity in that
 * list, empties it, and opens OrderActivity filtered to paid orders on success or to unpaid orders
 * otherwise. The header's left item, the submit button and the back key all lead to confirm().
 */
package com.ralmelio.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class PayEntryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The intent extra that carries the outcome: 1 means success, and any other value, including a
     * missing extra read as 0, is treated as failure.
     */
    public static final String KEY_CODE = "code";
    private TextView tvLeft;
    private TextView tvStatus;
    private ImageView imgStatus;
    private Button btnSubmit;
    int payCode = 0;

    /**
     * This list is static, so it outlives any single instance and gathers the activities pushed
     * before this screen opens.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void pushActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payresult);
        imgStatus = (ImageView) this.findViewById(R.id.imgStatus);
        tvStatus = (TextView) this.findViewById(R.id.tvStatus);
        HeaderView headerView = (HeaderView) this.findViewById(R.id.header);
        tvLeft = headerView.getTvLeft();
        tvLeft.setOnClickListener(this);
        btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // The value read here is kept in payCode because confirm() reads it again to choose the
        // order filter.
        payCode = this.getIntent().getIntExtra(KEY_CODE, 0);
        if (payCode == 1) {
            tvStatus.setText("支付成功！");
            imgStatus.setImageResource(R.drawable.successful);
        } else {
            tvStatus.setText("支付失败！");
            imgStatus.setImageResource(R.drawable.failure);
        }

    }

    /**
     * The only two registered views are the header's left item and btnSubmit, and both confirm.
     */
    @Override
    public void onClick(View v) {
        confirm();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        confirm();
    }

    /**
     * Finishes every pushed screen, then clears the list so those activities are not finished
     * again and no longer referenced.
     */
    private void confirm() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
        if (payCode == 1) {
            Intent intent = new Intent(this, OrderActivity.class);
            intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.Payed.getValue());
            // With CLEAR_TOP and SINGLE_TOP, an OrderActivity already in the task has the
            // activities above it removed and receives this intent, instead of a second copy being
            // stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            Utility.InAnim(this);
        } else {
            Intent intent = new Intent(this, OrderActivity.class);
            intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.WaitPay.getValue());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            Utility.InAnim(this);
        }
    }
}
