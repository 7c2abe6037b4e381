/*
 * Shows one message's title, time and text from Intent extras, with the title repeated in the
 * action bar; both back paths close it.
 */
package cn.lanvevia.yxtea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanvevia.yxtea.R;

public class MessageVisitedActivity extends Activity {

	String title;
	String time;
	String info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_visited);

		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		time = bundle.getString("time");
		info = bundle.getString("info");
			
		((TextView)findViewById(R.id.tv_title)).setText(title);
		((TextView)findViewById(R.id.tv_time)).setText(time);
		((TextView)findViewById(R.id.tv_info)).setText(info);

		((TextView) findViewById(R.id.action_title)).setText(title);
		findViewById(R.id.action_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// System back just finishes the page, the same as the action bar back button.
		finish();
	}
}
