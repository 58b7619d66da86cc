/*
 * Shows technicians in one order. The order travels in the arguments, and onCreateView builds a
 * TechHandler for it and makes it the XListView's listener. Calling its onRefresh loads the first
 * page, so the first load and pull to refresh share one path.
 */
package com.ralmelio.car.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.handlers.TechHandler;
import com.ralmelio.car.models.TechOrderOption;

/**
 * One technician tab, ordered by orderOption. A tap opens TechDetailActivity (TechHandler).
 */
public class TechListFragment extends Fragment {

    TechOrderOption orderOption;
    TechHandler techHandler;

    /**
     * The system recreates a fragment through this constructor, with the arguments it had.
     */
    public TechListFragment() {
    }

    /**
     * The order is kept in the arguments, since only they survive recreation through the empty
     * constructor.
     */
    public TechListFragment(TechOrderOption orderOption) {
        this.orderOption = orderOption;
        setArguments(new Bundle());
        getArguments().putSerializable("orderOption", orderOption);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read back from the arguments, whichever constructor ran.
        orderOption = (TechOrderOption) getArguments().getSerializable("orderOption");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tech_list, null);
        techHandler = new TechHandler(getActivity(), view, orderOption);

        XListView lv = (XListView) view.findViewById(R.id.lv);
        // Pull to refresh is on here, unlike the coupon tab; loading more is on too.
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(techHandler);

        // The first page; a refresh starts again at page 1 and replaces the rows.
        techHandler.onRefresh();
        return view;
    }
}
