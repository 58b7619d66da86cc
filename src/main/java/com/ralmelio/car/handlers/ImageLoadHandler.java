/*
 * Puts drawables loaded by AsyncImageLoader into views on this handler's thread. Each message
 * carries an ImageMessageInfo with a view and a drawable, and what selects whether the drawable
 * becomes an ImageView's image or a TextView's left drawable.
 */
package com.ralmelio.car.handlers;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmelio.android.utils.AsyncImageLoader;

public class ImageLoadHandler extends Handler {
	public final static int WHAT_LOAD = 1;
	public final static int WHAT_LOAD_TEXT_LEFT = 2;
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case WHAT_LOAD:
			load(msg);
			break;
			
		case WHAT_LOAD_TEXT_LEFT:
			loadTextLeft(msg);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * setCompoundDrawables uses the bounds as given, so they are set to the intrinsic size first.
	 * The top, right and bottom drawables are kept, and a null drawable clears only the left one.
	 */
	private void loadTextLeft(Message msg) {
		if(msg.obj != null) {
			AsyncImageLoader.ImageMessageInfo msgInfo = (AsyncImageLoader.ImageMessageInfo)msg.obj;
			TextView tv = (TextView)msgInfo.view;
			if(tv != null) {
				Drawable[] draws = tv.getCompoundDrawables();
				
				if(msgInfo.drawable != null) {
					msgInfo.drawable.setBounds(0, 0, msgInfo.drawable.getIntrinsicWidth(), msgInfo.drawable.getIntrinsicHeight());
				}
				tv.setCompoundDrawables(msgInfo.drawable, draws[1], draws[2], draws[3]);
			}
		}
	}
	
	/**
	 * A null obj or view is skipped; a null drawable clears the image.
	 */
	private void load(Message msg) {
		if(msg.obj != null) {
			AsyncImageLoader.ImageMessageInfo msgInfo = (AsyncImageLoader.ImageMessageInfo)msg.obj;
			ImageView imgView = (ImageView)msgInfo.view;
			if(imgView != null) {
				imgView.setImageDrawable(msgInfo.drawable);
			}
		}
	}
}
