/*
 * Shows the rider's new-task orders in a pull-to-refresh list. The list reloads when the page
 * becomes visible, when it is pulled down, or when a MessageEventXRW carrying "1" arrives. Each
 * load passes through isNetworkAvailable, which checks connectivity, stores a seconds timestamp
 * and calls requestData with the coordinates last read in setUserVisibleHint. requestData signs
 * the mobile number into the shared signature field and queues a type=1 request on a worker
 * thread. On success it fills bean and posts message 1 to mHandler, which swaps in a new adapter;
 * isCreate and loadOnCreateView decide whether the first load runs at once or waits for
 * onCreateView.
 */
package prideria.cllpl.com.myapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.common.base.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventXRW;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.activity.LoginActivity;
import prideria.cllpl.com.myapplication.activity.NoNetworkActivity;
import prideria.cllpl.com.myapplication.adapter.NewTaskAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.NewTaskBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LocatActivityUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.MyListView;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.util.TuiSongCaiJiUtils;
import prideria.cllpl.com.myapplication.util.UpdateManger;

import org.json.JSONException;

/**
 * 新任务 的Fragment
 */
public class NewTaskFragment extends Fragment {

	private MyListView listview;
	private NewTaskAdapter adapter;
	private ImageView bgimgview;//没有数据是的背景图片

	/**
	 * Replaced on each successful response before mHandler is signalled; it stays null until the
	 * first one, and mHandler treats null as no data.
	 */
	private NewTaskBean bean;//新任务的实体类

	private LocationManager locationManager;

	private String signature;//签名参数

	/**
	 * The coordinates are refreshed from SpUtil only in setUserVisibleHint, so loads started by
	 * pull-to-refresh or EventBus reuse the last values read there; timestamp holds epoch seconds
	 * set by saveTimestamp.
	 */
	private String xCoord, yCoord, timestamp;

	private String xCoordCache;
	private String yCoordCache;

	private UpdateManger mUpdateManger;
	public int bb;

	/**
	 * Set in onCreate so setUserVisibleHint can tell whether to load at once or leave the load to
	 * onCreateView.
	 */
	protected boolean isCreate = false;


	/**
	 * Set when the page became visible before onCreate ran, so onCreateView performs the pending
	 * load; cleared when setUserVisibleHint loads directly or the page is hidden.
	 */
	protected boolean loadOnCreateView = false;

	//----------------------------------------------------------------------------------------------
	//新任务Fragment的创建
	public static NewTaskFragment newInstance() {
		return new NewTaskFragment();
	}

	/**
	 * The root view is inflated once and kept across onCreateView calls, so the widgets, the
	 * refresh listener and the EventBus registration are set up only once.
	 */
	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.newtaskfragment, container, false);
			//初始化可用控件
			instantiation(view);
			//注册EventBus
			EventBus.getDefault().register(this);
		}
		//Fragment防止重叠
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		// A View can have only one parent, so the cached root is detached from its previous
		// container before it is returned; adding it again while still attached would throw.
		if (parent != null) {
			parent.removeView(view);
		}
		if (loadOnCreateView) {
			//判断网络是否可用
			System.out.println("新任务4:----------");
			isNetworkAvailable(getActivity());

		}
		return view;
	}

	//显示订单数据
	public final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				if(bean==null){
					bgimgview.setVisibility(View.VISIBLE);
				}else {
					//假如有新订单就隐藏背景图否者就显示背景图

					if (bean.order.size() > 0) {
						bgimgview.setVisibility(View.GONE);
					} else bgimgview.setVisibility(View.VISIBLE);

					//打开界面进行实例化适配器，进行适配显示数据
					adapter = new NewTaskAdapter(getActivity(), bean.order);
					listview.setAdapter(adapter);
				}
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreate = true;

	}


	/**
	 * Fragment预加载
	 */

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		xCoord = SpUtil.get("xx","");
		yCoord = SpUtil.get("yy","");

		// Visible after onCreate loads now; visible before onCreate leaves the load to
		// onCreateView; hidden clears any pending load.
		if (isVisibleToUser && isCreate) {

			System.out.println("新任务1:----------");
			loadOnCreateView =false;
			isNetworkAvailable(getActivity());

		} else if (isVisibleToUser) {
			System.out.println("新任务2:----------");
			loadOnCreateView = true;
		}else{

			System.out.println("新任务3:----------");
			loadOnCreateView =false;
		}


	}
	//判断网络是否可以用
	public boolean isNetworkAvailable(Context context) {
		// getActivity() returns null once the fragment is detached, so late callbacks stop here
		// and report false.
		if (context == null) return false;//已离开界面（getActivity() 为空）
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnected()) {
					// A load starts only when the active network is connected and in state
					// CONNECTED; the current time is formatted in GMT+8 and handed to
					// saveTimestamp before the request.
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						//判断网络是否可用；
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						String str = sdf.format(calendar.getTime());
						saveTimestamp(str);
						//根据坐标请求数据
						requestData(xCoord, yCoord);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 转时间戳
	 */
	public void saveTimestamp(String currentTime) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
		try {
			Date date = sdf.parse(currentTime);
			long startTime = date.getTime();
			// The millisecond count is cut to its first 10 digits to give seconds, e.g.
			// 1700000000123 becomes "1700000000"; this holds while the count has 13 digits.
			timestamp = String.valueOf(startTime).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 实例化控件
	 */
	private void instantiation(View view) {
		listview = view.findViewById(R.id.listview);
		bgimgview = view.findViewById(R.id.bgimgview);


		//------------------------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------------------

		// 下拉刷新更新界面设置。（下拉刷新）
		listview.setonRefreshListener(() -> new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//骑手刷新了此页面。
				TuiSongCaiJiUtils.requestTuiSong(getContext(), "骑手端-新任务", "骑手刷新了此页面");
				isNetworkAvailable(getActivity());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listview.onRefreshComplete();
			}
		}.execute(null, null, null));
	}


	//销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single register call made when the root view is first inflated.
		EventBus.getDefault().unregister(this);
	}

	//EventBus订阅
	@Subscribe(threadMode = ThreadMode.PostThread)
	public void getmessage(MessageEventXRW event) {
		String str = event.getMessage();

		// Only the text "1" triggers a reload; other messages are ignored. PostThread mode runs
		// this on the thread that posted the event.
		if (str.equals("1")) {
			//判断网络是否可用
			isNetworkAvailable(getActivity());
		}

	}
	/**
	 * 执行访问网络的数据（MD5加密）
	 */
	public String MD5(String data) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is narrowed to its low 8 bits, so only ASCII-range input hashes the same as
		// its UTF-8 bytes.
		char[] charArray = data.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
		{
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuilder hexValue = new StringBuilder();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff maps the signed byte to 0–255, and values under 16 get a leading
			// zero so every byte yields two hex digits, e.g. 10 gives "0a"; the 16-byte digest
			// becomes 32 characters.
			int val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		// Stored in signature as well, which requestData reads right after calling this on the
		// same thread.
		signature = hexValue.toString();
		return hexValue.toString();
	}

	/**
	 * 进行上传数据而与后台知晓我的位置
	 */
	private void requestData(String x, String y) {

		// Without a network, the no-network screen opens instead of a request being sent.
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			startActivity(new Intent(getContext(), NoNetworkActivity.class));
			return;
		}
		new Thread(() -> {
			// The signed text is the stored mobile number followed by the request type "1",
			// matching type=1 in the URL; this must run first because the URL reads the signature
			// field.
			MD5(SpUtil.get("mobile", "") + "1");

			HashMap<String, String> hashMap = new HashMap<>();

			//进行请求网络而拼接所需要的参数及加密
			String url = BaseServerConfig.XRWSY + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile","") + "&xx=" + x + "&yy=" + y + "&type=" + "1" + "&autograph=" + signature + "&token=" + SpUtil.get("token","") + "&token_time=" + TokenActivityUtil.Token_time(getActivity())+"&version="+SpUtil.get("version","")+"&dltoken="+ SpUtil.get("imei","");

			//进行后台上传数据（日志中隐藏token）
			System.out.println("新任务数据执行了----------1:" + url.replaceAll("token=[^&]*", "token=***"));
			NormalPostRequest normalPostRequest = new NormalPostRequest(

					url,
					response -> {

						//上传成功以后获取数据
						try {
							// 10000 parses resultCode into NewTaskBean and has mHandler rebuild
							// the list; 60001 shows the message and calls TokenActivityUtil; 70001
							// calls LogUtils.login; 30000 restarts LoginActivity in a cleared task
							// and resets mobile and isFuWuYinSi; any other code shows the server
							// message.
							if ("10000".equals(response.getString("code"))) {
								String resultCode = response.getString("resultCode");
								bean = JsonUtil.parseJsonToBean(resultCode, NewTaskBean.class);
								LocatActivityUtil.LocatActivity(getActivity());
								//通知Handler显示数据
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
								System.gc();
							} else if ("60001".equals(response.getString("code"))) {
								System.out.println("新任务执行了");
								ToastUtil.showShortToast(getActivity(), response.getString("message"));
								TokenActivityUtil.TokenActivity(getActivity());
								System.gc();
							} else if ("70001".equals(response.getString("code"))) {
								LogUtils.login(getActivity());
							} else if ("30000".equals(response.getString("code"))) {
								Toast.makeText(getActivity(), "您的骑手账号已在别的手机登录，请您重新登录", Toast.LENGTH_LONG).show();
								startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
								SpUtil.put("mobile","");
								SpUtil.put("isFuWuYinSi", "1");
								System.gc();
							} else {
								ToastUtil.showShortToast(getActivity(), response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					},
					error -> {
					}, hashMap);
			// Sets a 30-second timeout and one retry; the backoff multiplier of 1.0 gives the
			// retry the same 30 seconds.
			normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			RiderApplication.getRequestQueue().add(normalPostRequest);

		}).start();

	}



}
