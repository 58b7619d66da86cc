/*
 * Shows one coupon status as a list. The status travels in the fragment arguments, and
 * onCreateView builds a CouponHandler for it and wires the XListView to that handler. It then asks
 * for the list through CouponApi.list and Utility.requestData, whose answer reaches the handler as
 * WHAT_LIST.
 */
package com.ralmelio.car.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.api.CouponApi;
import com.ralmelio.car.handlers.CouponHandler;
import com.ralmelio.car.models.CouponStatusOption;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

/**
 * One coupon tab: the user's coupons of one status. A tap opens CouponDetailActivity (CouponHandler).
 */
public class CouponListFragment extends Fragment {

    CouponStatusOption couponStatus;
    CouponHandler couponHandler;

    /**
     * The system recreates a fragment through this constructor, with the arguments it had.
     */
    public CouponListFragment() {
    }

    /**
     * The status also goes into the arguments, because the field is lost when the system recreates
     * the fragment.
     */
    public CouponListFragment(CouponStatusOption couponStatus) {
        this.couponStatus = couponStatus;
        setArguments(new Bundle());
        getArguments().putSerializable("couponStatus", couponStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Always read from the arguments, so both constructors take the same path; a fragment with
        // no arguments would fail here.
        couponStatus = (CouponStatusOption) getArguments().getSerializable("couponStatus");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_coupon_list, null);
        couponHandler = new CouponHandler(getActivity(), view, couponStatus);

        XListView lv = (XListView) view.findViewById(R.id.lv);
        // CouponHandler.onRefresh does nothing, so there is no pull to refresh.
        lv.setPullRefreshEnable(false);
        // Loading more is on, but it is not triggered automatically on reaching the end.
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(couponHandler);

        // Loaded once, here, like the coupon comment list.
        Map<String, Object> parms = CouponApi.list(getActivity(), couponStatus);
        Utility.requestData(couponHandler, CouponHandler.WHAT_LIST, parms);
        return view;
    }
}
