/*
 * Shows a form for one entry made of a start date, an end date and a text with a
 * remaining-character counter, and sends it to the server either as a new entry or as a change to
 * an existing one. The constructor sets id, stime, etime and info and copies them into the
 * arguments; initView reads them back from there when the fragment was rebuilt, then writes them
 * into the fields. onClick drives the rest: the date fields open a wheel picker, and bt_save
 * checks the fields and calls update or save. Each request's reply ends in close, which refreshes
 * the list fragment found by tag and pops this one off the back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.time.JudgeDate;
import cn.lanvevia.yxtea.widget.time.ScreenInfo;
import cn.lanvevia.yxtea.widget.time.WheelMain;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's SimpleDateFormat warning is suppressed because dateFormat is built from a pattern alone,
 * without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class AddGuoWang extends YXBaseFragment implements View.OnClickListener {

	private View view;
	private LinearLayout ll_bg_click;
	private TextView start_time, end_time, et_jingli, tx_count_text;
	private Button bt_save;
	private WheelMain wheelMain;
	private String tx_start_time;
	/**
	 * Parses the picker's fixed starting date. Its pattern matches the one given to
	 * JudgeDate.isDate; if the parse still throws, the calendar stays on the current date.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Chooses between update and save when bt_save is clicked; it is true only when the
	 * constructor was given true.
	 */
	private boolean isUpdate;
	/**
	 * Only update sends id; save sends the user's uid under the same key. stime, etime and info
	 * are the initial field values.
	 */
	private String id, stime, etime, info;
	private ImageView id_quxiao;// 返回

	public AddGuoWang() {
		super();
	}

	/**
	 * In add mode, isUpdate stays false and id stays null. The date fields start with the
	 * placeholder labels, and bt_save compares against those same strings, so the two places must
	 * change together. The values are also kept in the arguments, from which a fragment rebuilt by
	 * the system through the empty constructor takes them back.
	 */
	public AddGuoWang(boolean isUpdate, String id, String stime, String etime,
			String info) {
		super();
		if (isUpdate) {
			this.isUpdate = isUpdate;
			this.id = id;
			this.stime = stime;
			this.etime = etime;
			this.info = info;
		} else {
			this.stime = "开始时间";
			this.etime = "结束时间";
			this.info = "";
		}
		Bundle args = new Bundle();
		args.putBoolean("isUpdate", this.isUpdate);
		args.putString("id", this.id);
		args.putString("stime", this.stime);
		args.putString("etime", this.etime);
		args.putString("info", this.info);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_addjingli, container, false);
		initView();
		return view;
	}

	private void initView() {
		// In add mode the constructor sets info to an empty string, so a null info marks a
		// fragment built through the empty constructor. Its values then come back from the
		// arguments.
		if (info == null && getArguments() != null) {
			isUpdate = getArguments().getBoolean("isUpdate");
			id = getArguments().getString("id");
			stime = getArguments().getString("stime");
			etime = getArguments().getString("etime");
			info = getArguments().getString("info");
		}
		// An empty listener makes this view clickable, so taps on it end there with no action.
		view.findViewById(R.id.id_whitebg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		ll_bg_click = (LinearLayout) view.findViewById(R.id.ll_bg_click);
		start_time = (TextView) view.findViewById(R.id.start_time);
		end_time = (TextView) view.findViewById(R.id.end_time);
		et_jingli = (TextView) view.findViewById(R.id.et_jingli);
		bt_save = (Button) view.findViewById(R.id.bt_save);
		tx_count_text = (TextView) view.findViewById(R.id.tx_count_text);
		id_quxiao = (ImageView) view.findViewById(R.id.id_quxiao);

		start_time.setText(stime);
		end_time.setText(etime);
		et_jingli.setText(info);

		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		id_quxiao.setOnClickListener(this);
		ll_bg_click.setOnClickListener(this);
		// The counter shows 100 minus the current length: 30 characters of initial text show 70
		// left. The watcher below recomputes it from the new text on every change.
		tx_count_text.setText("还可以输入" + (100 - info.length()) + "个字");
		et_jingli.addTextChangedListener(new AbstractTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tx_count_text.setText("还可以输入" + (100 - s.length()) + "个字");
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// The keyboard is dismissed before the guard, so even a dropped click hides it.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// When breakViewClick returns true, the click is dropped before any case runs.
		if (NetWorkHelper.breakViewClick(arg0)) {
			return;
		}
		switch (arg0.getId()) {
		case R.id.start_time:
		// Both date fields share one picker; the dialog's positive handler reads arg0's id to
		// decide which field gets the chosen date.
		case R.id.end_time:
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View timepickerview = inflater.inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(getActivity());
			// A new WheelMain is built each time the picker opens. It is kept in the field so the
			// positive handler reads the wheel of this dialog.
			wheelMain = new WheelMain(timepickerview);
			wheelMain.screenheight = screenInfo.getHeight();
			// The picker always opens on this fixed date, not on the date already shown in the
			// field.
			String time = "2015-01-01";
			Calendar calendar = Calendar.getInstance();
			if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based and is handed to initDateTimePicker as is.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDateTimePicker(year, month, day);
			new AlertDialog.Builder(getActivity())
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Holds the last date picked in either field; the save branch
									// declares a local of the same name and does not read this
									// field.
									tx_start_time = wheelMain.getTime();
									if (R.id.start_time == arg0.getId()) {
										start_time.setText(tx_start_time);
									} else {
										end_time.setText(tx_start_time);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
			break;
		case R.id.ll_bg_click:
			KeyBoardUtils.dismissSoftKeyboard(getActivity());
			// A background tap closes the form only when nothing was entered: both date labels
			// still hold the placeholders and the text is empty after trimming. If any field has
			// changed, the tap does nothing and the input stays.
			if ("开始时间".equals(start_time.getText().toString().trim())
					&& "结束时间".equals(end_time.getText().toString().trim())
					&& "".equals(et_jingli.getText().toString().trim())) {
				getFragmentManager().popBackStack();
			}
			break;
		case R.id.bt_save:
			// The placeholder strings serve as the not-chosen marker, so these checks must match
			// the constructor's labels exactly. In update mode the fields start with real dates
			// and pass straight through.
			if ("开始时间".equals(start_time.getText().toString().trim())) {
				T.showShort(getActivity(), "请选择开始时间");
				return;
			}
			if ("结束时间".equals(end_time.getText().toString().trim())) {
				T.showShort(getActivity(), "请选择结束时间");
				return;
			}
			// Text made only of spaces trims to empty and stops the save here.
			if ("".equals(et_jingli.getText().toString().trim())
					|| et_jingli.getText().toString().trim() == null) {
				T.showShort(getActivity(), "请添加过往经历内容");
				return;
			}
			String tx_start_time = start_time.getText().toString().trim();
			String tx_end_time = end_time.getText().toString().trim();
			String tx_jingli = et_jingli.getText().toString().trim();
			if (isUpdate) {
				update(tx_start_time, tx_end_time, tx_jingli);
			} else {
				save(tx_start_time, tx_end_time, tx_jingli);
			}
			break;
		case R.id.id_quxiao:
			KeyBoardUtils.dismissSoftKeyboard(getActivity());
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the edited values with the stored id and the token through the shared Volley queue.
	 * Every integer code in the reply, 0 or not, shows its message and then calls close, so the
	 * form also shuts after a failed edit. A reply without an integer code, or a network error,
	 * leaves the form open.
	 */
	private void update(String start_time, String end_time, String et_jingli) {
		String url = CompressUrl.getExperUpDate();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("stime", start_time);
		map.put("etime", end_time);
		map.put("info", et_jingli);
		map.put("token", CompressUrl.getToken());		
		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		Request<JSONObject> request = new NormalPostRequest(url,	new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							switch (code) {
							case 0:
								T.showShort(getActivity(), "修改成功");
								break;

							case 124001:
								T.showShort(getActivity(), "修改失败,请稍后重试");
								break;

							default:
								T.showShort(getActivity(), "修改失败,请稍后重试");
								break;
							}
							close();
						} catch (JSONException e) {
							e.printStackTrace();
							L.i(e + "");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(getActivity(), "修改失败,请稍后重试");
					}
				}, map);
		requestQueue.add(request);
	}

	/** 保存 */
	private void save(String start_time, String end_time, String et_jingli) {
		// Builds the same request shape as update, but with the user's uid as id. Reply handling
		// matches: any integer code closes the form, while a network error leaves it open.
		String url = CompressUrl.getAddExper();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", SPUtils.getUid(YXApplication.getAppContext()) + "");
		map.put("stime", start_time);
		map.put("etime", end_time);
		map.put("info", et_jingli);
		map.put("token", CompressUrl.getToken());		
		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							switch (code) {
							case 0:
								T.showShort(getActivity(), "添加成功");
								break;
							case 121001:
								T.showShort(getActivity(), "添加失败,请稍后重试");
								break;

							default:
								T.showShort(getActivity(), "添加失败,请稍后重试");
								break;
							}
							close();
						} catch (JSONException e) {
							e.printStackTrace();
							L.i(e + "");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(getActivity(), "添加失败");
					}
				}, map);
		requestQueue.add(request);
	}

	@Override
	public void initTitleBar() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	private void close() {
		// The list fragment is looked up by its TAG and refreshed before this form is popped. If
		// no fragment has that tag, only the pop happens.
		FragmentManager fm = getFragmentManager();
		GuowangjingliFragment guowangjingliFragment = (GuowangjingliFragment) fm.findFragmentByTag(GuowangjingliFragment.TAG);
		if (guowangjingliFragment != null) {
			guowangjingliFragment.initNetData();
		}
		getFragmentManager().popBackStack();
	}

}
