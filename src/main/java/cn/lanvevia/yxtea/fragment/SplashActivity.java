/*
 * Splash screen fragment that asks the server for the latest version, then either offers an update
 * or routes the user onward. onCreateView starts update(), whose Volley listener picks a message
 * code for handler; handler either shows the update dialog or calls enterHome. enterHome posts a
 * delayed message to mMainHandler, which chooses the guide, login or start screen from saved
 * preferences. Choosing to update runs download() into DOWNLOAD_FILE_PATH with progress shown in
 * tv, then installApk; onActivityResult resumes with enterHome. onDetach clears both handler
 * fields so their pending messages do not run after detach.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.LoginActivity;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.bean.Version;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.EMChatUtil;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.util.VersionUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class SplashActivity extends YXBaseFragment {

	/**
	 * Target of the download and also the file handed to the installer, so both must stay on this
	 * one path.
	 */
	protected static final String DOWNLOAD_FILE_PATH = Environment
			.getExternalStorageDirectory() + "/yixue";
	private String apkurl;
	private View view;
	private String des;
	private String code_content;
	/**
	 * Message.what codes dispatched by handler's switch; each value must stay distinct.
	 */
	protected static final int MSG_UPDATE_DIALOG = 1;
	protected static final int MSG_UPDATE_HOME = 2;
	protected static final int MSG_URL_ERROR = 4;
	protected static final int MSG_JSON_ERROR = 6;
	protected static final int MSG_SRVER_ERROR = 3;
	protected static final int MSG_IO_ERROR = 5;
	private TextView tv_splash_plan;
	private TextView tv;
	/**
	 * Starts true, which makes onStart take the branch that only shows the progress text.
	 */
	private boolean flag = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Drops pending delayed messages, such as the one-second enterHome delay and the
		// up-to-two-second update delay, so they cannot call getActivity() or getFragmentManager()
		// after detach.
		mMainHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// update() is started here, so the version check runs each time this view is created.
		view = inflater.inflate(R.layout.activity_splash, container, false);
		tv_splash_plan = (TextView) view.findViewById(R.id.tv_splash_plan);
		tv = (TextView) view.findViewById(R.id.tv);
		update();
		return view;
	}
	
	/**
	 * Routing waits one second; mMainHandler ignores the what value of 0.
	 */
	protected void enterHome() {
        mMainHandler.sendEmptyMessageDelayed(0,1000);
	}

	/**
	 * Reads code_content and des set by update()'s response, so it is only shown after a
	 * successful version parse; setCancelable(false) forces a choice between the two buttons.
	 */
	protected void showdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("最新版本：" + code_content);
		builder.setIcon(R.drawable.icon_logo);
		builder.setCancelable(false);
		builder.setMessage(des);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When NetWorkHelper.breakRequest() returns true the download is skipped and the
				// app moves on.
				if (!NetWorkHelper.breakRequest()) {
					download();
				} else {
					enterHome();
				}
			}
		});
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				enterHome();
			}
		});
		builder.show();
	}

	private void update() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(YXApplication.getAppContext());
		// One Message serves the whole request; each listener path either sends it once or calls
		// enterHome without sending it.
		final Message message = Message.obtain();
		// Start time used to keep the splash visible for at least 2000 ms.
		final long startTime = System.currentTimeMillis();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				CompressUrl.getVersion(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The fragment may have been detached before the response arrives.
						if (getActivity() == null) return;
						Gson gson = new Gson();
						L.i(response + "");
						Version mVersion;
						try {
							mVersion = gson.fromJson(response, Version.class);
						} catch (JsonSyntaxException e) {
							message.what = MSG_JSON_ERROR;
							handler.sendMessage(message);
							return;
						}
						// A code of "0" marks success; a null result or any other code goes
						// straight to enterHome with no dialog.
						if (mVersion == null || !"0".equals(mVersion.code)) {
							enterHome();
						} else {
							if (mVersion.data == null || mVersion.data.v == null) {
								enterHome();
							}else{
								code_content = mVersion.data.v;
								apkurl = mVersion.data.app_path;
								des = "更新时间:" + mVersion.data.ctime + "\n" + "版本描述:"
										+ mVersion.data.info;

								// The server version string is compared against the fixed "1.4.0";
								// only when VersionUtil reports it newer is the dialog chosen.
								boolean hasNewVersion = VersionUtil
										.hasNewVersion("1.4.0",
												code_content);
								if (!hasNewVersion) {
									message.what = MSG_UPDATE_HOME;
								} else {
									message.what = MSG_UPDATE_DIALOG;
								}

								// keep the splash screen visible for at least two seconds
								long endTime = System.currentTimeMillis();
								// For example, a response after 600 ms delays the message by 1400
								// ms, while one after 2500 ms sends it at once.
								long dTime = endTime - startTime;
								if (dTime < 2000) {
									handler.sendMessageDelayed(message,
											2000 - dTime);
								} else {
									handler.sendMessage(message);
								}
								
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) return;
						long endTime = System.currentTimeMillis();
						long dTime = endTime - startTime;
						if (dTime < 2000) {
							// Volley delivers this callback on the main thread, so this sleep
							// holds the UI for the rest of the two seconds instead of delaying the
							// message.
							SystemClock.sleep(2000 - dTime);
						}
						message.what = MSG_SRVER_ERROR;
						handler.sendMessage(message);

					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_type", "at");
				params.put("token", CompressUrl.getToken());
				return params;
			}
		};
		// A new request queue is built on each call to update().
		requestQueue.add(stringRequest);
	}

	protected void installApk() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Opens the package installer on the downloaded file; its return reaches onActivityResult
		// with request code 0.
		intent.setDataAndType(Uri.fromFile(new File(DOWNLOAD_FILE_PATH)),
				"application/vnd.android.package-archive");
		startActivityForResult(intent, 0);

	}

	protected void download() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(apkurl, DOWNLOAD_FILE_PATH, false, false,
				new RequestCallBack<File>() {
					// This handler belongs to the callback and hides the fragment's handler field,
					// so its posts are not cleared by onDetach.
					private Handler handler;

					{
						handler = new Handler();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (getActivity() == null) return;
						T.showShort(getActivity(), "下载成功");
						installApk();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// For example, 512 of 2048 bytes gives 25.0, shown as "已下载25%"; once
						// current reaches total, completion is shown and tv is hidden 1500 ms
						// later.
						if (total > current) {
							NumberFormat formatter = new DecimalFormat(
									"0");
							Double x = new Double((double) current
									/ total) * 100;
							String xx = formatter.format(x);
							tv.setText("已下载" + xx + "%");
						}else{
							tv.setText("下载完成");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									tv.setVisibility(View.GONE);
								}
							}, 1500);
						}
						
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onStart() {
						// With flag false, tv shows "already downloaded" and is hidden after 1500
						// ms.
						if (flag) {
					
							tv.setVisibility(View.VISIBLE);
						} else {
							tv.setVisibility(View.VISIBLE);
							tv.setText("已经下载");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									tv.setVisibility(View.GONE);
									flag = false;

								}
							}, 1500);

						}

						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failed download hides the progress text, shows a toast and continues
						// with enterHome.
						if (getActivity() == null) return;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								tv.setVisibility(View.GONE);
							}
						}, 1500);
						T.showShort(getActivity(), "更新失败,请稍后重试");
                        enterHome();
					}
				});
	}

	@Override
	public void initTitleBar() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Routing continues whatever result code the installer returns.
        enterHome();
	}

    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // GUIDE_IS_OPEN defaults to false when unset, which sends the user to GuideUIFragment;
            // when true, a stored UID leads to chat login and StartActivity, otherwise to SMS
            // login.
            boolean first = (boolean) SPUtils.get(YXApplication.getAppContext(),"GUIDE_IS_OPEN", false);
            if(first){
                if(SPUtils.contains(YXApplication.getAppContext(),"UID")){
                    Activity activity = getActivity();
                    if (activity != null) {
                        EMChatUtil
                                .login(SplashActivity.this.getActivity(), SPUtils.get(activity, "MOBILE", "") + "2");
                        Intent intent = new Intent(SplashActivity.this.getActivity(),
                                StartActivity.class);
                        intent.putExtra("whatfragment", 0);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }else{
                    LoginActivity.start2LoginWithSMS(getActivity());
                    getActivity().finish();
                }
            }else{
                // commitAllowingStateLoss lets this delayed replace run even if the activity state
                // has already been saved.
                getFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content, new GuideUIFragment())
                        .commitAllowingStateLoss();
            }
        }
    };
    /**
     * Every case except MSG_UPDATE_DIALOG ends in enterHome; the error cases show a toast first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_HOME:
                    enterHome();
                    break;
                case MSG_UPDATE_DIALOG:
                    showdialog();
                    break;
                case MSG_SRVER_ERROR:
                    T.showShort(YXApplication.getAppContext(), "服务异常");
                    enterHome();
                    break;
                case MSG_IO_ERROR:
                    T.showShort(YXApplication.getAppContext(),
                            "你的网络太不给力了");
                    enterHome();
                    break;
                case MSG_JSON_ERROR:
                    T.showShort(YXApplication.getAppContext(), "错误号：6");
                    enterHome();
                    break;
                case MSG_URL_ERROR:
                    T.showShort(YXApplication.getAppContext(), "错误号：4");
                    enterHome();
                    break;
            }
        }
    };
}
