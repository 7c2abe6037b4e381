/*
 * Lets the user pick rental time slots for one classroom, day by day, and saves them to the
 * server. getDays fetches the bookable days and builds a row of date check boxes, then asks for
 * the first day's slots. Every later request goes through saveTimeAndGetTimeOfNextDate. It sends
 * the slots checked for selectedDate together with the day whose slots should come back. Only when
 * that call succeeds do the date row, selectedDate, selectedTimes and the grid move together to
 * the new day. The save button sends a null next date, which saves the current day and closes with
 * RESULT_OK.
 */
package cn.lanvevia.yxtea.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.base.DataResp;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.widget.FlippingLoadingDialog;

import com.google.gson.Gson;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe:课室租赁时间
 */
public class BuyClassRoomRentTimeActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Row holding one CheckBox per bookable day, tagged with its Date; radio-like behaviour is
     * kept by hand through lastSelectedDate.
     */
    private LinearLayout rentDateRadioGroup;
    private String roomId;

    //是否首次进入页面
    private boolean isFirst;
    /**
     * Grid adapter for the slots of selectedDate; its content is replaced only after a slot
     * request succeeds.
     */
    private QuickAdapter<Time> timeQuickAdapter;
    private GridView gv_times;

    /**
     * Slots checked for selectedDate. It is seeded from the server's STATE_SELECTED items and then
     * kept in step with the grid by the check listener. Lookups use Time.equals, which compares
     * time, time_res and state.
     */
    private List<Time> selectedTimes = new ArrayList<Time>();
    protected FlippingLoadingDialog mLoadingDialog;
    /**
     * Date box currently shown as chosen. It and selectedDate stay null until the first slot
     * request succeeds.
     */
    private CheckBox lastSelectedDate;
    private Date selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classroom_rent_time);
        Bundle bundle = getIntent().getExtras();

        roomId = bundle.getString("room_id");
        isFirst = bundle.getBoolean("isFirst");

        initView();

        // getDays starts the chain: the date row is built first, then the first day's slots are
        // requested.
        getDays();
    }

    /**
     * The dialog is built once and reused by every request; a null text leaves its current text as
     * it is.
     */
    private void showLoadingDialog(String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(this, "");
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    /**
     * The check lets afterAll call this even when the dialog was never shown or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void initView() {
        rentDateRadioGroup = (LinearLayout) findViewById(R.id.rg_classroom_rent_date);

        gv_times = (GridView) findViewById(R.id.gv_times);
        initAdapter();
        TextView action_next = (TextView) findViewById(R.id.action_next);
        action_next.setVisibility(View.VISIBLE);
        action_next.setText("保存");
        action_next.setOnClickListener(this);
        ImageView action_back = (ImageView) findViewById(R.id.action_back);
        ((TextView) findViewById(R.id.action_title)).setText("选择时间");
        action_back.setOnClickListener(this);
    }

    private void initAdapter() {
        // The grid and the date row both inflate item_rent_times, and convert casts the item view
        // to CheckBox, so that layout's root has to be a CheckBox.
        timeQuickAdapter = new QuickAdapter<Time>(YXApplication.getAppContext(), R.layout.item_rent_times){

            @Override
            protected void convert(BaseAdapterHelper helper, Time item) {
                // The listener is attached before setChecked below, so setChecked fires it for
                // this item. The box is set from selectedTimes, so the listener finds the item
                // already matching and a rebind (a scroll, a recycled view) keeps the user's choice.
                CheckBox checkBox = (CheckBox) helper.getView();
                checkBox.setText(item.time);
                // The tag under R.id.date_times lets the listener read the slot this view shows
                // now, since a recycled view is rebound to other items.
                checkBox.setTag(R.id.date_times, item);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Time tag = (Time) buttonView.getTag(R.id.date_times);
                        // The list changes only when the box state and membership disagree, so a
                        // slot is never added twice and the echo from setChecked below changes
                        // nothing.
                        if (selectedTimes.contains(tag)) {
                            if (!isChecked) {
                                selectedTimes.remove(tag);
                            }
                        } else {
                            if (isChecked) {
                                selectedTimes.add(tag);
                            }
                        }
                    }
                });
                checkBox.setChecked(selectedTimes.contains(item));
                // A disabled slot still shows its checked state but cannot be toggled by the user.
                checkBox.setEnabled(!Time.STATE_DISABLE.equals(item.state));

            }

        };
        gv_times.setAdapter(timeQuickAdapter);
    }

    @Override
    public void onClick(View v) {
        // When NetWorkHelper.breakViewClick(v) returns true the click is dropped.
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_next:
                // A null next date means no day switch: the current selection is saved, and on
                // success the screen returns RESULT_OK and closes.
                saveTimeAndGetTimeOfNextDate(null);
                break;
        }
    }

    private void inflateDateToView(List<Date> dates) {
        LayoutInflater inflater = getLayoutInflater();
        // One listener serves every date box; the date comes from the tapped view's tag.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When NetWorkHelper.breakRequest() returns true the tap does nothing further.
                if (NetWorkHelper.breakRequest()) {
                    return;
                }
                CheckBox checkBox = (CheckBox) v;
                // A CheckBox toggles itself before onClick runs, so tapping the day already chosen
                // would uncheck it; checking it again keeps it marked and sends no request.
                if (lastSelectedDate == v) {
                    checkBox.setChecked(true);
                } else {

                    // The tapped date is checked only once its slots have arrived; until then the
                    // row, the grid and selectedDate stay on the date being left.
                    checkBox.setChecked(false);
                    Date date = (Date) checkBox.getTag();

                    // The request reads selectedDate and selectedTimes to save the slots of the
                    // date being left. Its success switches to the new date.
                    saveTimeAndGetTimeOfNextDate(date);
                }
            }
        };
        if (dates != null) {
            for (int i = 0; i < dates.size(); i++) {
                Date date = dates.get(i);
                // attachToRoot is false and the box is added with addView below, so each inflate
                // returns the CheckBox itself.
                CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.item_rent_times, rentDateRadioGroup, false);
                checkBox.setText(date.date);
                checkBox.setTag(date);
                checkBox.setOnClickListener(onClickListener);
                rentDateRadioGroup.addView(checkBox);

                // The first day is checked at once and its slots requested. selectedDate is still
                // null then, so that request carries day_time "" and time ["false"].
                if (i == 0) {
                    checkBox.setChecked(true);
                    saveTimeAndGetTimeOfNextDate(date);
                }

            }
        }
    }

    /**
     * Posts uid, token and room id, and expects the list of bookable days.
     */
    private void getDays() {
        showLoadingDialog(null);

        RequestBody body = new FormEncodingBuilder()
                .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                .add("token", CompressUrl.getToken())
                .add("id", roomId)
                .build();
        Request request = new Request.Builder().post(body).url(CompressUrl.getRentTimeDays()).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<List<Date>>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<List<Date>> listDataResp) {
                // If success() is false, no date row is built and the grid stays empty.
                if (listDataResp.success()) {

                    inflateDateToView(listDataResp.data);
                }
            }

            @Override
            public void onError(int i, Request request, Exception e) {

            }

            @Override
            protected void afterAll(boolean successful) {
                super.afterAll(successful);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * One request both carries the selection for selectedDate in "selected" and asks, through
     * "time", for the slots of another day. nextDate is final because the callback reads it.
     */
    private void saveTimeAndGetTimeOfNextDate(final Date nextDate) {
        showLoadingDialog(null);

        String uid =SPUtils.getUid(YXApplication.getAppContext());

        Map<String, Object> selected = new HashMap<String, Object>();
        selected.put("uid", uid);
        selected.put("classroom_id", roomId);
        // Before any day has loaded, day_time is "" and time is ["false"]. A loaded day with
        // nothing checked also sends ["false"].
        if (selectedDate == null) {
            selected.put("day_time", "");
            selected.put("time", new String[]{"false"});
        } else {
            selected.put("day_time", selectedDate.timestamp);
            if (selectedTimes.isEmpty()) {
                selected.put("time", new String[]{"false"});
            } else {
                // Example: slots with time_res "a" and "b" checked on a day whose timestamp is "T"
                // give day_time "T" and time ["a","b"]. These go into the JSON object below next
                // to uid and classroom_id.
                List<String> times = new ArrayList<String>();
                for (Time selectedTime : selectedTimes) {
                    times.add(selectedTime.time_res);
                }
                selected.put("time", times);
            }
        }
        String selectedString = new Gson().toJson(selected);

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("uid", uid)
                .add("id", roomId)
                .add("selected", selectedString);
        // "time" names the day whose slots come back: nextDate when switching, otherwise
        // selectedDate, or "" if none is loaded yet.
        if (nextDate == null) {
            formEncodingBuilder.add("time", selectedDate == null ? "" : selectedDate.timestamp);
        } else {
            formEncodingBuilder.add("time", nextDate.timestamp);
        }

        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder().post(body).url(CompressUrl.getRentTimesOfDay()).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<List<Time>>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<List<Time>> resp) {
                if (resp.success()) {
                    if (nextDate == null) {
                        // The save path keeps the grid as it is and closes this screen.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Only now, with nextDate's slots here, do the row and selectedDate move
                        // to it, so the grid and selectedTimes always belong to selectedDate.
                        if (lastSelectedDate != null) {
                            lastSelectedDate.setChecked(false);
                        }
                        // findViewWithTag compares tags with equals, so this finds the first box
                        // whose Date has the same date and timestamp as nextDate.
                        lastSelectedDate = (CheckBox) rentDateRadioGroup.findViewWithTag(nextDate);
                        lastSelectedDate.setChecked(true);
                        selectedDate = nextDate;
                        selectedTimes.clear();
                        // selectedTimes keeps the very objects from resp.data, so the contains
                        // check in convert matches them when the grid rebinds.
                        for (Time time : resp.data) {
                            if (Time.STATE_SELECTED.equals(time.state)) {
                                selectedTimes.add(time);
                            }
                        }

                        // replaceAll rebinds the grid, and convert sets each box from the freshly
                        // filled selectedTimes.
                        timeQuickAdapter.replaceAll(resp.data);
                    }
                }
            }

            @Override
            public void onError(int i, Request request, Exception e) {

            }

            @Override
            protected void afterAll(boolean successful) {
                super.afterAll(successful);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * One bookable day: date is the label shown, timestamp is what requests send. equals and
     * hashCode accept null fields, which lets findViewWithTag locate its box.
     */
    public static class Date{

        public String date;
        public String timestamp;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Date date1 = (Date) o;

            if (date != null ? !date.equals(date1.date) : date1.date != null) return false;
            if (timestamp != null ? !timestamp.equals(date1.timestamp) : date1.timestamp != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = date != null ? date.hashCode() : 0;
            result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
            return result;
        }
    }

    /**
     * One time slot: time is the label, time_res is the value sent in "selected", and state is one
     * of the codes below. equals compares all three fields, so the same slot with a different
     * state does not match.
     */
    public static class Time{

        public static final String STATE_DISABLE = "1";
        public static final String STATE_ENABLE = "0";
        public static final String STATE_SELECTED = "2";

        public String time_res;
        public String time;
        public String state;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Time time1 = (Time) o;

            if (!time.equals(time1.time)) return false;
            if (!time_res.equals(time1.time_res)) return false;
            if (!state.equals(time1.state)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = time.hashCode();
            result = 31 * result + time_res.hashCode();
            result = 31 * result + state.hashCode();
            return result;
        }
    }
}
