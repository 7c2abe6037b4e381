/*
 * Order screen for renting a classroom. onCreate shows the room details from the extras, and the
 * rent-time row opens the picker for a result. When the picker succeeds, loadSelectedTimes reads
 * the chosen slots back in two steps: first the list of days, then one request per day. When the
 * last day request finishes, showSelected keeps the days that have slots and counts the hours. The
 * order button passes the details, use text, hours and days on to the confirm screen. The activity
 * stays registered with EventBus from onCreate to onDestroy, so a CloseActivityEvent naming it
 * finishes it.
 */
package cn.lanvevia.yxtea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.base.DataResp;
import cn.lanvevia.android.comm.event.CloseActivityEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.DateTime;
import cn.lanvevia.yxtea.bean.TempDateTime;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.FlippingLoadingDialog;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 立即下单界面：选择租用时间、填写用途，然后进入确认页
 */
public class BuyClassRoomActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_RENT_TIME = 1;

    private String roomId;
    private String major_str;
    private String method_str;
    private String area_str;
    private String price;

    private TextView tv_rent_times;
    private EditText et_use_for;
    private FlippingLoadingDialog mLoadingDialog;

    /**
     * Sent to the picker as isFirst; true only the first time the picker is opened from this
     * screen.
     */
    private boolean isFirst = true;
    /**
     * Days with at least one selected slot, as last shown; passed to the confirm screen.
     */
    private ArrayList<TempDateTime> dataResource = new ArrayList<TempDateTime>();
    /**
     * Number of selected slots, each counted as one hour; an order needs at least one.
     */
    private int selectedHours = 0;

    /** 每天的已选时段，按日期顺序重建 */
    private List<TempDateTime> days;
    /**
     * Day requests of the current round still to finish; set to the day count before any of those
     * requests is sent.
     */
    private int pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_buyroom);

        Bundle bundle = getIntent().getExtras();
        roomId = bundle.getString("room_id");
        major_str = bundle.getString("major_str");
        method_str = bundle.getString("method_str");
        area_str = bundle.getString("area_str");
        price = bundle.getString("price");

        ((TextView) findViewById(R.id.action_title)).setText("立即下单");
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_course_major)).setText(major_str);
        ((TextView) findViewById(R.id.tv_classroom_area)).setText(area_str);
        ((TextView) findViewById(R.id.tv_classroom_rent_type)).setText(method_str);
        ((TextView) findViewById(R.id.tv_price)).setText(price + "元/小时");
        tv_rent_times = (TextView) findViewById(R.id.tv_rent_times);
        et_use_for = (EditText) findViewById(R.id.et_use_for);
        findViewById(R.id.rl_rent_time).setOnClickListener(this);
        findViewById(R.id.bt_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the repeat check, so even an ignored click closes it.
        KeyBoardUtils.dismissSoftKeyboard(this);
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.rl_rent_time: {
                Intent intent = new Intent(this, BuyClassRoomRentTimeActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("isFirst", isFirst);
                startActivityForResult(intent, REQUEST_RENT_TIME);
                // Cleared after launching, so the picker sees true only on its first launch.
                isFirst = false;
                break;
            }
            case R.id.bt_order: {
                if (selectedHours <= 0) {
                    T.showShort(this, "请选择租用时间");
                    return;
                }
                Intent intent = new Intent(this, BuyClassRoomVerifyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("room_id", roomId);
                bundle.putString("major_str", major_str);
                bundle.putString("method_str", method_str);
                bundle.putString("area_str", area_str);
                bundle.putString("price", price);
                bundle.putString("use_for", et_use_for.getText().toString().trim());
                bundle.putInt("selectedHours", selectedHours);
                // Passed as Serializable, in the form showSelected last built.
                bundle.putSerializable("dataResource", dataResource);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier selection and count as they were.
        if (requestCode == REQUEST_RENT_TIME && resultCode == RESULT_OK) {
            // 选时间页只把选择存在服务器上，这里逐日读回状态为"已选"的时段
            loadSelectedTimes();
        }
    }

    private void loadSelectedTimes() {
        showLoadingDialog("正在读取已选时间...");
        RequestBody body = new FormEncodingBuilder()
                .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                .add("token", CompressUrl.getToken())
                .add("id", roomId)
                .build();
        Request request = new Request.Builder().post(body).url(CompressUrl.getRentTimeDays()).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<List<BuyClassRoomRentTimeActivity.Date>>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<List<BuyClassRoomRentTimeActivity.Date>> resp) {
                // Each successful day list starts a new round: a fresh days list, whose identity
                // later separates current replies from stale ones, and pending set to the day
                // count. Days are added in the server's order, so the result keeps that order
                // whatever order the replies arrive in.
                if (resp.success() && resp.data != null && !resp.data.isEmpty()) {
                    days = new ArrayList<TempDateTime>();
                    pending = resp.data.size();
                    for (BuyClassRoomRentTimeActivity.Date date : resp.data) {
                        TempDateTime day = new TempDateTime();
                        day.dateStr = date.date;
                        day.times = new ArrayList<DateTime>();
                        days.add(day);
                        loadSelectedTimesOfDay(days, day, date.timestamp);
                    }
                } else {
                    dismissLoadingDialog();
                    // An empty or failed day list resets the count to 0 and shows the prompt text
                    // again.
                    showSelected(new ArrayList<TempDateTime>());
                }
            }

            @Override
            public void onError(int code, Request request, Exception e) {
                dismissLoadingDialog();
                // A network error keeps the previous selection and count.
                T.showShort(BuyClassRoomActivity.this, "网络异常，请检查网络");
            }
        });
    }

    private void loadSelectedTimesOfDay(final List<TempDateTime> group, final TempDateTime day, String timestamp) {
        String uid = SPUtils.getUid(YXApplication.getAppContext());
        Map<String, Object> selected = new HashMap<String, Object>();
        selected.put("uid", uid);
        selected.put("classroom_id", roomId);
        selected.put("day_time", "");
        // The map is turned into a JSON object with uid, classroom_id, an empty day_time and a
        // one-element time array, and sent as the selected field. The day itself goes in the time
        // field.
        selected.put("time", new String[]{"false"});
        RequestBody body = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("uid", uid)
                .add("id", roomId)
                .add("selected", new Gson().toJson(selected))
                .add("time", timestamp)
                .build();
        Request request = new Request.Builder().post(body).url(CompressUrl.getRentTimesOfDay()).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<List<BuyClassRoomRentTimeActivity.Time>>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<List<BuyClassRoomRentTimeActivity.Time>> resp) {
                if (resp.success() && resp.data != null) {
                    for (BuyClassRoomRentTimeActivity.Time time : resp.data) {
                        // Only slots in the selected state are kept; the slot's time becomes the
                        // label and time_res the timestamp.
                        if (BuyClassRoomRentTimeActivity.Time.STATE_SELECTED.equals(time.state)) {
                            DateTime dateTime = new DateTime();
                            dateTime.date = time.time;
                            dateTime.date_timestamp = time.time_res;
                            day.times.add(dateTime);
                        }
                    }
                }
            }

            // A failed day adds no slots but still counts toward the round through afterAll.
            @Override
            public void onError(int code, Request request, Exception e) {
            }

            @Override
            protected void afterAll(boolean successful) {
                super.afterAll(successful);
                // 旧的一轮读取结果作废
                if (group != days) {
                    return;
                }
                // Example: a round of 3 days starts with pending at 3. The third afterAll brings
                // it to 0, and only then are days with no slots dropped and the total shown.
                if (--pending == 0) {
                    dismissLoadingDialog();
                    ArrayList<TempDateTime> result = new ArrayList<TempDateTime>();
                    for (TempDateTime d : days) {
                        if (!d.times.isEmpty()) {
                            result.add(d);
                        }
                    }
                    showSelected(result);
                }
            }
        });
    }

    private void showSelected(ArrayList<TempDateTime> result) {
        dataResource = result;
        selectedHours = 0;
        for (TempDateTime d : result) {
            // Example: days with 3 and 2 slots give 5, shown as 5 hours; a total of 0 shows the
            // prompt instead.
            selectedHours += d.times.size();
        }
        tv_rent_times.setText(selectedHours > 0 ? selectedHours + "小时" : "请选择");
    }

    private void showLoadingDialog(String text) {
        // Created once and reused for later loads; touching outside the dialog does not close it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(this, "");
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setText(text);
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        dismissLoadingDialog();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Only events naming this
     * class, or a superclass or interface of it, finish the screen.
     */
    public void onEventMainThread(CloseActivityEvent event) {
        if (event != null && event.isReceivable(this)) {
            finish();
        }
    }
}
