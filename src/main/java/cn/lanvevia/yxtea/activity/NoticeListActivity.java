/*
 * Shows a list of notices handed in by the launching screen and opens a detail screen for the one
 * tapped. onCreate reads the serialized list from the Intent extra "listNotice" into listNotice,
 * and the inner adapter reads that field for its count, its items and each row. Tapping a row
 * greys that row's title and passes the notice's title, ctime and info to MessageVisitedActivity.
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

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.NoticeData;
import cn.lanvevia.yxtea.bean.SystemMessage;

import java.util.ArrayList;

public class NoticeListActivity extends Activity {
	private MessageAdapter mMessageAdapter;
	private View view;
	private ListView message_listview;
	private SystemMessage mSystemMessage;
	private ArrayList<NoticeData> listNotice;
	private TextView tv_isempty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_system_message);
		message_listview = (ListView) this.findViewById(R.id.message_listview);
		tv_isempty=(TextView) this.findViewById(R.id.tv_isempty);
		
		mMessageAdapter = new MessageAdapter();
		// The launcher must put an ArrayList of NoticeData under "listNotice". The adapter reads
		// this field on every call, so it has to be assigned before setAdapter on the next line.
		listNotice=(ArrayList<NoticeData>) this.getIntent().getExtras().getSerializable("listNotice");
		message_listview.setAdapter(mMessageAdapter);

		message_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The grey, non-bold title exists only on this row view. getView builds a new bold
				// row on every call, so a redraw of the row shows it bold again.
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.getPaint().setFakeBoldText(false);
				tv_title.setTextColor(getResources().getColor(R.color.lightgray));

				Intent intent = new Intent(NoticeListActivity.this, MessageVisitedActivity.class);

				// Each field is fetched from the adapter by the clicked position. That position is
				// the same index into listNotice that getView used to draw the row.
				intent.putExtra("title", mMessageAdapter.getItem(position).title);
				intent.putExtra("time", mMessageAdapter.getItem(position).ctime);
				intent.putExtra("info", mMessageAdapter.getItem(position).info);
				startActivity(intent);
			}
		});

		initTitleBar();
	}

	public void initTitleBar() {
		this.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) this.findViewById(R.id.action_title)).setText("公告");
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listNotice.size();
		}

		@Override
		public NoticeData getItem(int position) {

			return listNotice.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list index serves as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. Each row therefore
			// starts bold, with no state carried over from an earlier row.
			View view = View.inflate(NoticeListActivity.this, R.layout.item_system_message, null);

			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(listNotice.get(position).title);
				tv_title.getPaint().setFakeBoldText(true);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setText(listNotice.get(position).ctime);

			TextView tv_info = ((TextView) view.findViewById(R.id.tv_info));
			tv_info.setText(listNotice.get(position).info);

			return view;
		}

	}

}
