/*
 * Shows the questions for one status in a pull-to-refresh XListView driven by a QuestionHandler.
 * The status is stored in the fragment arguments and read back in onCreateView, which builds the
 * handler and makes it the list's listener. Each onResume asks the handler to refresh. When an
 * activity returns OK, request code 1 reloads the handler's current page and any other request
 * code triggers a full refresh.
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
import com.ralmelio.car.api.QuestionApi;
import com.ralmelio.car.handlers.QuestionHandler;
import com.ralmelio.car.models.QuestionStatusOption;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

public class QuestionListFragment extends Fragment implements View.OnClickListener {

    QuestionHandler questionHandler;
    QuestionStatusOption statusOption;
    /**
     * This is the message id for the list request made in onActivityResult; it stays 1 because
     * nothing in this class changes it.
     */
    int what = 1;

    /**
     * The system recreates a fragment through this constructor, with the arguments it had.
     */
    public QuestionListFragment() {
    }

    /**
     * The status is fixed for the fragment's life and stored in the arguments under
     * "statusOption", which onCreateView reads back.
     */
    public QuestionListFragment(QuestionStatusOption statusOption) {
        this.statusOption = statusOption;
        setArguments(new Bundle());
        getArguments().putSerializable("statusOption", statusOption);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusOption = (QuestionStatusOption) getArguments().getSerializable("statusOption");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_question_list, null);
        questionHandler = new QuestionHandler(getActivity(), view, statusOption);

        XListView lv = (XListView) view.findViewById(R.id.lv);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(questionHandler);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        questionHandler.onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results do anything, and in that case the request code chooses between a
        // current-page reload and onRefresh.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Map<String, Object> parms = QuestionApi.list(getActivity(), statusOption, questionHandler.pageindex);
                // The reply is routed by the field what, not by a named handler constant, so it
                // reaches the handler with id 1.
                Utility.requestData(questionHandler, what, parms);
            } else {
                questionHandler.onRefresh();
            }
        }
    }
}
