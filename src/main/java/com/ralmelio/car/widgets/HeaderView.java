/*
 * A title bar view that inflates title_bar into itself and sets up its left, title and right
 * TextViews from the TitleBar XML attributes. The left and right views become visible when they
 * get text or an icon, and the title is shown only when it is non-empty. With no left icon and
 * show_back not set to false, the left view becomes a back button with a default icon; clicking it
 * finishes the hosting Activity, which must be the context. The getters hand out the three
 * TextViews so screens can change text or attach their own listeners.
 */
package com.ralmelio.car.widgets;

import android.app.Activity;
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
import com.ralmelio.car.utlis.Utility;

//标题栏组件
public class HeaderView extends LinearLayout {
	
	private Context mContext;
	private TextView tvLeft;
	private TextView tvTitle;
	private TextView tvRight;
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}
	
	
	/**
	 * 初始化方法
	 *
	 * @param attrs
	 */
	private void init(AttributeSet attrs)
	{
		LayoutInflater.from(mContext).inflate(R.layout.title_bar,this,true);
		tvLeft = (TextView) findViewById(R.id.tvLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		if (attrs != null) { 
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.TitleBar);
			if (typedArray != null) {
				String title = typedArray.getString(R.styleable.TitleBar_title);
				// show_back defaults to true, so a header without a left icon gets the back button
				// unless the layout sets it to false.
				Boolean showBack = typedArray.getBoolean(R.styleable.TitleBar_show_back,true);
				String leftTitle = typedArray.getString(R.styleable.TitleBar_left_title);
				Drawable leftIcon = typedArray.getDrawable(R.styleable.TitleBar_left_icon);
				
				String rightTitle = typedArray.getString(R.styleable.TitleBar_right_title);
				Drawable rightIcon = typedArray.getDrawable(R.styleable.TitleBar_right_icon);
				
				if(tvLeft != null)
				{
					//有左标题
					if(!TextUtils.isEmpty(leftTitle))
					{
						tvLeft.setVisibility(View.VISIBLE);
						tvLeft.setText(leftTitle);
					}
					//有左图标
					if(leftIcon!=null)
					{
						tvLeft.setVisibility(View.VISIBLE);
						// setCompoundDrawables needs drawables that already have bounds, so the
						// icon is sized to its intrinsic width and height first.
						leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
						tvLeft.setCompoundDrawables(leftIcon, null,null, null);
						
					}
					//无左图标显示返回按钮
					else
					{
						// This branch runs only when no left_icon is given, so a custom left icon
						// always suppresses the default back behaviour.
						if(showBack)
						{
							tvLeft.setVisibility(View.VISIBLE);
							//设置默认左标题
							if(TextUtils.isEmpty(leftTitle))
							{
								// If left_title was set, the text from above is kept; otherwise
								// the text is cleared so only the back icon shows.
								tvLeft.setText("");
							}
							//设置默认左图标
							Drawable backIcon = getResources().getDrawable(R.drawable.back_selector);
							backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(), backIcon.getIntrinsicHeight());
							tvLeft.setCompoundDrawables(backIcon, null,null, null);
							//设置默认左点击事件
							tvLeft.setOnClickListener(new OnClickListener() {
								
								// The cast assumes an Activity context. The click closes that
								// Activity with RESULT_CANCELED and plays the exit animation from
								// Utility.
								@Override
								public void onClick(View v) {
									((Activity)mContext).finish();
									((Activity)mContext).setResult(Activity.RESULT_CANCELED);
									Utility.OutAnim((Activity)mContext);
								}
							});
						}
					}
					
				}
				
				
				if(tvRight != null)
				{
					//有右标题
					if(!TextUtils.isEmpty(rightTitle))
					{
						tvRight.setVisibility(View.VISIBLE);
						tvRight.setText(rightTitle);
					}
					//有右图标
					if(rightIcon!=null)
					{
						tvRight.setVisibility(View.VISIBLE);
						rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
						// The right icon goes in the end slot, so it appears after any right_title
						// text.
						tvRight.setCompoundDrawables(null, null,rightIcon, null);
						
					}
				}
					
				
				if(tvTitle != null && !TextUtils.isEmpty(title))
				{
					tvTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(title);
				}
				
			}
			typedArray.recycle();
		}
	}
	
	
	/**
	 * Screens can replace the default back listener through this; WXPayEntryActivity, for example,
	 * sets its own click handler on it.
	 */
	public TextView getTvLeft() {
		return tvLeft;
	}
	
	
	public TextView getTvTitle() {
		return tvTitle;
	}


	public TextView getTvRight() {
		return tvRight;
	}
	
}
