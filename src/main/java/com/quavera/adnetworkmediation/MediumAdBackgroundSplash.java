/*
 * Shows a prepared banner layout full-screen, centred on a black background with a small close
 * button at the top right. onCreate sizes the root layout to the display and inserts the static
 * bannerLayout, so bannerLayout and mediumBannerInterface must be assigned before this activity
 * starts. Close, back and onDestroy all go through destroy. destroy empties the layout, tells
 * mediumBannerInterface the banner closed and finishes the activity.
 */
package com.quavera.adnetworkmediation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class MediumAdBackgroundSplash extends Activity{

	public static String TAG = "MediumAdBackgroundSplash";

	private Button					_button		= null;

	private Activity 				_activity	= null;
	private RelativeLayout			_layout		= null;

	/**
	 * Static and handed in before launch; destroy's removeAllViews detaches it from this
	 * activity's layout.
	 */
	public static RelativeLayout bannerLayout;
	public static RRMediumBannerInterface mediumBannerInterface;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_activity = this;
		_layout = new RelativeLayout(this);

		//Solve Layout size create to match parent
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists from API 13; older devices fall back to the deprecated width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		Log.d("CustomAds", "Size of _layout " + size.x + " y: " + size.y );
		_layout.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
		_layout.setBackgroundColor(Color.BLACK);
		_layout.setClickable(true);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A view may have only one parent, so bannerLayout must be detached from any earlier
		// layout before it is added here.
		_layout.addView(bannerLayout, params);
		// Added after the banner so the button is drawn above it.
		addCloseButton();

		setContentView(_layout);
	}

	/**
	 * Can run more than once: from close or back, then again from onDestroy. The null check makes
	 * the view teardown and onMediumBannerClosed happen only on the first call.
	 */
	public void destroy(){

		Log.d("CustomAds", "destroy background splash");
		if (_layout != null) {
			_layout.removeAllViews();
			_button = null;
			_layout = null;

			mediumBannerInterface.onMediumBannerClosed();
		}

		finish();
	}

	@SuppressLint("NewApi")
	private void addCloseButton() {
		_button = new Button(_activity);
		Drawable image = buildDrawable(_activity, "close_button_normal");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			_button.setBackground(image);
		}
		else _button.setBackgroundDrawable(image);

		// The button side is 8% of the shorter screen side: for example, 1080x1920 gives 1080 *
		// 0.08 = 86.4, truncated to 86 pixels.
		int minSide = Math.min(_activity.getResources().getDisplayMetrics().widthPixels, _activity.getResources().getDisplayMetrics().heightPixels);
		int buttonSize = (int) (minSide * 0.08);

		Log.d("CustomAds", "Medium Banner button size : " + buttonSize);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		_button.setVisibility(RelativeLayout.VISIBLE);
		_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				destroy();
			}
		});
		_layout.addView(_button, params);
	}

	@SuppressWarnings("deprecation")
	private static Drawable buildDrawable(Context context, String name) {
		try {
			// Looks the drawable up by name at runtime; a name that is not found yields id 0.
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
			if (bmp != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int w0 = bmp.getWidth();
				int h0 = bmp.getHeight();
				// Treats the decoded pixel size as dips: a 40x40 bitmap on a density 2.0 screen
				// becomes 80x80, while at density 1.0 no rescale happens.
				int w1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w0, dm);
				int h1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h0, dm);
				if (w1 != w0 || h1 != h0) {
					bmp = Bitmap.createScaledBitmap(bmp, w1, h1, false);
				}
				return new BitmapDrawable(context.getResources(), bmp);
			} else {
				Log.i("CustomAds", "buildDrawable Bitmap - Null! Resource name: " + name + id);
			}
		} catch (Exception e) {
		}
		// A failed decode or any exception yields null, and the close button then has no
		// background image.
		return null;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG , "-------->>>>> onDestroy <<<<<-------");

		// Covers the case where the system destroys the activity without close or back being used.
		destroy();
		setResult(RESULT_OK);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG , "-------->>>>> onRestart <<<<<-------");
		// Leaving the activity and returning to it closes the splash instead of showing it again.
		finish();
		super.onRestart();
	}

	@Override
	public void finish() {
		Log.i(TAG , "-------->>>>> finish <<<<<-------");
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "----->>>>> onKeyDown <<<<<------");
			destroy();
			setResult(RESULT_OK);
			finish();

			// Returning true consumes the back key, so the default back handling does not run as
			// well.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
