/*
 * Builds the user-center screen. onCreate wires the header, order, coupon and question views to
 * one shared click handler. onResume refreshes the login row and the question icon each time the
 * screen comes back to the front. Actions that need an account go through onClick, which sends a
 * logged-out user to LoginActivity with the tapped view's id as the request code. onActivityResult
 * then opens the same destination on RESULT_OK. The three order shortcuts all open OrderActivity,
 * each with a different OrderStatusOption value.
 */
package com.ralmelio.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.handlers.ImageLoadHandler;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;

public class MyCenterActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Assigned in initLogin rather than onCreate, so it stays null until the first onResume.
	 */
	RelativeLayout rlLogin;
	ImageView imgIcon;
	RelativeLayout rlOrder, rlCoupon;
	TextView tvWaitPay, tvPayed, tvComment, tvQuestion;
	TextView tvCouponTitle;
	/**
	 * Set on rlLogin only while a user is logged in, so it opens settings without going through
	 * onClick's login check.
	 */
	OnClickListener showSetting = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCenterActivity.this,
					MySettingActivity.class);
			startActivity(intent);
			Utility.InAnim(MyCenterActivity.this);
		}
	};

	/**
	 * Passed to AsyncImageLoader.loadDrawable with WHAT_LOAD on every avatar reload in initLogin.
	 */
	ImageLoadHandler logoHandler = new ImageLoadHandler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		HeaderView header = (HeaderView) findViewById(R.id.header);
		// Both header views share onClick, which tells them apart by the ids tvLeft and tvRight.
		header.getTvLeft().setOnClickListener(this);
		header.getTvRight().setOnClickListener(this);

		imgIcon = (ImageView) findViewById(R.id.imgIcon);

		rlCoupon = (RelativeLayout) findViewById(R.id.rlCoupon);
		rlCoupon.setOnClickListener(this);
		rlOrder = (RelativeLayout) findViewById(R.id.rlOrder);
		rlOrder.setOnClickListener(this);

		tvWaitPay = (TextView) findViewById(R.id.tvWaitPay);
		tvPayed = (TextView) findViewById(R.id.tvPayed);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);

		tvCouponTitle = (TextView) findViewById(R.id.tvCouponTitle);

		tvWaitPay.setOnClickListener(this);
		tvPayed.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvQuestion.setOnClickListener(this);
		// Turns the coupon title yellow while the row is pressed or dragged, and back to text_main
		// on any other action such as UP or CANCEL. Returning false leaves the event unconsumed,
		// so the click listener set above still fires.
		rlCoupon.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					tvCouponTitle.setTextColor(getResources().getColor(
							R.color.yellow));
				} else {
					tvCouponTitle.setTextColor(getResources().getColor(
							R.color.text_main));
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Running this in onResume rather than onCreate lets the row reflect a login or logout
		// that happened on another screen.
		initLogin();
		// The stored count defaults to 0. Any positive value replaces the icon with a combined
		// bitmap from Utility.generateTipBitmap, built from the question and icon_message
		// drawables.
		if (PreferencesHelper.getDefault(this, "notificationNum", 0) > 0) {
			Bitmap bm = Utility.generateTipBitmap(getResources().getDrawable(
					R.drawable.question), getResources().getDrawable(
					R.drawable.icon_message));
			// Only the left slot, index 0, is replaced. ds[1] to ds[3] carry over the existing
			// top, right and bottom drawables.
			Drawable[] ds = tvQuestion.getCompoundDrawables();
			Drawable d = new BitmapDrawable(bm);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to the intrinsic size first.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			tvQuestion.setCompoundDrawables(d, ds[1], ds[2], ds[3]);

		} else {
			// Restores the plain icon, so a count that has dropped to 0 removes the tip image on
			// the next resume.
			Drawable[] ds = tvQuestion.getCompoundDrawables();
			Drawable d = getResources().getDrawable(R.drawable.question);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			tvQuestion.setCompoundDrawables(d, ds[1], ds[2], ds[3]);
		}
	}

	private void initLogin() {
		rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);

		TextView tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
		TextView tvTitle2 = (TextView) findViewById(R.id.tvTitle2);

		// The header row's listener swaps with login state: this activity's onClick to log in, or
		// showSetting to open settings.
		if (!UserInfo.currentUser(this).isLogin()) {
			// This is the only place rlLogin is routed to onClick, whose rlLogin case opens
			// LoginActivity.
			rlLogin.setOnClickListener(this);
			tvTitle2.setVisibility(View.VISIBLE);
			tvTitle1.setText(R.string.login_regist);
			tvTitle2.setText(R.string.login_more_hint);
			imgIcon.setImageResource(R.drawable.user_center_default_avatar);
		} else {
			rlLogin.setOnClickListener(showSetting);
			tvTitle2.setVisibility(View.GONE);
			tvTitle1.setText(UserInfo.currentUser(this).getMobile());
			if (!TextUtils.isEmpty(UserInfo.currentUser(this).getLogo())) {
				// Runs only when the logo string is non-empty. Only a non-null return is set here.
				// With an empty logo, imgIcon keeps whatever image it already had.
				Drawable logo = AsyncImageLoader.loadDrawable(this, imgIcon,
						UserInfo.currentUser(this).getLogo(), logoHandler, ImageLoadHandler.WHAT_LOAD,
						R.drawable.user_center_default_avatar);
				if (logo != null) {
					imgIcon.setImageDrawable(logo);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The outer switch is just the login gate. A logged-in tap on a gated id has no break, so
		// it falls into default, where the inner switch dispatches by id.
		switch (v.getId()) {
		case R.id.rlLogin:
			Intent intent = new Intent(MyCenterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			Utility.InAnim(this);
			break;
		case R.id.rlOrder:
		case R.id.tvWaitPay:
		case R.id.tvPayed:
		case R.id.tvComment:
		case R.id.rlCoupon:
		case R.id.tvQuestion:
		// Listing tvRight here puts the header's settings button behind the login check.
		case R.id.tvRight:
			if (!UserInfo.currentUser(this).isLogin()) {
				intent = new Intent(MyCenterActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Using the view id as the request code is what lets onActivityResult reopen the
				// screen the user originally tapped.
				startActivityForResult(intent, v.getId());
				Utility.InAnim(this);
				return;
			}

		// Reached directly by tvLeft and any unlisted id, or by fall-through from the gated ids
		// once logged in. rlLogin never gets here because its case breaks.
		default:
			switch (v.getId()) {
			case R.id.tvLeft:
				finish();
				Utility.OutAnim(this);
				break;
			case R.id.tvRight:
				intent = new Intent(MyCenterActivity.this,
						MySettingActivity.class);
				startActivity(intent);
				Utility.InAnim(MyCenterActivity.this);
				break;
			case R.id.rlOrder:
			case R.id.tvWaitPay:
				intent = new Intent(MyCenterActivity.this, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// rlOrder and tvWaitPay share this case, so both open the wait-pay list.
				intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.WaitPay.getValue());
				startActivity(intent);
				Utility.InAnim(MyCenterActivity.this);
				break;
			case R.id.tvPayed:
				intent = new Intent(MyCenterActivity.this, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.Payed.getValue());
				startActivity(intent);
				Utility.InAnim(MyCenterActivity.this);
				break;
			case R.id.tvComment:
				intent = new Intent(MyCenterActivity.this, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.Comment.getValue());
				startActivity(intent);
				Utility.InAnim(MyCenterActivity.this);
				break;
			case R.id.rlCoupon:
				intent = new Intent(MyCenterActivity.this, CouponActivity.class);
				startActivity(intent);
				Utility.InAnim(MyCenterActivity.this);
				break;
			case R.id.tvQuestion:
				intent = new Intent(MyCenterActivity.this,
						QuestionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				Utility.InAnim(MyCenterActivity.this);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled login, leaves the user on this screen.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent;
			switch (requestCode) {
			case R.id.tvRight:
				intent = new Intent(MyCenterActivity.this,
						MySettingActivity.class);
				startActivity(intent);
				break;
			case R.id.rlOrder:
			case R.id.tvWaitPay:
				intent = new Intent(MyCenterActivity.this, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.WaitPay.getValue());
				startActivity(intent);
				break;
			case R.id.tvPayed:
				intent = new Intent(MyCenterActivity.this, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.Payed.getValue());
				startActivity(intent);
				break;
			case R.id.tvComment:
				intent = new Intent(MyCenterActivity.this, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.Comment.getValue());
				startActivity(intent);
				break;
			case R.id.rlCoupon:
				intent = new Intent(MyCenterActivity.this, CouponActivity.class);
				startActivity(intent);
				break;
			case R.id.tvQuestion:
				intent = new Intent(MyCenterActivity.this,
						QuestionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;

			default:
				break;
			}

			// Runs once for every RESULT_OK, including the default case, where no activity was
			// started.
			Utility.InAnim(this);
		}

	}

}
