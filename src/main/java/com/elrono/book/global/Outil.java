/*
 * Static helpers for input checks, network status, the soft keyboard, time formatting, number
 * parsing and dp/px conversion. Input checks use regular expressions or Android's built-in
 * patterns. The network, keyboard and connectivity helpers read the shared PageList.mainActivity,
 * so that must be set before they run. isInternetOK is shared state that only setNetWorkStatus
 * updates.
 */
package com.elrono.book.global;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Outil {
	public static int LongObjectToInt(Object longObject) {
		// A value that is not a Long throws ClassCastException, and null throws
		// NullPointerException; values outside int range keep only the low 32 bits.
		return ((Long) longObject).intValue();
	}

	/**
	 * The first character of a name, for initials. An empty or missing name gives "".
	 */
	public static String firstLetter(String name) {
		return (name == null || name.isEmpty()) ? "" : name.substring(0, 1);
	}

	public static final boolean isValidEmail(String target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static boolean isValidPassword(String password) {
		// The lookahead needs six or more characters, so "abc12" fails and "abc123" passes.
		return isRegexValid(password, "^.*(?=.{6,}).*$");
	}

	public static boolean isSecretCodeValide(String code) {
		// Accepts exactly six digits, e.g. "012345" passes and "12345" fails.
		return isRegexValid(code, "^[10-9]{6}$");
	}

	public static boolean isRegexValid(String password, String strPattern) {
		Pattern pattern;
		Matcher matcher;
		boolean bl;

		pattern = Pattern.compile(strPattern);
		// matches() must cover the whole string, and a null input throws here.
		matcher = pattern.matcher(password);

		if (matcher.matches()) {
			bl = true;
		} else {
			bl = false;
		}

		return bl;
	}

	public static final boolean isValidLatLng(String target) {
		return isRegexValid(target, Constant.TYPE_INFO_VALID[Constant.getIndexFromInfotype(40)]);
	}

	public static final boolean isPhoneEmail(String target) {
		return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) PageList.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online here, while setNetWorkStatus needs a
		// completed connection.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Stays true until setNetWorkStatus first runs.
	 */
	public static boolean isInternetOK = true;

	public static void setNetWorkStatus() {
		ConnectivityManager manager = (ConnectivityManager) PageList.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isAvailable() && info.isConnected()) {
				info.getType();
				isInternetOK = true;
				return;
			}
		}
		isInternetOK = false;
	}

	public static String longToDateTime(long millisecondTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(millisecondTime));
	}
	public static void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) PageList.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = PageList.mainActivity.getCurrentFocus();
		if (v == null) {
			// With nothing focused, a throwaway view still provides a window token to pass.
			v = new View(PageList.mainActivity);
		}
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void hideKeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager) PageList.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static int[] getIntArray(String value, String separator) {
		// The separator is a regex, so "." or "|" must be escaped; an empty value or a non-numeric
		// part throws NumberFormatException.
		String[] stringArray = value.split(separator);
		int[] sarr = new int[stringArray.length];
		for (int i = 0; i < sarr.length; i++) {
			sarr[i] = Integer.parseInt(stringArray[i]);
		}
		return sarr;
	}

	public static int pxToDp(int px) {
		// The cast truncates, so 5 px at density 2.0 gives 2 dp.
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

}
