/*
 * Lists the user's past-experience entries fetched from the server and lets the user edit or
 * delete each one, or add a new one. onCreateView inflates the layout once, keeps it, and then
 * calls initNetData, which posts the uid and token. The parsed PreviouslyBean is stored in
 * mPreviouslyBean, and message 0 to mHandler then attaches YXAdapter and the row click handler.
 * YXAdapter reads its rows straight from mPreviouslyBean.data, which delete also changes after a
 * successful response. Editing and adding both push an AddGuoWang fragment over
 * android.R.id.content onto the back stack; they differ in the flag and the fields passed.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.PreviouslyBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.L;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuowangjingliFragment extends YXBaseFragment implements View.OnClickListener {
	public static final String TAG = GuowangjingliFragment.class.getSimpleName();
	private View view;
	private FragmentTransaction beginTransaction;
	private ListView listview_jingli;
	private PreviouslyBean mPreviouslyBean;
	private FrameLayout add_guowangjingli;
	private ImageView action_back;
	private TextView action_title;
	private YXAdapter mYXAdapter;

	/**
	 * Message 0 is sent only after mPreviouslyBean is set. The adapter is attached here because
	 * getCount reads mPreviouslyBean.data, which does not exist before the response arrives.
	 */
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					listview_jingli.setAdapter(mYXAdapter);
					listview_jingli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// A row click opens AddGuoWang in edit mode with that row's id, start
							// time, end time and info, but only when NetWorkHelper.breakRequest()
							// returns false.
							if (!NetWorkHelper.breakRequest()) {
								getFragmentManager().beginTransaction().add(android.R.id.content,
										new AddGuoWang(true, mPreviouslyBean.data.get(arg2).id,
												mPreviouslyBean.data.get(arg2).stime, mPreviouslyBean.data.get(arg2).etime,
												mPreviouslyBean.data.get(arg2).info)).addToBackStack("GuowangjingliFragment").commit();
							}
						}
					});
					break;
			}
		}
	};

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused. On later calls it is detached from its old parent
		// first, because a view that still has a parent cannot be added to the new container.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_guowang, container, false);
			initView();
		} else {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}
		// This runs on every view creation, not only the first, so the list is requested again
		// each time.
		initNetData();
		return view;
	}

	/**
	 * 删除操作
	 *
	 * @param id
	 */
	private void delete(String id, int Position) {
		// Posts the user's uid as id, the entry id as ids, and the token. Position is the row
		// index captured when the row was drawn.
		String url = CompressUrl.getDeleteExper();
		Map<String, String> map = new HashMap();
		map.put("id", SPUtils.getUid(YXApplication.getAppContext()));
		map.put("ids", id);
		map.put("token", CompressUrl.getToken());
		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					switch (code) {
						// Only code 112001 counts as a failure. Any other code removes the row at
						// Position and refreshes the list.
						case 112001:
							cn.lanvevia.yxtea.util.T.showShort(getActivity(), "删除失败");
							break;
						default:
							cn.lanvevia.yxtea.util.T.showShort(getActivity(), "删除成功");
							mPreviouslyBean.data.remove(Position);
							mYXAdapter.notifyDataSetChanged();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					L.i(e+"");
	}
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors show the same failure toast as code 112001.
				cn.lanvevia.yxtea.util.T.showShort(getActivity(), "删除失败");
			}
		}, map);
		requestQueue.add(request);
	}

	void initNetData() {
		String httpurl = CompressUrl.getExper();
		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		// Volley delivers this listener on the main thread, and the handler message then attaches
		// the adapter. Request errors are ignored, so the list stays as it was.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				// The whole response body is parsed into a PreviouslyBean, replacing any earlier
				// data.
				mPreviouslyBean = gson.fromJson(response, PreviouslyBean.class);
				mHandler.sendEmptyMessage(0);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("id", SPUtils.getUid(YXApplication.getAppContext()));
				params.put("token", CompressUrl.getToken());
				params.put("os", "android");
				return params;
			}
		};
		requestQueue.add(stringRequest);

	}

	class ViewHolder {
		public TextView tv_setime;
		public TextView tv_info;
		public ImageView jingli_dele;

	}

	class YXAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPreviouslyBean.data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mPreviouslyBean.data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is simply the position.
			return arg0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Uses the view holder pattern: child views are looked up only when a row is first
			// inflated, then cached in the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_timeline, null);
				holder.tv_setime = (TextView) convertView.findViewById(R.id.tv_setime);
				holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				holder.jingli_dele = (ImageView) convertView.findViewById(R.id.jingli_dele);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_setime.setText(mPreviouslyBean.data.get(arg0).time);
			holder.tv_info.setText(mPreviouslyBean.data.get(arg0).info);
			// A new listener is set on each bind, with the index copied into its position field,
			// so a recycled row deletes the entry for its current position.
			holder.jingli_dele.setOnClickListener(new View.OnClickListener() {
				int position = arg0;

				@Override public void onClick(View arg0) {
					new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确认删除该条数据?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface arg0, int arg1) {
									// Deletion needs confirmation first. The id is read at click
									// time from the same index that is passed to delete.
									delete(mPreviouslyBean.data.get(position).id, position);
								}
							}).setNegativeButton("取消", null).show();
				}
			});
			return convertView;
		}
	}

	private void initView() {
		// initTitleBar must run first, because it assigns action_back, which the last line here
		// uses.
		initTitleBar();
		mYXAdapter = new YXAdapter();
		listview_jingli = (ListView) view.findViewById(R.id.listview_jingli);
		add_guowangjingli = (FrameLayout) view.findViewById(R.id.add_guowangjingli);
		add_guowangjingli.setOnClickListener(this);
		action_back.setOnClickListener(this);
	}

	@Override public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.action_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.add_guowangjingli:
				beginTransaction = getFragmentManager().beginTransaction();
				// A new entry opens AddGuoWang with false and every field null.
				beginTransaction.add(android.R.id.content, new AddGuoWang(false, null, null, null, null)).addToBackStack("GuowangjingliFragment").commit();
				break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override public void initTitleBar() {
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_title = (TextView) view.findViewById(R.id.action_title);
		action_title.setText("过往经历");
	}
}
