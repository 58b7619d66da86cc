/*
 * Generic list adapter that reuses row views. For each new row it creates a holder of type V by
 * reflection and stores it as the row's tag; for every row it passes the holder and the item to
 * initViewData. Subclasses supply the row layout through inflateView and the binding through
 * initViewData.
 */
package com.ralmelio.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Description: T：数据类型，V：ViewHolder对应的类型
 */
public class MyAdapter<T, V> extends BaseAdapter {
    private final String TAG = "MyAdapter<T,V>";
    protected Context mContext;
    protected LayoutInflater mInflater;
    public List<T> mData;
    /**
     * Holds the holder of the row most recently passed through getView, not one holder per row.
     */
    protected V mViewHolder;

    // 构造器
    public MyAdapter(Context ctx, List<T> data, Class<V> cls) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        // cls needs an accessible no-argument constructor. A newInstance failure is logged and thrown.
        classForViewHolder = cls;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public Object getItem(int position) {
        // A position outside the list throws from List.get.
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private Class<V> classForViewHolder;

    public View getView(int position, View convertView, ViewGroup parent) {
        // 加载界面布局
        if (convertView == null) {
            try {
                mViewHolder = classForViewHolder.newInstance();
            } catch (Exception e) {
                LogHelper.e(TAG, e);
                throw new IllegalStateException(e);
            }

            // The base version returns null, so setTag would fail unless a subclass overrides
            // inflateView.
            convertView = inflateView();

            convertView.setTag(mViewHolder);
        } else {
            // 避免反复重建对象。
            mViewHolder = (V) convertView.getTag();
        }

        // This runs for new and recycled rows alike. A recycled row keeps its old values in any
        // field that initViewData leaves unset.
        initViewData(mViewHolder, mData.get(position));

        return convertView;
    }

    protected View inflateView() {

        return null;
    }

    protected void initViewData(V viewHolder, T data) {
    }
}
