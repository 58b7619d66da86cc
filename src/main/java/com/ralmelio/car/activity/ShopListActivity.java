/*
 * Lists shops. loadShop() sets up the XListView with pull-to-refresh off, load-more on and
 * automatic loading off, and makes ShopHandler its listener. It then requests the list with the
 * current user's latitude and longitude, the arguments 15 and 0, and the WHAT_LIST code.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.view.View;

import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.handlers.ShopHandler;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

public class ShopListActivity extends BaseActivity implements View.OnClickListener {
    ShopHandler shopHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop_list);

        shopHandler = new ShopHandler(this);
        loadShop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on tvLeft closes the screen.
            case R.id.tvLeft:
                finish();
                break;
        }
    }

    private void loadShop() {
        XListView lv = (XListView) findViewById(R.id.lv);
        lv.setPullRefreshEnable(false);
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        // ShopHandler both receives the WHAT_LIST reply and handles the list's load-more
        // callbacks, so later pages go through the same handler.
        lv.setXListViewListener(shopHandler);

        Map<String, Object> parms = ShopApi.loadShop(UserInfo.currentUser(this).getLatitude(),
                UserInfo.currentUser(this).getLongitude(), 15, 0);
        Utility.requestData(shopHandler, ShopHandler.WHAT_LIST, parms);
    }
}
