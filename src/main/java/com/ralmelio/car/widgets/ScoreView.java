/*
 * A horizontal score bar. It inflates widget_score, colours the bar TextView and sets its label
 * from the Score attributes, then setPercent sizes the bar as a share of its container. The width
 * comes from the container's measured width, so setPercent only has a visible effect after
 * rlContainer has been laid out; before that the width works out to 0.
 */
package com.ralmelio.car.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmelio.car.R;

public class ScoreView extends LinearLayout
{
	private Context mContext;
	private TextView tvPercent, tvTitle, tvColor;
	private RelativeLayout rlContainer;
	int color = 0;
	String title = "", percent = "100";
	
	public ScoreView(Context context, AttributeSet attrs) {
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
		LayoutInflater.from(mContext).inflate(R.layout.widget_score, this, true);
		tvPercent = (TextView) findViewById(R.id.tvPercent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvColor = (TextView) findViewById(R.id.tvColor);
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

		if (attrs != null)
		{
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.Score);
			if (typedArray != null)
			{
				// When Score_color is absent, color falls back to 0, which is a fully transparent
				// colour.
				color = typedArray.getColor(R.styleable.Score_color, 0);
				title = typedArray.getString(R.styleable.Score_title);
				if (tvColor != null)
				{
					tvColor.setBackgroundColor(color);
				}

				if (tvTitle != null)
				{
					tvTitle.setText(title);
				}
			}
			typedArray.recycle();

		}
	}

	/**
	 * Accepts text like "75%" or "75": the percent sign is stripped and the rest parsed as a
	 * double, and unparsable text falls back to 100, a full-width bar. For example, "40%" with a
	 * container measured at 500 px gives 500 * 40 / 100 = 200 px.
	 */
	public void setPercent(String percent) {
		String width = percent.replace("%", "");
		Double widthValue = 100.0;

		try {
			widthValue = Double.parseDouble(width);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The label shows the caller's string unchanged, percent sign included.
		if (tvPercent != null) {
			if (!TextUtils.isEmpty(percent))
				tvPercent.setText(percent);
		}
	
		ViewGroup.LayoutParams lp = tvColor.getLayoutParams();
		// The int cast truncates; for example, 33.3% of 333 px gives 110.889, which becomes 110.
		lp.width = (int)(rlContainer.getMeasuredWidth() * widthValue / 100.0);
		tvColor.setLayoutParams(lp);
	}
	
	
}
