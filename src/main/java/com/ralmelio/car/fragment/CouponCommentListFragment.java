/*
 * Shows the coupon comment list in a pull-to-refresh XListView. onCreateView inflates the layout
 * and passes it to a new CouponCommentHandler, which also receives the list's refresh and
 * load-more callbacks. It then requests the first page with the WHAT_LIST id, so the reply goes
 * back to that same handler.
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
import com.ralmelio.car.handlers.CouponCommentHandler;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

public class CouponCommentListFragment extends Fragment {

    CouponCommentHandler couponCommentHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_coupon_comment_list, null);
        couponCommentHandler=new CouponCommentHandler(getActivity(),view);

        XListView lv = (XListView) view.findViewById(R.id.lv);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(couponCommentHandler);

        // The first page is requested only here, once each time the view is created; unlike the
        // order and question lists, this fragment does not reload in onResume.
        Map<String, Object> parms = CouponApi.listComment(getActivity());
        Utility.requestData(couponCommentHandler,CouponCommentHandler.WHAT_LIST,parms);
        return view;
    }
}
