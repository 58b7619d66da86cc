/*
 * Inflates fragment_shop_service_detail as the tab's whole view and fills nothing in it; this is
 * the platform android.app.Fragment, not the support one.
 */
package com.ralmelio.car.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmelio.car.R;

/**
 * Detail tab of ShopDetailActivity. The shop's own fields are filled by ShopHandler in the
 * activity, so this tab only shows its layout.
 */
public class ShopMoreDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_service_detail, null);
    }
}
