/*
 * A two-label row that inflates widget_left_right into itself and fills its left and right
 * TextViews from XML attributes. It reuses the TitleBar styleable but reads only the left and
 * right title and icon attributes. Each side becomes visible when it has text or an icon, with the
 * icon placed at the start on the left and at the end on the right. Unlike HeaderView, it adds no
 * click behaviour, and callers reach the labels through the two getters.
 */
package com.ralmelio.car.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmelio.car.R;

public class LeftRightView extends LinearLayout {
	private Context mContext;
	private TextView tvLeft, tvRight;

	public LeftRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}


	/**
	 * 初始化
	 *
	 * @param attrs
	 */
	private void init(AttributeSet attrs)
	{
		LayoutInflater.from(mContext).inflate(R.layout.widget_left_right, this, true);
		tvLeft = (TextView) findViewById(R.id.tvLeft);
		tvRight = (TextView) findViewById(R.id.tvRight);
		if (attrs != null)
		{
			// Sharing TitleBar lets layouts use the same attribute names as the header; title and
			// show_back have no effect here.
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.TitleBar);
			if (typedArray != null)
			{
				String leftTitle = typedArray.getString(R.styleable.TitleBar_left_title);
				Drawable leftIcon = typedArray.getDrawable(R.styleable.TitleBar_left_icon);
				String rightTitle = typedArray.getString(R.styleable.TitleBar_right_title);
				Drawable rightIcon = typedArray.getDrawable(R.styleable.TitleBar_right_icon);

				if (tvLeft != null)
				{
					//有左标题
					if (!TextUtils.isEmpty(leftTitle))
					{
						// A side that gets neither text nor an icon keeps the visibility set in
						// the layout file.
						tvLeft.setVisibility(View.VISIBLE);
						tvLeft.setText(leftTitle);
					}
					//有左图标
					if (leftIcon != null)
					{
						tvLeft.setVisibility(View.VISIBLE);
						// Bounds must be set before setCompoundDrawables, or the icon is drawn
						// with no size.
						leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
						tvLeft.setCompoundDrawables(leftIcon, null, null, null);

					}
				}
				if (tvRight != null)
				{
					//有右标题
					if (!TextUtils.isEmpty(rightTitle))
					{
						tvRight.setVisibility(View.VISIBLE);
						tvRight.setText(rightTitle);
					}
					//有右图标
					if (rightIcon != null)
					{
						tvRight.setVisibility(View.VISIBLE);
						rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
						tvRight.setCompoundDrawables(null, null, rightIcon, null);

					}

				}
			}
			typedArray.recycle();
		}
	}


	/**
	 * Exposed so screens can change text or add click handling after inflation.
	 */
	public TextView getTvLeft() {
		return tvLeft;
	}

	public TextView getTvRight() {
		return tvRight;
	}


}
