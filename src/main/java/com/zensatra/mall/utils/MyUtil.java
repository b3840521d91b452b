/*
 * Static helpers for an Android mall app: image display through the shared ImageLoader options,
 * toast and dialog builders, date and time pickers that read their start value from a view and
 * write the choice back, parsing of a js-style call string, copying the user token into the
 * WebView cookie store, and region-name lookups in the local area table. Area and property data
 * are fetched quietly with HttpTask at most once per 24 hours, using timestamps kept in
 * PrefsManager. getPropertyConfig reads back the JSON that syncProperty saved, so it has data only
 * after a sync has succeeded.
 */
package com.zensatra.mall.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.common.core.PrefsManager;
import com.common.utils.CUtil;
import com.common.utils.LogUtil;
import com.google.gson.reflect.TypeToken;
import com.zensatra.mall.App;
import com.zensatra.mall.Config;
import com.zensatra.mall.bean.Area;
import com.zensatra.mall.bean.CartGoods;
import com.zensatra.mall.bean.PropertyConfig;
import com.zensatra.mall.core.HttpTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;

public class MyUtil {
	
	/**
	 * 
	 * @param iv		图片显示控件
	 * @param url		图片的地址
	 */
	public static void displayImg(ImageView iv, String url) {
		ImageLoader.getInstance().displayImage(url, iv, Config.imgOptions);
	}

	/**
	 * isBanner picks Config.bannerOptions; otherwise this behaves exactly like the two-argument
	 * version.
	 */
	public static void displayImg(ImageView iv, String url, boolean isBanner) {
		if (isBanner) {
			ImageLoader.getInstance().displayImage(url, iv, Config.bannerOptions);
		} else {
			ImageLoader.getInstance().displayImage(url, iv, Config.imgOptions);
		}
		
	}

	/**
	 * Uses the application context, so it can be called without an Activity.
	 */
	public static void toast(String msg) {
		Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 简单dialog(确认和取消) 带一个输入框
	 * @param act		Activity
	 * @param title		对话框标题
	 * @param msg		对话框内容
	 * @param canCancel	是否可取消
	 */
	public static void showInputDlg(Activity act, String hint,  String title, final String msg, boolean canCancel, final OnOkClick okClick) {
		// The EditText is the dialog's whole content and is final so the shared listener can read
		// its text when OK is pressed.
		final EditText et = new EditText(act);
		et.setBackgroundDrawable(null);
		if (!CUtil.isEmpty(msg)){
			et.setText(msg);
		} else {
			et.setHint("请输入内容");
		}
		// A non-empty hint replaces the default hint set above; when msg is filled the text is
		// shown and the hint stays hidden.
		if (!CUtil.isEmpty(hint)){
			et.setHint(hint + "");
		}
		// Both buttons share this listener: only the positive button passes the entered text, as a
		// String, to okClick, and either button dismisses the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE){
					if (okClick!=null){
						okClick.onOk(et.getText().toString());
					}
				}
				dialog.dismiss();
			}
		};
		new AlertDialog.Builder(act)
		.setView(et)
		.setPositiveButton("确定", listener)
		.setNegativeButton("取消", listener)
		.setCancelable(canCancel)
		.setTitle(title)
		.show();
	}
	
	/**
	 * 简单dialog(确认和取消无输入框)
	 * @param act	Activity
	 * @param msg	对话框内容
	 * @param canCancel	是否可取消
	 */
	public static void showConfirmDlg(Activity act,
									  String msg,
									  boolean canCancel,
									  DialogInterface.OnClickListener listener) {
		// Has no title; the caller's listener gets the pressed button in its which argument and
		// decides what to do.
		new AlertDialog.Builder(act)
		.setPositiveButton("确定", listener)
		.setNegativeButton("取消", listener)
		.setCancelable(canCancel)
		.setMessage(msg)
		.show();
	}

	/**显示日期选择框
	 * @param act  Activity
	 * @param v    被点击的View  日期值取自该View
	 */
	public static void showDateDialog(Activity act, final View v)  {
		String dftValue = "";
		if (v instanceof TextView){
			TextView t = (TextView) v;
			dftValue = t.getText().toString();
		} else if (v instanceof EditText){
			EditText t = (EditText) v;
			dftValue = t.getText().toString();
		}
		// The same format parses the view's current text and formats the picked date, so the view
		// always round-trips as yyyy-MM-dd.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar cal = Calendar.getInstance();
			if (CUtil.isEmpty(dftValue)){
				cal.setTimeInMillis(System.currentTimeMillis());
			} else {
				// Text that does not match the format throws ParseException, which is caught
				// below, so no dialog is shown at all.
				Date date = df.parse(dftValue);
				cal.setTime(date);
			}
			DatePickerDialog dlg = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
					Calendar c = Calendar.getInstance();
					// DatePicker months are zero-based just like Calendar.MONTH, so the month is
					// passed through in both directions without adding one.
					c.set(year, monthOfYear, dayOfMonth);
					String str = df.format(c.getTime());
					if (v instanceof TextView){
						TextView t = (TextView) v;
						t.setText(str);
					} else if (v instanceof EditText){
						EditText t = (EditText) v;
						t.setText(str);
					}
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dlg.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示时间选择对话框
	 * @param act
	 * @param v
	 */
	public static void showTimeDialog(Activity act, final View v){
		String dftValue = "";
		if (v instanceof TextView){
			TextView t = (TextView) v;
			dftValue = t.getText().toString();
		} else if (v instanceof EditText){
			EditText t = (EditText) v;
			dftValue = t.getText().toString();
		}
		// A 24-hour pattern, matching the is24HourView argument passed as true below.
		final SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		try {
			Calendar cal = Calendar.getInstance();
			if (CUtil.isEmpty(dftValue)){
				cal.setTimeInMillis(System.currentTimeMillis());
			} else {
				Date date = df.parse(dftValue);
				// Parsing only hours and minutes gives a date on the epoch day, but only
				// HOUR_OF_DAY and MINUTE are read from it.
				cal.setTime(date);
			}
			TimePickerDialog dlg = new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
									  int minute){
					Calendar c = Calendar.getInstance();
					// The other fields keep the current date; only hour and minute are formatted,
					// e.g. 9 and 5 give "09:05".
					c.set(Calendar.HOUR_OF_DAY, hourOfDay);
					c.set(Calendar.MINUTE, minute);
					String str = df.format(c.getTime());
					if (v instanceof TextView){
						TextView t = (TextView) v;
						t.setText(str);
					} else if (v instanceof EditText){
						EditText t = (EditText) v;
						t.setText(str);
					}
				}
			}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
			dlg.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback for showInputDlg; the value passed is the entered text.
	 */
	public interface OnOkClick{
		public void onOk(Object obj);
	}

	
	/**
	 * 获取js url参数
	 * @param url           地址
	 * @param functionName  方法名
	 * @param paramName     参数名
	 * @return
	 */
	public static String getJsParamValue(String url, String functionName, String paramName){
		// Expects functionName, one separator, then key$value pairs joined by &. Example:
		// functionName "pay" gives len 4, url "pay:id$7&n$2" leaves "id$7&n$2", and paramName "n"
		// returns "2".
		int len = functionName.length() + 1;//加1 跳过方法名后的分隔符
		// When the url is no longer than name plus separator, one is taken back, so a url equal to
		// "pay" yields an empty rest and returns "".
		if (len >= url.length()){
			len -= 1;
		}
		String s = url.substring(len, url.length());
		LogUtil.i("s="+s);
		String value = "";
		if (CUtil.isEmpty(s)){
			return value;
		}
		String[] params = s.split("&");
		if (params.length == 0){
			return value;
		}
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			// Splits on the first $ only, so a value may itself contain $. A pair without $ ends
			// the search with "" even if a later pair would match.
			int index = param.indexOf("$");
			if (index == -1){//可能是没加$
				return "";
			}
			String key = param.substring(0, index);
			value = param.substring(index + 1);
			LogUtil.i(key + "=" + value);
			// Keys compare case-insensitively and the first match wins.
			if (paramName.equalsIgnoreCase(key)){
				return value;
			}
		}
		return "";
	}


	/**添加token到cookie
	 */
	public static void addTokenToCookie() {
		// With no logged-in user the cookie is still written, with an empty token value.
		String t = "";
		if (App.get().user != null) {
			t = App.get().user.token;
		}
		// createInstance must run before CookieSyncManager.getInstance below; sync then flushes
		// the new cookie.
		CookieSyncManager.createInstance(App.get());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(Config.HOST, "jzyx_token=" + t);
		CookieSyncManager.getInstance().sync();
	}


	/**获取地区名字
	 * @param area_id
	 */
	public static String getAreaStr(int area_id) {
		// pid 1 marks a top-level area, so the name is built by climbing at most two parents,
		// joined with a full-width comma, e.g. "province，city，district". An unknown id, a missing
		// parent or any database error returns "".
		try {
			Area area = App.get().dbManager.selector(Area.class).where("id", "=", area_id).findFirst();
			if (area != null) {
				if (area.pid == 1){//省级
					return area.name ;
				} else {
					Area parent = App.get().dbManager.selector(Area.class).where("id", "=", area.pid).findFirst();
					if (parent.pid == 1){//市级
						return parent.name + "，" + area.name;
					} else {
						Area grandParent = App.get().dbManager.selector(Area.class).where("id", "=", parent.pid).findFirst();
						return grandParent.name + "，" + parent.name + "，" + area.name;
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**同步地区信息
	 */
	public static void syncArea() {
		long time = PrefsManager.get().getLong("syncAreaTime");
		// 86400000 ms is 24 hours; within that window no request is made.
		if (System.currentTimeMillis() - time >= 86400000L) {//超过一天
			new HttpTask(App.get(), Config.Urls.public_get_area)
					.setShowPd(false)
					.setShowFailedMsg(false)
					.setShowSuccessMsg(false)
					.addResponseListener(new HttpTask.ResponseListener() {

						@Override
						public void onSuccess(Object data, String msg) throws Exception {
							// The JSON is parsed on the callback thread, while the database
							// rewrite runs on a new background thread.
							final List<Area> list = App.get().gson.fromJson(data.toString(), new TypeToken<List<Area>>() {
							}.getType());
							LogUtil.i(list.size() + "");

							new Thread() {
								@Override
								public void run() {
									// An empty or null list keeps the old table and timestamp, so
									// the next call tries again.
									if (!CUtil.isEmpty(list)) {
										try {
											// The whole table is cleared, then each area is saved;
											// a failed save is logged and skipped, and the
											// timestamp is stored anyway.
											App.get().dbManager.delete(Area.class);
										} catch (DbException e) {
											e.printStackTrace();
										}
										for (Area a : list) {
											try {
												App.get().dbManager.save(a);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										PrefsManager.get().save("syncAreaTime", System.currentTimeMillis());
									}

								}
							}.start();

						}

						// Failures are ignored and the timestamp is left unchanged, so the next
						// call retries.
						@Override
						public void onFailed(int code, String msg) {

						}
					}).start();
		}
	}

	/**同步property 信息
	 */
	public static void syncProperty() {
		long time = PrefsManager.get().getLong("syncPropertyTime");
		if (System.currentTimeMillis() - time >= 86400000L) {//超过一天
			new HttpTask(App.get(), Config.Urls.public_getproperty)
					.setShowPd(false)
					.setShowFailedMsg(false)
					.setShowSuccessMsg(false)
					.addResponseListener(new HttpTask.ResponseListener() {

						@Override
						public void onSuccess(Object data, String msg) throws Exception {
							// Stores the raw JSON for getPropertyConfig, then stamps the sync
							// time.
							PrefsManager.get().save("Property", data.toString());
							PrefsManager.get().save("syncPropertyTime", System.currentTimeMillis());
						}

						@Override
						public void onFailed(int code, String msg) {

						}
					}).start();
		}
	}


	public static PropertyConfig getPropertyConfig(){
		String json = PrefsManager.get().getString("Property");
		// Deserializes the stored string on every call rather than caching a parsed object.
		return App.get().gson.fromJson(json, PropertyConfig.class);
	}

	/**
	 * Not throttled: each call makes a request.
	 */
	public static void syncCartNum(){
		new HttpTask(App.get(), Config.Urls.shop_cart)
				.setShowPd(false)
				.setShowFailedMsg(false)
				.setShowSuccessMsg(false)
				.addResponseListener(new HttpTask.ResponseListener() {

					@Override
					public void onSuccess(Object data, String msg) throws Exception {
						List<CartGoods> list = App.get().gson.fromJson(data.toString(), new TypeToken<List<CartGoods>>() {}.getType());
						// Reset first so a null or empty list gives 0; the count is the number of
						// cart entries, not their quantities, and it is set before the broadcast
						// so receivers read the new value.
						App.get().cartNum = 0;
						if (!CUtil.isEmpty(list)) {
							App.get().cartNum = list.size();
						}
					// 发出广播
					LocalBroadcastManager.getInstance(App.get()).sendBroadcast(new Intent(Config.Actions.update_cart_num));

					}

					@Override
					public void onFailed(int code, String msg) {

					}
				}).start();
	}

}
