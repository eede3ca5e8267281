/*
 * Handles JPush broadcasts. On every broadcast it first restarts the push service if the service
 * is not running, then branches on the action. Most actions are only logged or shown as a toast. A
 * received notification carries a JSON extra whose type picks a sound-playing notification,
 * EventBus events and a report through TuiSongCaiJiUtils. The fields yuyin_url, msg, orderId,
 * mNotificationHelper and player are shared between onReceive, the notification methods and the
 * handler. For type 2, the handler later reads the voice clip path that onReceive stored after the
 * notification sound ends.
 */
package prideria.cllpl.com.myapplication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDQH;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventQD;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventXRW;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventZNYY;
import prideria.cllpl.com.myapplication.util.NotificationHelper;
import prideria.cllpl.com.myapplication.util.Player;
import prideria.cllpl.com.myapplication.util.ServiceUtils;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastCommom;
import prideria.cllpl.com.myapplication.util.TuiSongCaiJiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	private NotificationHelper mNotificationHelper;
	/**
	 * Starts empty so that the handler's blank check skips playback until a push supplies
	 * addExtra.
	 */
	private String yuyin_url = "";
	private Player player;
	private String msg;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		Intent intentPush = new Intent(context, PushService.class);
		// The service is looked up by its class name string, which must match the JPush
		// PushService name.
		boolean isRunning = ServiceUtils.isServiceRunning(context, "cn.jpush.android.service.PushService");

		Log.e("aaa","-------------PushService是否开启-------------------="+isRunning);
		// This runs on every broadcast, whatever its action, whenever the check reports the
		// service as stopped. From Android 8 a start from the background is refused with an
		// IllegalStateException; the push is handled all the same.
		if (!isRunning) {
			try {
				context.startService(intentPush);
			} catch (IllegalStateException e) {
			}
		}

		Log.e("aaa","-------------极光推送-------------------");
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// A custom message is shown as a toast, with 3000 passed as the third argument to
			// ToastCommom.
			ToastCommom.ToastShow(context, bundle.getString(JPushInterface.EXTRA_MESSAGE), 3000);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.e("aaa", "=========推送消息=======" + result + "----message---------" + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			try {
				JSONObject json = new JSONObject(result);
				// getString throws JSONException when type is absent. The catch below then ends
				// handling, so no sound, event or report follows.
				String type = json.getString("type");
				Log.e("aaa", "type===++++" + type);
				Log.e("aaa", "是否有字段======" + json.has("addExtra"));
				// Both keys are needed. If either is missing, yuyin_url, msg and orderId keep the
				// values from an earlier push.
				if (json.has("addExtra")&&json.has("msg")) {
					yuyin_url = json.getString("addExtra");
					msg = json.getString("msg");
					if(msg.contains(":")){
						// For msg "task:12345", the split gives two parts and orderId becomes
						// "12345". For "a:b:c" it becomes "b". For "abc:" the trailing empty part
						// is dropped, leaving one element, so orderId is unchanged.
						String[] split=msg.split(":");
						if(split.length>=2){
							orderId = split[1];
						}
					}
				}
				Log.e("aaa", "======yuyin_url=====" + yuyin_url + "-----orderId----******" + orderId);

				// Types 3, 6, 7 and 8 only play their notification. Any other value matches no
				// case, and the code still goes on to log the notification ID.
				switch (type) {
					case "1":
						//新任务
						sendNotificationToInvite(context);
						EventBus.getDefault().post(new MessageEventXRW("1"));

						TuiSongCaiJiUtils.requestTuiSong(context,"jpush-新任务",orderId);
						break;
					case "2":
						//待取货
						sendNotificationToInviteqp(context);
						EventBus.getDefault().post(new MessageEventDQH("1"));

						TuiSongCaiJiUtils.requestTuiSong(context,"jpush-待取货",orderId);
						break;
					case "3":
						//退款
						sendNotificationToInvitetk(context);
						break;
					case "4":
						//推荐单
						sendNotificationToTUIJIAN(context);
						// These reads throw if title or orderId is missing, after the notification
						// has already sounded. The preference writes, events and report are then
						// skipped. The report passes the orderId parsed from msg, while SpUtil
						// stores the JSON's own orderId.
						String title = json.getString("title");
						String recommendOrderId = json.getString("orderId");
						SpUtil.put("title", title);
						SpUtil.put("orderId", recommendOrderId);

						//推荐单
						EventBus.getDefault().post(new MessageEventQD("1"));

						//语音推荐
						EventBus.getDefault().post(new MessageEventZNYY("1"));

						TuiSongCaiJiUtils.requestTuiSong(context,"jpush-推荐单",orderId);
						break;
					case "5":
						//转单
						sendNotificationToInvitezd(context);
						EventBus.getDefault().post(new MessageEventXRW("1"));

						TuiSongCaiJiUtils.requestTuiSong(context,"jpush-转单",orderId);
						break;
					case "6":
						//取订
						sendNotificationToInvitequ(context);
						break;
					case "7":
						//扣款额度推送
						sendNotificationTokouRenminbi(context);
						break;
					case "8":
						//接单音乐推送
						sendNotificationsuperridermusic(context);
						break;
				}

				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				// The JPush notification ID is read only for logging.
				int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

			} catch (JSONException e) {
				Log.e("aaa","------极光推送 11111111-------"+e.getMessage());
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// A missing extra defaults to false, meaning disconnected.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Each notification method follows this pattern. It builds an android.resource URI for a raw
	 * sound, replaces mNotificationHelper with a new helper built on it, and posts the
	 * notification under DEFAULT_ID. When the helper exposes a player, a completion listener is
	 * attached. The listener reads the mNotificationHelper field when playback ends, so if another
	 * push replaced the field first, the newer helper's stopMediaPlayer receives the older player.
	 */
	private void sendNotificationTokouRenminbi(Context context) {
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kouchuqiandushibaicallback);
		mNotificationHelper = new NotificationHelper(context, sound);
		NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", sound);
		mNotificationHelper.notify(DEFAULT_ID, nb);
		if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
		MediaPlayer.OnCompletionListener lis=new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mNotificationHelper.stopMediaPlayer(mp);
			}
		};
		mNotificationHelper.mPlayer.setOnCompletionListener(lis);
	}

	//接单即按钮，停止播放通知
	private void sendNotificationsuperridermusic(Context context) {
		// Same pattern as above, using the jiedananniu sound for type 8.
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.jiedananniu);
		mNotificationHelper = new NotificationHelper(context, sound);
		NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", sound);
		mNotificationHelper.notify(DEFAULT_ID, nb);
		if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
		MediaPlayer.OnCompletionListener lis=new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mNotificationHelper.stopMediaPlayer(mp);
			}
		};
		mNotificationHelper.mPlayer.setOnCompletionListener(lis);
	}

	private void sendNotificationToInvitequ(Context context) {
		// Same pattern, using the quding sound for type 6.
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.quding);
		mNotificationHelper = new NotificationHelper(context, sound);
		NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", sound);
		mNotificationHelper.notify(DEFAULT_ID, nb);
		if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
		MediaPlayer.OnCompletionListener lis=new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mNotificationHelper.stopMediaPlayer(mp);
			}
		};
		mNotificationHelper.mPlayer.setOnCompletionListener(lis);
	}

	public void sendNotificationToTUIJIAN(Context context) {
		// Same pattern for type 4. The extras for this type are read only after this call returns.
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tuijiandan);
		mNotificationHelper = new NotificationHelper(context, sound);
		NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", sound);
		mNotificationHelper.notify(DEFAULT_ID, nb);
		if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
		MediaPlayer.OnCompletionListener lis=new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mNotificationHelper.stopMediaPlayer(mp);
			}
		};
		mNotificationHelper.mPlayer.setOnCompletionListener(lis);
	}

	//新任务通知
	public void sendNotificationToInvite(Context context) {
		// Same pattern for type 1, which plays the xinrenwu sound.
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.xinrenwu);
		mNotificationHelper = new NotificationHelper(context, sound);
		NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", sound);
		mNotificationHelper.notify(DEFAULT_ID, nb);
		if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
		MediaPlayer.OnCompletionListener lis=new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mNotificationHelper.stopMediaPlayer(mp);
			}
		};
		mNotificationHelper.mPlayer.setOnCompletionListener(lis);
	}

	public void sendNotificationToInvitezd(Context context) {
		// Same pattern for type 5, which plays the zhuandan sound.
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.zhuandan);
		mNotificationHelper = new NotificationHelper(context, sound);
		NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", sound);
		mNotificationHelper.notify(DEFAULT_ID, nb);
		if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
		MediaPlayer.OnCompletionListener lis=new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mNotificationHelper.stopMediaPlayer(mp);
			}
		};
		mNotificationHelper.mPlayer.setOnCompletionListener(lis);
	}

	public void sendNotificationToInviteqp(Context context) {
		// Unlike the other methods, this body catches any Exception, and its completion listener
		// does not stop the player itself. It forwards the finished player to the handler, where
		// the voice clip is queued after it.
		try {
			Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.daiquhuo);
			mNotificationHelper = new NotificationHelper(context, sound);
			NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", sound);
			mNotificationHelper.notify(DEFAULT_ID, nb);
			if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
			Log.e("aaa","========mNotificationHelper MediaPlayer======="+mNotificationHelper.mPlayer);
			MediaPlayer.OnCompletionListener lis = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e("aaa", "=====MediaPlayer=======" + mp);
					// The message is tagged with DEFAULT_ID because the handler ignores any other
					// what value.
					Message message = handler.obtainMessage();
					message.what = DEFAULT_ID;
					message.obj = mp;
					handler.sendMessage(message);
				}
			};
			mNotificationHelper.mPlayer.setOnCompletionListener(lis);
		}catch (Exception e){
			Log.e("aaa","========sendNotificationToInviteqp Exception======"+e.getMessage());
		}
	}

	/**
	 * Used both as the notification ID, so each new post goes out under the same ID, and as the
	 * handler's message code.
	 */
	private final static int DEFAULT_ID = 1;
	// Once the notification sound ends, plays the order's voice clip if one was pushed
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DEFAULT_ID) {
				try {
					MediaPlayer mp = (MediaPlayer) msg.obj;
					Log.e("aaa", "=====handleMessage=======" + mp);
					// The finished notification player is stopped first, and any earlier voice
					// clip is stopped before a new one starts, so only one clip is playing at a
					// time.
					mNotificationHelper.stopMediaPlayer(mp);
					if (player != null) {
						player.stop();
					}
					Log.e("aaa", "----语音订单url 1------" + yuyin_url);
					if (yuyin_url != null) {
						Log.e("aaa", "----语音订单url 2------" + yuyin_url);
						if (!yuyin_url.trim().equals("")) {
							Log.e("aaa", "----语音订单url 3------" + yuyin_url);
							// Playback is skipped for null, blank, or the literal text "null" with
							// surrounding spaces ignored. For example, " null " plays nothing.
							// Otherwise the stored path is appended to a fixed host prefix.
							if (!"null".equals(yuyin_url.trim())){
								Log.e("aaa", "----语音订单url 4------" + yuyin_url);
								player = new Player();
								player.playUrl("http://voice.example" + yuyin_url);
								Log.e("aaa", "----语音订单url 5------" + yuyin_url);
								// Player's onCompletion is called with its own mediaPlayer
								// straight after playUrl.
								player.onCompletion(player.mediaPlayer);
							}
						}
					}
				}catch (Exception e){
					Log.e("aaa","=========Handler Exception========="+e.getMessage());
				}
			}
		}
	};

	public void sendNotificationToInvitetk(Context context) {
		// Same pattern for type 3. The title and text differ from those the other notification
		// methods use.
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tuikuanshibaicallback);
		mNotificationHelper = new NotificationHelper(context, sound);
		NotificationCompat.Builder nb = mNotificationHelper.getNotification("极刻到", "极刻到app正在运行", sound);
		mNotificationHelper.notify(DEFAULT_ID, nb);
		if (mNotificationHelper == null || mNotificationHelper.mPlayer == null) return;
		MediaPlayer.OnCompletionListener lis=new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
			mNotificationHelper.stopMediaPlayer(mp);
            }
        };
		mNotificationHelper.mPlayer.setOnCompletionListener(lis);
	}

	/**
	 * Holds the last order ID parsed from msg. It starts empty, so types 1, 2, 4 and 5 report an
	 * empty string until a push with a colon in msg arrives.
	 */
	private String orderId ="";

	/**
	 * Builds a log string for the extras, with the entries joined without a separator.
	 * Notification ID and connection-change entries are read as int and boolean. The JSON extra is
	 * expanded into one entry per JSON key. An empty extra is skipped with an info log, because
	 * continue moves straight to the next bundle key. Malformed JSON is logged, and its entries
	 * are left out.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			switch (key) {
				case JPushInterface.EXTRA_NOTIFICATION_ID:
					sb.append("key:").append(key).append(", value:").append(bundle.getInt(key));
					break;
				case JPushInterface.EXTRA_CONNECTION_CHANGE:
					sb.append("key:").append(key).append(", value:").append(bundle.getBoolean(key));
					break;
				case JPushInterface.EXTRA_EXTRA:
					if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
						Log.i(TAG, "This message has no Extra data");
						continue;
					}

					try {
						JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
						Iterator<String> it = json.keys();

						while (it.hasNext()) {
							String myKey = it.next();
							sb.append("key:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
						}
					} catch (JSONException e) {
						Log.e(TAG, "Get message extra JSON error!");
					}

					break;
				default:
					// Values stored under other types print as null here, because Bundle.getString
					// returns null on a type mismatch.
					sb.append("key:").append(key).append(", value:").append(bundle.getString(key));
					break;
			}
		}
		return sb.toString();
	}

}
