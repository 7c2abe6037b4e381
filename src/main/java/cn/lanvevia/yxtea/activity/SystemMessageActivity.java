/*
 * Shows the user's system messages in a paged list with pull-down refresh and pull-up load-more.
 * getSystemMessage(page) posts the uid, token and page through the shared Volley queue. When the
 * reply has code "0", page 1 replaces the shared data list and later pages append to it.
 * currentPage records the last page loaded, so load-more asks for currentPage + 1. Tapping a row
 * reports it as read using the message id stored as the row tag, greys its title and opens
 * MessageVisitedActivity.
 */
package cn.lanvevia.yxtea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.SystemMessage;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageActivity extends Activity {
	private MessageAdapter mMessageAdapter;
	private View view;
	private ListView message_listview;
	private SwipyRefreshLayout swipyRefreshLayout;
	/**
	 * Starts at 0 and changes only after a reply with code "0", so a failed load-more leaves the
	 * next request on the same page.
	 */
	private int currentPage;
	/**
	 * Backs the adapter. It is cleared or extended only in the response callback, which is
	 * followed by notifyDataSetChanged.
	 */
	public List<SystemMessage.Message> data=new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_system_message);

		message_listview = (ListView) this.findViewById(R.id.message_listview);
		swipyRefreshLayout = (SwipyRefreshLayout) this.findViewById(R.id.swipyRefreshLayout);
		
		mMessageAdapter = new MessageAdapter();
		
		message_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the message id that getView stored on this row. The read report goes
				// out before the detail screen opens, and its result is ignored.
				ReadMessage(view.getTag().toString());

				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.getPaint().setFakeBoldText(false);
				// Only this row view is greyed. The item's visited field in data is not changed,
				// so a later redraw uses the old value until the list is reloaded.
				tv_title.setTextColor(getResources().getColor(R.color.lightgray));

				Intent intent = new Intent(SystemMessageActivity.this, MessageVisitedActivity.class);

				intent.putExtra("title", mMessageAdapter.getItem(position).title);
				intent.putExtra("time", mMessageAdapter.getItem(position).time);
				intent.putExtra("info", mMessageAdapter.getItem(position).info);
				startActivity(intent);
			}
		});

		swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// When NetWorkHelper.breakRequest() is true, the spinner stops and no request is
				// sent.
				if (NetWorkHelper.breakRequest()) {
					swipyRefreshLayout.setRefreshing(false);
					return;
				}
				// Example: after page 3 loads, currentPage is 3, so pulling up asks for page 4.
				// Pulling down always asks for page 1.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					// 下拉刷新
					getSystemMessage(1);
				} else {
					// 加载更多
					getSystemMessage(currentPage + 1);
				}

			}
		});
		
		
		message_listview.setAdapter(mMessageAdapter);
		// Loads the first page as soon as the screen opens. Pulling is allowed in whichever
		// direction the layout starts with, until the first reply sets it.
		getSystemMessage(1);
		initTitleBar();
	}

	private void getSystemMessage(final int page) {

		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, CompressUrl.getSystemMessage(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				SystemMessage mSystemMessage = gson.fromJson(response, SystemMessage.class);
				// Any other code leaves the list and currentPage as they were, and only stops the spinner.
				if ("0".equals(mSystemMessage.code)) {
					// Page 1 or lower starts the list over. Higher pages keep earlier items and
					// record the page number.
					if (page <= 1) {
						data.clear();
						currentPage = 1;
					} else {
						currentPage = page;
					}
					// Exactly 10 items allow pulling up for more. Example: a reply with 7 items or
					// null data allows only the top refresh, so no further page is requested.
					if (mSystemMessage.data != null && mSystemMessage.data.size() == 10) {
						swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
					} else {
						swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
					}
					swipyRefreshLayout.setRefreshing(false);
					if (mSystemMessage.data != null) {
						data.addAll(mSystemMessage.data);
					}
					
					mMessageAdapter.notifyDataSetChanged();
				} else {
					swipyRefreshLayout.setRefreshing(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the loaded items stay, and load-more is turned off until a
				// full page arrives again.
				swipyRefreshLayout.setRefreshing(false);
				swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley sends these as form fields of the POST. page is the argument captured
				// from the call.
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", SPUtils.getUid(YXApplication.getAppContext()));
				params.put("token", CompressUrl.getToken());
				params.put("page", String.valueOf(page));
				return params;
			}
		};
		requestQueue.add(stringRequest);

	}

	public void initTitleBar() {
		this.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) this.findViewById(R.id.action_title)).setText("系统消息");
		
	}

	/**
	 * Sends the read report and does not wait for it. Both callbacks are empty, so neither success
	 * nor failure changes the list or the screen.
	 */
	private void ReadMessage(final String msg_id) {

		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, CompressUrl.getSystemMessageVisited(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", CompressUrl.getToken());
				params.put("msg_id", msg_id);
				return params;
			}
		};
		requestQueue.add(stringRequest);

	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SystemMessage.Message getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(SystemMessageActivity.this, R.layout.item_system_message, null);

			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(data.get(position).title);
			// A visited value of "2" draws the title grey; any other value, including null, draws
			// it bold. A fresh view is inflated each time, so no style carries over between rows.
			if ("2".equals(data.get(position).visited)) {
				tv_title.setTextColor(getResources().getColor(R.color.lightgray));
			} else {
				tv_title.getPaint().setFakeBoldText(true);
			}
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setText(data.get(position).time);

			TextView tv_info = ((TextView) view.findViewById(R.id.tv_info));
			tv_info.setText(data.get(position).info);

			// The click handler reads this id back through view.getTag().
			view.setTag(data.get(position).id);
			return view;
		}

	}

}
