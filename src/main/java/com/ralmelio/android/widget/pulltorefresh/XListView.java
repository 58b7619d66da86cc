/*
 * A list view with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. Moving the finger grows the header's height or the footer's bottom padding,
 * reduced by a damping ratio. Releasing then either starts the action or springs back. mRefreshing
 * and mLoading stay set until the owner calls stopRefresh or stopLoadMore (or setAdapter), and
 * while set they block a second start. The view listens to its own scroll state to load more
 * automatically when it comes to rest on the last row.
 */
package com.ralmelio.android.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmelio.R;
import com.ralmelio.utils.DatetimeHelper;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * Pulling the header past its height and releasing calls onRefresh; a click on the footer, a
 * pull-up past PULL_LOAD_DELTA at the end, or (auto load) coming to rest at the end calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * These states drive the arrow, spinner and hint in both header and footer.
     */
    private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;
    /**
     * Finger travel is divided by this. For example, a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f; // 拉动阻尼
    private static final int PULL_LOAD_DELTA = 50; // 上拉超过此距离(px)松开时加载更多

    private IXListViewListener mListener;
    private final View mHeader, mFooter, mFooterContent;
    private final int mHeaderHeight;
    private boolean mRefreshEnable = true, mLoadEnable = true, mAutoLoad = true;
    /**
     * mPulling records that this gesture moved the header or footer, so its release must not reach
     * the list as a tap.
     */
    private boolean mRefreshing, mLoading, mPulling;
    /**
     * -1 means no gesture is in progress, and the next event sets the start point.
     */
    private float mLastY = -1;
    /**
     * This is the footer's current bottom padding in px from a pull-up.
     */
    private int mFooterPull;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // ListView measures a header of height 0 at its full size; in a box, 0 stays 0
        LinearLayout box = new LinearLayout(context);
        mHeader = inflater.inflate(R.layout.vw_header, box, false);
        box.addView(mHeader);
        // The header starts collapsed. Its layout height is the single record of how far it has
        // been pulled.
        setHeaderHeight(0);
        // The header and footer are not selectable, and they count in getCount. The footer is
        // therefore the last position.
        addHeaderView(box, null, false);
        mFooter = inflater.inflate(R.layout.vw_footer, this, false);
        // Only the footer's first child is hidden when loading is turned off. The footer itself
        // stays in the list.
        mFooterContent = ((ViewGroup) mFooter).getChildAt(0);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooter, null, false);
        setFooterState(STATE_NORMAL);
        // The list listens to itself. A later setOnScrollListener from outside replaces this and
        // ends auto loading.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        // This does nothing when no refresh is running, so the time stamp only changes after a
        // real refresh.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
            setHeaderState(STATE_NORMAL);
            ((TextView) mHeader.findViewById(R.id.header_hint_time)).setText(getResources().getString(R.string.header_hint_refresh_time)
                    + DatetimeHelper.format(DatetimeHelper.now(), "MM-dd HH:mm"));
        }
    }

    public void stopLoadMore() {
        // Unlike stopRefresh this is unconditional. It must be called after every onLoadMore, or
        // startLoadMore stays blocked.
        mLoading = false;
        setFooterState(STATE_NORMAL);
    }

    /**
     * Callers reload the first page by setting a new adapter, which ends a running refresh.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        stopRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If a MOVE arrives with no DOWN seen, this takes its position as the start so the first
        // dy is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down. For example, moving from y=300 to y=390
                // gives dy 50.
                float dy = (ev.getRawY() - mLastY) / OFFSET_RATIO;
                mLastY = ev.getRawY();
                int shown = mHeader.getLayoutParams().height;
                // The header takes a move only at the top of the list, and only when it is already
                // open or the finger moves down. Moving back up shrinks it, with 0 as the floor.
                // Header pulls are checked before footer pulls, so on a short list pulling down
                // always goes to the header.
                if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
                    setHeaderHeight(Math.max(0, shown + (int) dy));
                    // The header is ready once its height exceeds its natural height: pulled past
                    // its full size.
                    setHeaderState(mHeader.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    mPulling = true;
                    // Returning true here means the list itself does not scroll during the pull.
                    return true;
                }
                if (mLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || dy < 0)) {
                    // An upward move gives negative dy, which adds to the padding. For example, a
                    // 108 px drag up gives 60 px, past 50, so the footer is ready.
                    mFooterPull = Math.max(0, mFooterPull - (int) dy);
                    mFooter.setPadding(0, 0, 0, mFooterPull);
                    setFooterState(mFooterPull > PULL_LOAD_DELTA ? STATE_READY : STATE_NORMAL);
                    mPulling = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Releasing past full height starts a refresh. The header then holds at full
                // height while refreshing; otherwise it springs back to 0.
                if (!mRefreshing && mHeader.getLayoutParams().height > mHeaderHeight) {
                    mRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
                // Over PULL_LOAD_DELTA px of footer pull on release loads more. The padding is
                // cleared either way.
                if (mFooterPull > PULL_LOAD_DELTA) {
                    startLoadMore();
                }
                mFooterPull = 0;
                mFooter.setPadding(0, 0, 0, 0);
                if (mPulling) {
                    // the list never saw the moves: a release must not click the row under the finger
                    mPulling = false;
                    // The event is turned into a cancel before the list sees it, so the list drops
                    // any pressed row instead of clicking it.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Coming to rest with the last position (the footer) visible loads more. startLoadMore
        // ignores repeats while a load is running.
        if (scrollState == SCROLL_STATE_IDLE && mAutoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        // mLoading blocks repeat calls until stopLoadMore, including footer clicks and auto loads.
        if (mLoadEnable && !mLoading) {
            mLoading = true;
            setFooterState(STATE_LOADING);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        setState(mHeader.findViewById(R.id.header_arrow), mHeader.findViewById(R.id.header_progressbar),
                mHeader.findViewById(R.id.header_hint_text), state, R.string.header_hint_refresh_normal, R.string.header_hint_refresh_ready);
    }

    private void setFooterState(int state) {
        setState(mFooter.findViewById(R.id.footer_arrow), mFooter.findViewById(R.id.footer_progressbar),
                mFooter.findViewById(R.id.footer_hint_text), state, R.string.footer_hint_load_normal, R.string.footer_hint_load_ready);
    }

    // 箭头：普通时向下、可松开时向上、加载中隐藏并显示进度
    private static void setState(ImageView arrow, View progress, TextView hint, int state, int normalText, int readyText) {
        arrow.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        arrow.setImageResource(state == STATE_READY ? R.drawable.arrow_up : R.drawable.arrow_down);
        progress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        // The hint text is the ready text in READY, the shared loading text in LOADING, and the
        // normal text otherwise.
        hint.setText(state == STATE_READY ? readyText : state == STATE_LOADING ? R.string.header_hint_refresh_loading : normalText);
    }
}
