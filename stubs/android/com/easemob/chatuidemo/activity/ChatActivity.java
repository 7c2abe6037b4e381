// Stand-in for the Easemob demo's ChatActivity: shows whom the chat is with (extra "userId")
// and says that the chat service is not available.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView who = new TextView(this);
        who.setTextSize(18);
        who.setText("与 " + getIntent().getStringExtra("userId") + " 聊天");
        root.addView(who);
        TextView note = new TextView(this);
        note.setPadding(0, 24, 0, 0);
        note.setText("聊天服务暂不可用");
        root.addView(note);
        setContentView(root);
    }
}
