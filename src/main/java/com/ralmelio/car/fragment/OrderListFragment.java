/*
 * Shows the orders for one status in a pull-to-refresh XListView driven by an OrderHandler. The
 * status is kept in the fragment arguments and read back in onCreateView, which builds the handler
 * and sets it as the list's listener. Each onResume asks the handler to refresh. An OK result for
 * request code 1 reloads the handler's current page with the same status.
 */
package com.ralmelio.car.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.api.OrderApi;
import com.ralmelio.car.handlers.OrderHandler;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

public class OrderListFragment extends Fragment implements View.OnClickListener {

    OrderStatusOption orderStatus;
    OrderHandler orderHandler;

    /**
     * The system recreates a fragment through this constructor, with the arguments it had.
     */
    public OrderListFragment() {
    }

    /**
     * The status filter is fixed for this fragment's life. It feeds both the handler and the
     * reload in onActivityResult, and is kept in the arguments.
     */
    public OrderListFragment(OrderStatusOption orderStatus) {
        this.orderStatus=orderStatus;
        setArguments(new Bundle());
        getArguments().putSerializable("orderStatus", orderStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status is read from the arguments rather than the field, so a fragment rebuilt
        // through the empty constructor still gets it; the fragment therefore needs arguments that
        // hold "orderStatus".
        orderStatus = (OrderStatusOption) getArguments().getSerializable("orderStatus");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_order_list, null);
        orderHandler=new OrderHandler(getActivity(),view,orderStatus);

        XListView lv = (XListView) view.findViewById(R.id.lv);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(orderHandler);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so orderHandler is already set here; this refresh also
        // serves as the first load, because onCreateView sends no request.
        orderHandler.onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Requests the handler's current pageindex again rather than page one, and the reply
            // goes to the same handler under WHAT_LIST.
            Map<String, Object> parms = OrderApi.list(getActivity(), orderStatus, orderHandler.pageindex);
            Utility.requestData(orderHandler, OrderHandler.WHAT_LIST, parms);
        }
    }
}
