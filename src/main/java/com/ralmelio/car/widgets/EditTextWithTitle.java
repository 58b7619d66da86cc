/*
 * A composite input row that inflates widget_group_edittext into this LinearLayout and exposes its
 * EditText. Each constructor stores the context and calls init, which finds the icon and input
 * children. When XML attributes are present, init applies the GroupEditText hint and icon and a
 * uniform padding taken from txt_padding.
 */
package com.ralmelio.car.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmelio.car.R;

public class EditTextWithTitle extends LinearLayout {

	/**
	 * Kept because init runs inside the constructor and needs it for inflation and attribute
	 * lookup.
	 */
	private Context mContext;
	private ImageView imgIcon;
	private EditText etInput;
	
	public EditTextWithTitle(Context context) {
		super(context);
		mContext = context;
		init(null);
	}

	public EditTextWithTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	public EditTextWithTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		// Passing attachToRoot true makes this view the parent of the inflated children, so
		// findViewById below searches them.
		LayoutInflater.from(mContext).inflate(R.layout.widget_group_edittext, this,true);

		
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		
		etInput = (EditText) findViewById(R.id.etInput);
		

		if (attrs != null) { 
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.GroupEditText);
			if (typedArray != null) {
				String inputText = typedArray.getString(R.styleable.GroupEditText_msg);
				String inputHint = typedArray.getString(R.styleable.GroupEditText_hint);
				Drawable icon = typedArray.getDrawable(R.styleable.GroupEditText_icon);
				
				if(etInput != null)
				{
					etInput.setHint(inputHint);
				}
	
				// The icon view is made visible only when an icon attribute is given; otherwise it
				// keeps the visibility set in the layout file.
				if(icon!=null)
				{
					imgIcon.setVisibility(View.VISIBLE);
					imgIcon.setImageDrawable(icon);
				}
				
				
			}
			typedArray.recycle();
			
			// Padding is applied only on the XML path, so the one-argument constructor leaves the
			// default padding.
			int padding = mContext.getResources().getDimensionPixelSize(R.dimen.txt_padding);
			setPadding(padding, padding, padding, padding);
		}
	}
	
	public EditText getInput()
	{
		return etInput;
	}

	/**
	 * Replaces only the reference that getInput returns; the inflated EditText stays in the view
	 * tree.
	 */
	public void setInput(EditText etInput)
	{
		this.etInput = etInput;

	}
}
