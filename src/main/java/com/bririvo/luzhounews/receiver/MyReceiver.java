/*
 * Handles broadcasts from the push SDK: every incoming action is logged with its extras, and then
 * one branch acts on it. A newly issued registration id is stored in shared preferences and, if a
 * phone number is already saved, reported to a remote push server by toRegister. When the user
 * taps a notification, its extra string is parsed into a PathMap, and the "tp" value selects which
 * screen to open, with "msg" passed along as that screen's id, identity or URL. The preferences
 * field is reassigned on each use, and toRegister reads it, so it must be set before that call.
 */
package com.bririvo.luzhounews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.huishenghuo.HuodongxqActivity;
import com.bririvo.luzhounews.huishenghuo.ShangjiahuidetailActivity;
import com.bririvo.luzhounews.huishenghuo.WoyaotoupiaoActivity;
import com.bririvo.luzhounews.jinriluzhou.AdvertisementDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.JinRiImagePrivateActivity;
import com.bririvo.luzhounews.jinriluzhou.JinRiluzhouVideoActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsDetailActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.mall.MallAdvertisementActivity;
import com.bririvo.luzhounews.mall.MallDetailActivity;
import com.bririvo.luzhounews.mall.MallDiscountListActivity;
import com.bririvo.luzhounews.mall.MallGoodsDetailActivity;
import com.bririvo.luzhounews.mall.MallGoodsListActivity;
import com.bririvo.luzhounews.mall.MallVoteWebActivty;
import com.bririvo.luzhounews.mall.MallWebActivty;
import com.bririvo.util.PathMap;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Reloaded from Common.getSharedPreferences wherever it is used; toRegister depends on the
	 * value assigned just before it in onReceive.
	 */
	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Logging happens before dispatch, so even unhandled actions show their full extras.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			preferences = Common.getSharedPreferences(context);
			// The id is saved first because toRegister reads it back from "_USER_PUSH_ID" rather
			// than taking it as a parameter; commit writes synchronously, so the value is in place
			// before that read.
			preferences.edit().putString("_USER_PUSH_ID", regId).commit();
			if (!regId.equals("")) {
				preferences = Common.getSharedPreferences(context);
				// The server is contacted only when a phone number is stored; otherwise the id
				// just waits in preferences.
				if (!preferences.getString("_PHONE_NUMBER", "").equals("")) {
					toRegister();
				}
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			if (!TextUtils.isEmpty(extras)) {
				// Only tapped notifications with a non-empty extra string are routed; a missing or
				// unrecognised "tp" falls through every branch and opens nothing.
				PathMap push_map = new PathMap(extras);
				String tp = push_map.getString("tp");
				String msg = push_map.getString("msg");
				if (tp != null && tp.equals("hdhui")) {
					Intent i = new Intent(context, HuodongxqActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
					// receiver's context, not from an activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					// "hdhui" and "zthui" open the same screen and differ only in the type letter
					// (H or Z) and the title.
					i.putExtra("type", "H");
					i.putExtra("id", msg);
					i.putExtra("title", "活动惠详情");
					context.startActivity(i);
				} else if (tp != null && tp.equals("zthui")) {
					Intent i = new Intent(context, HuodongxqActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("type", "Z");
					i.putExtra("id", msg);
					i.putExtra("title", "专题惠详情");
					context.startActivity(i);
				} else if (tp != null && tp.equals("sjhui")) {
					Intent i = new Intent(context, ShangjiahuidetailActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("id", msg);
					i.putExtra("title", "商家惠详情");
					context.startActivity(i);
				}else if (tp != null && tp.equals("guanggao")) {
					Intent i = new Intent(context, AdvertisementDetailActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					// This target takes msg under "identity" rather than "id", as do the merchant
					// and goods branches.
					i.putExtra("identity", msg);
					context.startActivity(i);
				}else if (tp != null && tp.equals("toupiao")) {
					Intent i = new Intent(context, WoyaotoupiaoActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("id", msg);
					context.startActivity(i);
				}else if (tp != null && tp.equals("new")) {
					Intent i = new Intent(context, NewsDetailActivity.class);
					i.putExtra("push", true);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("id", msg);
					context.startActivity(i);
				}else if (tp != null && tp.equals("photo")) {
					Intent i = new Intent(context, JinRiImagePrivateActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("id", msg);
					context.startActivity(i);
				}else if (tp != null && tp.equals("video")) {
					Intent i = new Intent(context, JinRiluzhouVideoActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("id", msg);
					context.startActivity(i);
				}else if(tp != null && tp.equals("merchantadvert")){
					Intent i = new Intent(context, MallAdvertisementActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("identity", msg);
					context.startActivity(i);
				}else if(tp != null && tp.equals("goods")){
					Intent i = new Intent(context, MallGoodsDetailActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					// The type extra here is the int 1, unlike the String type letters used for
					// HuodongxqActivity.
					i.putExtra("type", 1);
					i.putExtra("identity", msg);
					context.startActivity(i);
				}else if(tp != null && tp.equals("merchant")){
					Intent i = new Intent(context, MallDetailActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("identity", msg);
					context.startActivity(i);
				}else if(tp != null && tp.equals("question")){
					preferences = Common.getSharedPreferences(context);
					
					// A survey needs a logged-in user: if "_LOGON_STATUS" is false or absent, the
					// login screen opens instead and msg is not passed on.
					if(preferences.getBoolean("_LOGON_STATUS", false)){
						Intent i = new Intent(context, MallVoteWebActivty.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("push", true);
						i.putExtra("title", "调查问卷");
						i.putExtra("identity", msg);
						context.startActivity(i);
					}else{
						context.startActivity(new Intent(context, CheckLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}else if(tp != null && tp.equals("spree")){
					// msg is ignored for "spree"; the list screen gets only a title.
					Intent i = new Intent(context, MallDiscountListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("title", "在线抢优惠");
					context.startActivity(i);
				}else if(tp != null && tp.equals("merchantjoinurl")){
					Intent i = new Intent(context, MallWebActivty.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					i.putExtra("title", "商家详情");
					// Here msg is treated as a web address and handed to the web screen under
					// "url".
					i.putExtra("url", msg);
					context.startActivity(i);
				}else if(tp != null && tp.equals("merchantjoinlist")){
					Intent i = new Intent(context, MallGoodsListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("push", true);
					// Here msg goes under "merchant_identity", a key no other branch uses.
					i.putExtra("merchant_identity", msg);
					context.startActivity(i);
				}
				
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is missing.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			// Any other action is only logged and otherwise ignored.
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each entry starts with a newline, so an empty bundle gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id and the connection flag are read with their typed getters; every
			// other key is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Sends the stored phone number as userid, the stored registration id as pushid, and a fixed
	 * sjname to the push server with a GET request. The callbacks only log the outcome, so a
	 * failure is not retried or recorded.
	 */
	private void toRegister() {
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_PHONE_NUMBER", ""));
		map.put("pushid", preferences.getString("_USER_PUSH_ID", ""));
		map.put("sjname", "luzhou");

		HttpKit.create().get("http://push.pushservice.example/index.php/Push/Pushrolls/LoginPush", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				Log.v("success", success.toString());
			}

			@Override
			public void fail(HttpError fail) {
				Log.v("fail", fail.toString());
			}

		});
	}
}
