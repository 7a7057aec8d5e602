/*
 * Serves as the shared base screen: onCreate stores the display size in SingleInstance and
 * prepares the dialog helper, utilities, image options and database helper that subclasses and the
 * slider code use. loadSlider fills the slide-out menu from the database, sliderMenu toggles it,
 * and navigationMenuClick turns a tapped menu row into a template screen or a logout prompt.
 * Logout sends a request through HttpHelper, and setBackApiResponse routes LOGOUT_ID results to
 * handleLogoutUser, which clears the stored login. The flags isClickable, clickFlag and
 * issliderShow are shared between these methods to block repeated taps and track whether the
 * slider is open.
 */
package com.ixsato.AFC;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsato.AFC.adapter.AdpSliderMenuContent;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.CustomDialog;
import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.HttpHelper;
import com.ixsato.AFC.utils.ImageViewProportion;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * This is the base activity of all other activity. we handle all the common
 * functionality as well common sub class object and methods
 */

public class GlobalActivity extends Activity {
	/**
	 * Filled with the display size in onCreate; showSliderLayout measures into its own local
	 * object instead.
	 */
	DisplayMetrics metrics = new DisplayMetrics();
	Utils utils;
	SingleInstance instance;
	public CustomDialog cm;
	SharedPreferences prefs;
	public int contentId = -1;
	JSONArray sliderContentArray;
	protected MyApplication mMyApp;
	public DisplayImageOptions options;
	/**
	 * Static, so one value is shared by every instance and by the static expand and collapse
	 * methods, which set it.
	 */
	private static boolean isExpand = false;
	Databasehelper objDatabase = null;
	/**
	 * Gates navigationMenuClick; cleared when a navigation or slider close starts and set back by
	 * Handler runnables after the delay.
	 */
	private boolean isClickable = true;
	/**
	 * Lowered while showSliderLayout or hideSliderLayout runs; sliderMenu does nothing while it is
	 * false.
	 */
	private boolean clickFlag = true;
	/**
	 * True means the next sliderMenu call opens the slider; each show or hide flips it.
	 */
	private boolean issliderShow = true;

	AlphaAnimation alphaAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Width and height go into the singleton so other code can read the screen size without an
		// Activity.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		SingleInstance instance = SingleInstance.getInstance();
		instance.setScreenWidth(metrics.widthPixels);
		instance.setScreenHeight(metrics.heightPixels);
		prefs = getSharedPreferences("IxsaTo", MODE_PRIVATE);
		cm = new CustomDialog(this);
		utils = new Utils(this);
		instance = SingleInstance.getInstance();
		// The cast requires the application class to be MyApplication; onResume relies on mMyApp.
		mMyApp = (MyApplication) this.getApplicationContext();
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
		alphaAnimation.setDuration(10);
		alphaAnimation.setFillAfter(false);
		// Must run before any display call that passes the options field.
		initImageLoader();
		// loadSlider reads menus through objDatabase, so it can only be called after onCreate.
		objDatabase = new Databasehelper(this);

	}

	/**
	 * Builds options that cache in memory and on disk, decode as RGB_565 (2 bytes per pixel
	 * instead of 4 for ARGB_8888), fade in over 500 ms, and decode at full size since a sample
	 * size of 1 skips downscaling.
	 */
	private void initImageLoader() {
		final BitmapFactory.Options bitOptions = new BitmapFactory.Options();
		bitOptions.inSampleSize = 1;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).decodingOptions(bitOptions).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume so the application object points at the screen now in
		// front.
		mMyApp.setCurrentActivity(this);

	}

	/**
	 * Reloads the menu list from the database on each call, may append a logout row, then inflates
	 * one view per adapter row into linSliderContent.
	 */
	public void loadSlider() {

		Log.v("TAG", "loadslider");
		SingleInstance singleInstance = SingleInstance.getInstance();
		sliderContentArray = null;

		if (sliderContentArray == null) {
			// The database menus are stored in the singleton first and read back, so other code
			// sees the same array.
			singleInstance.setMenus(objDatabase.getMenuMain());
			sliderContentArray = singleInstance.getMenus();

		}
		try {
			// Throws when there is no last menu entry, so no logout item is added then
			JSONObject jobjLatest = sliderContentArray.getJSONObject(sliderContentArray.length() - 1);
			// Also throws when the last entry has no "menus" key, which likewise skips the logout
			// row.
			jobjLatest.getString("menus");
			JSONObject jsonObject = new JSONObject();

			if (PrefHelper.getBoolean(PrefHelper.ISPROTECTED, false)) {
				jsonObject.put("menus", getResources().getString(R.string.txt_menuItem_logout));
				// Putting at index length() appends: with 5 menus the logout row lands at index 5.
				sliderContentArray.put(sliderContentArray.length(), jsonObject);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Set Slider Items
		LinearLayout linSliderContent = (LinearLayout) findViewById(R.id.linSliderContent);
		AdpSliderMenuContent adapter;
		try {
			adapter = new AdpSliderMenuContent(this, sliderContentArray);
			// With no rows, the views already in the layout are left untouched.
			if (adapter.getCount() > 0) {
				if (linSliderContent != null)
					linSliderContent.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					View menuItemView = adapter.getView(i, null, null);
					// Each row is tagged with its position in the menu array.
					menuItemView.setTag(i);
					linSliderContent.addView(menuItemView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method parse back api response and do the work according to API
	 * ID(current api)
	 */
	public void setBackApiResponse(String result, int ApiId) {
		boolean flag = false;
		// Internet connection not available
		if (result.equals(Constants.Message_NoInternet)) {
			// flag is always false here when passed to showAlert.
			cm.showAlert(flag, result);
		}
		// Parse json and get main object and then further retribute the data
		// according to api Current Method
		else {
			// Only LOGOUT_ID is handled; results for any other ApiId are ignored by this method.
			switch (ApiId) {

			case Constants.LOGOUT_ID:
				handleLogoutUser(result);
				break;

			default:
				break;
			}
		}
	}

	/*********************************************************
	 * Current Activity All Method used from Api Response
	 *************************************************************/
	/***
	 * Clears the stored login and opens the login selection screen when the
	 * logout call succeeds.
	 */

	private void handleLogoutUser(String result) {
		// The reply holds a string under "d" that is itself JSON, so it is parsed twice, e.g.
		// {"d":"{\"status\":\"success\",\"result\":\"ok\"}"}. The status is matched with contains,
		// so any status holding "success" or "fail" counts. A status with neither does nothing,
		// and parse errors are only printed.
		if (result != null && result.length() > 0) {
			try {
				JSONObject jResult = new JSONObject(result);
				String strResult = jResult.getString("d");
				JSONObject jObjResult = new JSONObject(strResult);
				if (jObjResult.get("status").toString().contains("success")) {
					// Throws when "result" is missing, which aborts the logout before any
					// preference is cleared.
					jObjResult.getString("result");
					PrefHelper.setString(PrefHelper.CUSTOMER_LOGIN_DETAIL, "");
					PrefHelper.setBoolean(PrefHelper.ISLOGIN, false);
					PrefHelper.setInt(PrefHelper.LOGIN_USERID, 0);
					Intent intent = new Intent(this, LoginSelectionActivity.class);
					// CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to
					// logged-in screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} else if (jObjResult.get("status").toString().contains("fail")) {
					String message = jObjResult.getString("result");
					// On failure the server's result text is shown as the message.
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The "" + message concatenation turns a null message into the text "null" instead of
	 * throwing.
	 */
	public void showToast(String message, int duration) {
		Toast toast = Toast.makeText(this, "" + message, duration);
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast layout, which replaces the default toast view and is centred
		// on screen.
		View layout = inflater.inflate(R.layout.toastlayout, (ViewGroup) findViewById(R.id.llToast));
		TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
		textView1.setText("" + message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	public void showToast(String message, int duration, String colorCode) {
		Toast toast = Toast.makeText(this, "" + message, duration);

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toastlayout, (ViewGroup) findViewById(R.id.llToast));

		TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
		// Color.parseColor throws IllegalArgumentException for strings it cannot read; a form such
		// as "#FF0000" is accepted.
		textView1.setTextColor(Color.parseColor(colorCode));
		textView1.setText("" + message);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	public boolean isValidEmail1(CharSequence target) {
		// Uses the platform EMAIL_ADDRESS pattern; null returns false.
		return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
	}

	public boolean isValidEmail(String email) {
		String expression = "(([\\w-]+\\.)+[\\w-]+|([a-zA-Z]{1}|[\\w-]{2,}))"
				+ "\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches() && !Character.isDigit(inputStr.charAt(0))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Logs the key hash of the app's signing certificates.
	 */
	public void generateHashKey() {
		// For each signing certificate, hashes its bytes with SHA (SHA-1 in the Java providers)
		// and logs the Base64 result at error level; failures are only printed.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("System out", "MY KEY HASH: " + sign);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public void onParentClick(View v) {
		try {
			// Installs keyboard-hiding listeners on the whole tree under v, so they take effect on
			// later touches, not this click.
			setupUI(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to hide keyboard when user clicks outside the edit
	 * view
	 */
	public void setupUI(View view) {

		try {
			// Every view except EditText gets a listener that hides the keyboard; returning false
			// lets the touch continue to the view's own handling.
			if (!(view instanceof EditText)) {

				// setOnTouchListener replaces any touch listener the view already had.
				view.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard(GlobalActivity.this);
						return false;
					}
				});
			}

			// If a layout container, iterate over children and seed recursion.
			if (view instanceof ViewGroup) {

				// Depth-first walk, so every descendant of a container is visited, including
				// nested ones.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

					View innerView = ((ViewGroup) view).getChildAt(i);

					setupUI(innerView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method is used to hide the keyboard
	 */
	public void hideKeyboard(Activity activity) {
		try {
			// The service comes from this activity, but the focus and window token come from the
			// passed activity.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// When nothing holds focus or the focused view has no window token, nothing is hidden.
			if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * This will hide keyboard when click on the base Layout.
	 */

	public void setupUI(View view, final Dialog dialog) {

		try {
			// Same walk as setupUI(View), but the listener hides the keyboard of the given dialog,
			// whose window differs from the activity's.
			if (!(view instanceof EditText)) {

				view.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard(dialog);
						return false;
					}
				});
			}

			// If a layout container, iterate over children and seed recursion.
			if (view instanceof ViewGroup) {

				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

					View innerView = ((ViewGroup) view).getChildAt(i);

					setupUI(innerView, dialog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * This will hide the keyboard of the given dialog.
	 * 
	 * @param dialog
	 */

	public void hideKeyboard(Dialog dialog) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Uses the dialog's focused view, since a field inside a dialog is not the activity's
			// focus.
			if (dialog.getCurrentFocus() != null && dialog.getCurrentFocus().getWindowToken() != null)
				inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method hide and show the sliderlayout for any activty that extends
	 * the global activity
	 * 
	 * @param view
	 * @param flag
	 */
	public void sliderMenu(View view, int flag) {
		// Chooses open or close from issliderShow; calls made while clickFlag is down are dropped.
		if (clickFlag) {
			if (issliderShow)
				showSliderLayout(view, 400, flag);
			else
				hideSliderLayout(view, 400, flag);
		}
	}

	public void showSliderLayout(View view, int intTime, int intNavId) {
		clickFlag = false;
		// The trigger view is disabled during setup and re-enabled before the method returns.
		view.setEnabled(false);

		LinearLayout laySlider = (LinearLayout) findViewById(R.id.linSlider);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Slides horizontally from -80% of the slider's own width to its resting place: a 300 px
		// slider starts 240 px to the left.
		Animation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.8f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		slide.setDuration(400);
		// Fill-after keeps the slider at its end position once the 400 ms animation finishes.
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		laySlider.setAnimation(slide);

		// Made visible after the animation is attached so the slide plays as it appears.
		laySlider.setVisibility(View.VISIBLE);
		view.setEnabled(true);
		issliderShow = false;
		clickFlag = true;

	}

	public void hideSliderLayout(View view, int intTime, int intNavId) {
		clickFlag = false;
		view.setEnabled(false);
		LinearLayout laySlider = (LinearLayout) findViewById(R.id.linSlider);

		// The reverse slide, from its resting place to -80% of its width.
		Animation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.8f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		slide.setDuration(400);
		slide.setFillAfter(false);
		slide.setFillEnabled(false);
		laySlider.setAnimation(slide);

		// Restores isClickable after intTime ms, undoing the lock navigationMenuClick sets before
		// closing the slider.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isClickable = true;
			}
		}, intTime);
		// The slider is set GONE immediately, and issliderShow becomes true so the next toggle
		// reopens it.
		laySlider.setVisibility(View.GONE);
		view.setEnabled(true);
		issliderShow = true;
		clickFlag = true;
	}

	/****
	 * This method set image from image URL
	 * 
	 * @param img
	 *            : holds reference for image view.
	 * @param imgURL
	 *            : string formatted image URL
	 * @param options
	 *            : holds options object for imageLoader
	 */
	public void display(final ImageView img, String imgURL, DisplayImageOptions options) {
		// Shows the view when loading starts or finishes, hides it on failure, and sets the bitmap
		// itself on completion; a cancelled load leaves the view as it was.
		MyApplication.imageLoader.displayImage(imgURL, img, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				img.setVisibility(View.VISIBLE);

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				img.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				img.setVisibility(View.VISIBLE);
				img.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	public void display(final ImageViewProportion img, String imgURL, DisplayImageOptions options) {
		// Same handling as the ImageView overload, for an ImageViewProportion.
		MyApplication.imageLoader.displayImage(imgURL, img, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				img.setVisibility(View.VISIBLE);

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				img.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				img.setVisibility(View.VISIBLE);
				img.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	public void navigationMenuClick(View view) {

		// Taps are ignored while a slider close or a delayed navigation is pending.
		if (isClickable) {

			// A tap on viewSlider closes the slider; any other view is treated as a menu row.
			if (view.getId() == R.id.viewSlider) {
				isClickable = false;
				hideSliderLayout(findViewById(R.id.linMenu), 400, 1);
			} else {

				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Reads the class name of the top activity in the current task to avoid reopening
				// the screen already shown.
				List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
				String actname = task.get(0).topActivity.getClassName();
				int selectedMenuId = SingleInstance.getInstance().getSelectedMenuId();
				try {
					// The tag must hold the menu entry as JSON text; otherwise the exception is
					// printed and the tap does nothing.
					final JSONObject jsonObject = new JSONObject(view.getTag().toString());
					String menus = jsonObject.optString("menus");
					// The logout row is recognised by its label text matching the logout string.
					if (menus.equals(getResources().getString(R.string.txt_menuItem_logout))) {
						logOutClickEvent();
					} else {

						final String TemplateType = jsonObject.optString("templateType");

						// optString returns "" for a missing key, and "" matches none of the
						// branches, so nothing opens.
						if (TemplateType != null) {
							if (TemplateType.equalsIgnoreCase(Constants.TEMPLATETYPE_LIST)) {
								sliderMenu(findViewById(R.id.linMenu), 1);
								// On ListTemplateActivity with menu 7 selected, tapping menu 7
								// only closes the slider; tapping menu 8 opens a new list screen.
								if (!actname.equals("com.ixsato.AFC.ListTemplateActivity") || selectedMenuId != jsonObject.optInt("id")) {
									isClickable = false;
									// Waits the same 400 ms as the slide so the new screen starts
									// once the slider has moved out.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											isClickable = true;
											Intent intent = new Intent(GlobalActivity.this, ListTemplateActivity.class);
											Log.i("TAG", "Json Object:" + jsonObject.toString());
											intent.putExtra("jsonObject", jsonObject.toString());
											intent.putExtra("parentMenuDtlsId", 0);
											// Only the list branch also passes the menu id and
											// title as extras.
											intent.putExtra("menuid", jsonObject.optInt("id"));
											intent.putExtra("title", jsonObject.optString("menus"));
											startActivityForResult(intent, Constants.START_ACTIVITY_REQ_CODE);
										}
									}, 400);
								}

							} else if (TemplateType.equalsIgnoreCase(Constants.TEMPLATETYPE_LISTWITHCMS)) {
								sliderMenu(findViewById(R.id.linMenu), 1);
								// Same rule as the list branch: reopen only when another screen or
								// another menu id is in front.
								if (!actname.equals("com.ixsato.AFC.ListTemplateWithCMSActivity") || selectedMenuId != jsonObject.optInt("id")) {
									isClickable = false;
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											isClickable = true;
											Intent intent = new Intent(GlobalActivity.this, ListTemplateWithCMSActivity.class);
											intent.putExtra("jsonObject", jsonObject.toString());
											intent.putExtra("parentMenuDtlsId", 0);
											startActivityForResult(intent, Constants.START_ACTIVITY_REQ_CODE);
										}
									}, 400);
								}

							} else if (TemplateType.equalsIgnoreCase(Constants.TEMPLATETYPE_LISTWITHSHORTDTLS)) {
								sliderMenu(findViewById(R.id.linMenu), 1);
								if (!actname.equals("com.ixsato.AFC.ListTemplateWithShortDescActivity") || selectedMenuId != jsonObject.optInt("id")) {
									isClickable = false;
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											isClickable = true;
											Intent intent = new Intent(GlobalActivity.this, ListTemplateWithShortDescActivity.class);
											intent.putExtra("jsonObject", jsonObject.toString());
											intent.putExtra("parentMenuDtlsId", 0);
											startActivityForResult(intent, Constants.START_ACTIVITY_REQ_CODE);
										}
									}, 400);
								}
							} else if (TemplateType.equalsIgnoreCase(Constants.TEMPLATETYPE_LISTWITHTOGGLE)) {
								sliderMenu(findViewById(R.id.linMenu), 1);
								// The toggle template follows the same skip-if-already-open rule
								// and 400 ms delay.
								if (!actname.equals("com.ixsato.AFC.ListToggleTemplateActivity") || selectedMenuId != jsonObject.optInt("id")) {
									isClickable = false;
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											isClickable = true;
											Intent intent = new Intent(GlobalActivity.this, ListToggleTemplateActivity.class);
											intent.putExtra("jsonObject", jsonObject.toString());
											Log.v("JsonObjectToggle", jsonObject.toString());
											intent.putExtra("parentMenuDtlsId", 0);
											startActivityForResult(intent, Constants.START_ACTIVITY_REQ_CODE);
										}
									}, 400);
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void logOutClickEvent() {

		LayoutInflater inflater = LayoutInflater.from(this);
		// Builds a yes/no dialog from a custom layout; the buttons dismiss it themselves, since no
		// builder buttons are set.
		final View dialogView = inflater.inflate(R.layout.alert_dialog_yesno, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtmsgbox);
		Button btnYes = (Button) dialogView.findViewById(R.id.btnYesPopup);
		Button btnNo = (Button) dialogView.findViewById(R.id.btnNoPopup);
		builder.setView(dialogView);
		txtMsg.setText(getResources().getString(R.string.msg_logout));
		final AlertDialog alertDialog = builder.create();
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					alertDialog.dismiss();

					// A stored user id above 0, e.g. 12, goes through the logout API; with 0 the
					// login is cleared locally and the login screen opens at once.
					if (PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0) > 0)
						callLogoutApi();
					else {
						PrefHelper.setString(PrefHelper.CUSTOMER_LOGIN_DETAIL, "");
						PrefHelper.setBoolean(PrefHelper.ISLOGIN, false);
						Intent intent = new Intent(GlobalActivity.this, LoginSelectionActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();

	}

	private void deleteCache() {
		try {
			// Clears both the disk and memory caches of the shared image loader.
			MyApplication.imageLoader.clearDiscCache();
			MyApplication.imageLoader.clearMemoryCache();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callLogoutApi() {
		// The image cache is cleared before the request is sent, whatever the server replies.
		deleteCache();
		try {
			JSONObject objRequest = new JSONObject();
			// The request carries the user id, the stored device token (empty when none is
			// stored), the app type and the customer id.
			objRequest.put("userId", PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
			objRequest.put("deviceToken", PrefHelper.getString(PrefHelper.GCMTOKENID, ""));
			objRequest.put("appType", Constants.APP_TYPE);
			objRequest.put("custid", Constants.custid);
			// LOGOUT_ID matches the case in setBackApiResponse that hands the reply to handleLogoutUser.
			HttpHelper httpHelper = new HttpHelper(this, "Loading..", null, Constants.LOGOUT_ID, true);
			// Posts the JSON body as a string to the logout endpoint.
			httpHelper.execute("POST", Constants.Logout, objRequest.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void expand(final View v) {
		// Measures the view to find the height it needs before it is shown.
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		isExpand = true;
		final int targtetHeight = v.getMeasuredHeight();

		// Height starts at 0 so the view grows from nothing once made visible.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Height follows the animation, e.g. a 200 px target gives 100 px at half time;
				// the last frame switches to WRAP_CONTENT so the view can resize later.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Both expand and collapse run for 300 ms.
		a.setDuration(300);
		v.startAnimation(a);
	}

	public static void collapse(final View v) {
		isExpand = false;
		// Starts from the last measured height, so the view must have been laid out for the
		// collapse to animate.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the view becomes GONE instead of getting height 0; expand
				// later sets the height back to 0 before growing.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Shrinks linearly: from 200 px, a quarter of the way through gives 150 px.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(300);
		v.startAnimation(a);
	}

}
