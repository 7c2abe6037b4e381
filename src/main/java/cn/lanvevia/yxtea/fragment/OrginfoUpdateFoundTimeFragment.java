/*
 * Edits a founding date through a wheel date picker and posts it to the server. Tapping the date
 * text opens a dialog whose WheelMain starts at the shown date when it parses as yyyy-MM-dd, and
 * at the current date otherwise. Confirming stores the picked string in time2 and displays it.
 * Save is refused until time2 has been set, then sends id, value, the fixed type "found_time" and
 * token through the shared queue in YXHelper. Any response code except 203004 toasts success and
 * pops the back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class OrginfoUpdateFoundTimeFragment extends YXBaseFragment implements View.OnClickListener {
	private String mTitle;
	private String mHit;
	private View view;
	/**
	 * Used only to parse the displayed text so the picker can open on that date.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private TextView et_found_time;
	private ImageView action_back;
	private TextView action_title;
	private TextView save_info;
	private WheelMain wheelMain;
	/**
	 * Set only when the picker dialog is confirmed, so a date shown from the hint alone is not
	 * enough to save.
	 */
	private String time2 = "";

	public static OrginfoUpdateFoundTimeFragment newInstance(String title, String hit) {
		OrginfoUpdateFoundTimeFragment fragment = new OrginfoUpdateFoundTimeFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("hit", hit);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_update_foune_time, container, false);
		initTitleBar();
		et_found_time = (TextView) view.findViewById(R.id.et_found_time);
		save_info = (TextView) view.findViewById(R.id.save_info);
		et_found_time.setOnClickListener(this);
		save_info.setOnClickListener(this);
		if (this.getArguments() != null) {
			mTitle = this.getArguments().getString("title");
			// initTitleBar has already set a fixed title; when arguments exist, this line replaces
			// it with "修改" plus the passed title.
			action_title.setText("修改" +mTitle);
			mHit = this.getArguments().getString("hit");
			// The hint is shown as the field's text, which lets the picker open on it if it is a
			// valid date.
			et_found_time.setText(mHit);
		}
		return view;
	}

	@Override
	public void onClick(View arg0) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if (!NetWorkHelper.breakViewClick(arg0)) {
			switch (arg0.getId()) {
			case R.id.action_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.save_info:
				String url = CompressUrl.getUpDateTea();
				// Stops the save with a prompt while no date has been picked in the dialog.
				if(TextUtils.isEmpty(time2.toString().trim())){
					T.showShort(getActivity(), "请先选择时间再保存");
					break;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", SPUtils.getUid(YXApplication.getAppContext()));
				map.put("value", time2.toString().trim());
				map.put("type", "found_time");
				map.put("token", CompressUrl.getToken());
				// Uses the application-wide queue instead of creating one per save.
				RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
				Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
					private Fragment fma;

					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							switch (code) {
							// Only code 203004 is reported as failure; any other code is treated
							// as success.
							case 203004:
								T.showShort(getActivity(), "修改失败,请重试");
								break;
							default:
							    fma = new FragmentMainFragment();
								T.showShort(getActivity(), "修改成功");
								getFragmentManager().popBackStack();
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            L.i("" + e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, map);
                requestQueue.add(request);
                break;
            case R.id.et_found_time:
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(getActivity());
                wheelMain = new WheelMain(timepickerview);
                wheelMain.screenheight = screenInfo.getHeight();
                String time = et_found_time.getText().toString();
                Calendar calendar = Calendar.getInstance();
                // If the text is not a yyyy-MM-dd date, the calendar keeps the current time; a
                // parse failure also leaves it there.
                if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
                    try {
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so September is passed to the picker as 8.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                wheelMain.initDateTimePicker(year, month, day);
                new AlertDialog.Builder(getActivity()).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        time2 = wheelMain.getTime();
                        et_found_time.setText(time2);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;

            }
        }
    }

	/* 标题栏初始化 */
	@Override
	public void initTitleBar() {
		// The back button gets its listener here rather than in onCreateView. For that reason
		// initTitleBar must run after the layout is inflated and before the view is returned.
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_title = (TextView) view.findViewById(R.id.action_title);
		action_title.setText("修改办学日期");
		action_back.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
