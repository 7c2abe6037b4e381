/*
 * Shows an edit screen for one profile field (name, age, school, major or teaching years) and
 * posts the new value to the server. newInstance stores a display title and a hint in the
 * arguments, and onCreateView reads them back to label the title bar and the input. Tapping save
 * maps the title to a field key with getType. It then sends uid, key, trimmed value and token in a
 * POST through a newly created Volley queue. A response code of 0 closes the screen by popping the
 * back stack; any other code only shows a failure toast.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p>描述:  信息修改页面</p>
 */
public class OrgInfoUpDateFragment extends YXBaseFragment implements View.OnClickListener {
	private ImageView action_back;
	private TextView action_title;
	private String mTitle;
	private String mHit;
	private View view;
	private EditText et_orginfo;
	private TextView save_info;
	private FragmentTransaction beginTransaction;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_teainfo_update, container, false);
		initTitleBar();
		et_orginfo = (EditText) view.findViewById(R.id.et_orginfo);
		save_info = (TextView) view.findViewById(R.id.save_info);
		// Without arguments mTitle stays null, so getType later yields null and the title bar
		// keeps the layout's own text.
		if (this.getArguments() != null) {
			mTitle = this.getArguments().getString("title");
			action_title.setText("修改" +mTitle);
			mHit = this.getArguments().getString("hit");
			et_orginfo.setHint(mHit);
		}
		action_back.setOnClickListener(this);
		save_info.setOnClickListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * The keys "title" and "hit" must match the ones onCreateView reads. The title must also be
	 * one of the labels getType recognises, or the save carries no field key.
	 */
	public static OrgInfoUpDateFragment newInstance(String title, String hit) {
		OrgInfoUpDateFragment fragment = new OrgInfoUpDateFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("hit", hit);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View arg0) {
		// The keyboard is dismissed on every click, before breakViewClick decides whether the
		// click is handled at all.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if (!NetWorkHelper.breakViewClick(arg0)) {
			switch (arg0.getId()) {
			case R.id.action_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.save_info:
				update();
				break;
			}
		}
	}

	/**
	 * Matches the display title exactly against five Chinese labels and returns the server field
	 * name; for example "教龄" gives "teach_age". Any other title, or null, returns null, and that
	 * null is then put into the request as the type.
	 */
	public String getType(String mTitle) {
		String type = null;
		if ("姓名".equals(mTitle)) {
			type = "realname";
		} else if ("年龄".equals(mTitle)) {
			type = "age";
		} else if ("毕业院校".equals(mTitle)) {
			type = "school";
		} else if ("专业".equals(mTitle)) {
			type = "major";
		} else if ("教龄".equals(mTitle)) {
			type = "teach_age";
		}
		return type;
	}

	private void update() {
		beginTransaction = getFragmentManager().beginTransaction();
		String url = CompressUrl.getUpDateTea();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", SPUtils.getUid(YXApplication.getAppContext()));
		map.put("type", getType(mTitle));
		// Surrounding whitespace is trimmed, and an empty field is still sent as an empty value.
		map.put("value", et_orginfo.getText().toString().trim());
		map.put("token", CompressUrl.getToken());
		// Each save builds a new request queue from the application context.
		RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					// Only code 0 counts as success; on any other code the screen stays open so
					// the user can edit and retry.
					switch (code) {
					case 0:
						T.showShort(getActivity(), "修改成功");
						getFragmentManager().popBackStack();
						break;
					default:
						T.showShort(getActivity(), "修改失败");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				L.i("" + error.toString());
				// Network and HTTP errors show the same failure toast as a non-zero code.
				T.showShort(getActivity(), "修改失败");

			}
		}, map);
		requestQueue.add(request);

	}

	/* 标题栏初始化 */
	@Override
	public void initTitleBar() {
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_title = (TextView) view.findViewById(R.id.action_title);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
