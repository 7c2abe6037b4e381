/*
 * Runs one step of a course form whose title bar reads "添加课程(2/3)". It collects student limits, an
 * age range, a lesson count and length, a start time, an offer, a teaching way, a price and a
 * zhekou value. The zhekou field is shared by the price text watcher, the ZhekouFloatFragment save
 * callback, setZheKou and submit. The adjusted price shown in zhekoujiaTextView is the value
 * posted as "price". On the next tap, all trimmed fields must be non-empty before submit posts
 * them through the shared Volley queue. On a "0" response code, this screen is replaced by
 * AddCourseThreeFragment. Views are found on the inflated root, so initView must run after
 * inflation.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.time.ScreenInfo;
import cn.lanvevia.yxtea.widget.time.WheelMain;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single onClick handles every row, button and title-bar tap by switching on the view id.
 */
public class AddCourseTwoMoreFragment extends YXBaseFragment implements
        View.OnClickListener {
    private View view;
    private TextView tx_course_method;
    private TextView tx_youhui;
    private TextView tx_start_time;
    /**
     * The next02_more click copies the trimmed text of each form field into these strings, and
     * submit reads them from here.
     */
    private String perLength;
    private String courseLength;
    private String hiNumber;
    private String lowNumber;
    private String txStartTime;
    private String txYouhui;
    private String oldPrice;
    private String ageMax;
    private String ageMin;

    private RelativeLayout people;
    private RelativeLayout next02_more;
    private RelativeLayout start_time;
    private RelativeLayout youhui;
    private ListView areaListView;
    private WheelMain wheelMain; // 时间控制器

    private EditText low_number;
    private EditText hi_number;
    private EditText course_length;
    private EditText per_length;
    private EditText oldPriceEdittext;
    private EditText age_min;
    private EditText age_max;
    private RadioButton cb_yixue;
    private RadioButton cb_tea;
    /**
     * Starts as "1" and is replaced by the tag of whichever radio button becomes checked; it is
     * sent as teach_way.
     */
    private String course_method_str = "1";
    /**
     * Not read on this screen; it is only handed on to AddCourseThreeFragment.
     */
    private String where;
    private TextView zhekouTextView;
    private TextView zhekoujiaTextView;

    /**
     * Stays 0 until the ZhekouFloatFragment callback sets it. Values 1 to 99 scale the price by
     * zhekou/100, and any other value shows the price unchanged.
     */
    private int zhekou;
    private String course_id;


    /**
     * The framework uses this no-argument constructor when it re-creates the fragment; course_id
     * and where then come back from the arguments in onCreateView.
     */
    public AddCourseTwoMoreFragment() {
    }

    /**
     * The values are kept in fields for immediate use and in the arguments Bundle, so that
     * onCreateView can restore them after the framework re-creates the fragment through the
     * no-argument constructor.
     */
    public AddCourseTwoMoreFragment(String course_id,String where) {
        this.where = where;
        this.course_id = course_id;
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        bundle.putString("where", where);
        setArguments(bundle);
    }

    /**
     * A one-entry list of choices for the teaching-way dialog; its index 0 is preselected.
     */
    private String[] coursemethod = { "机构教室"};

    /**
     * A one-entry list of choices for the offer dialog; the chosen text becomes tx_youhui, which
     * must be non-empty to submit.
     */
    private String[] youhuis = { "首节上课免费"};
    private static final String TAG = AddCourseTwoMoreFragment.class
            .getSimpleName();

    private ImageView action_back;
    private TextView action_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // course_id is null only when the no-argument constructor was used, so both values then
        // come from the arguments.
        if (course_id == null) {
            course_id = getArguments().getString("course_id");
            where = getArguments().getString("where");
        }
        // The root must be assigned before initView, because every findViewById there and in
        // initTitleBar goes through this view.
        view = inflater.inflate(R.layout.activity_add_course02_more, container,
                false);
        initView();
        return view;
    }

    private DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private void initView() {
        initTitleBar();
        tx_start_time = (TextView) view.findViewById(R.id.tx_start_time);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // 默认开课时间：明天 8:00
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Uses the same pattern, without seconds, that the start-time dialog parses and that is
        // sent as begin_time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        tx_start_time.setText(df.format(calendar.getTime()));
        tx_youhui = (TextView) view.findViewById(R.id.tx_youhui);
        people = (RelativeLayout) view.findViewById(R.id.people);
        next02_more = (RelativeLayout) view.findViewById(R.id.next02_more);
        start_time = (RelativeLayout) view.findViewById(R.id.start_time);
        youhui = (RelativeLayout) view.findViewById(R.id.youhui);
        low_number = (EditText) view.findViewById(R.id.low_number);
        hi_number = (EditText) view.findViewById(R.id.hi_number);
        course_length = (EditText) view.findViewById(R.id.course_length);
        per_length = (EditText) view.findViewById(R.id.per_length);
        oldPriceEdittext = (EditText) view.findViewById(R.id.totalprice);
        // Recomputes the adjusted price on every edit of the original price, using the zhekou
        // value current at that moment.
        oldPriceEdittext.addTextChangedListener(new AbstractTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                float price = 0;
                try {
                    // The price is parsed as a float, so "19.9" at zhekou 85 shows 16.91; an empty
                    // field leaves price at 0 and a non-zero zhekou then shows "0".
                    price = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {

                }
                // With no zhekou set, the raw text is copied as is, so "19.90" or an empty field
                // is shown exactly.
                if (zhekou == 0) {
                    zhekoujiaTextView.setText(s.toString());
                } else {
                    // "###.##" keeps at most two decimals and drops trailing zeros; for example,
                    // 200 at zhekou 75 gives 200/100.0*75 = 150 and shows "150".
                    DecimalFormat df1 = new DecimalFormat("###.##");
                    zhekoujiaTextView.setText(df1.format(price / 100.0
                            * zhekou));
                }
            }

        });
        age_min = (EditText) view.findViewById(R.id.age_min);
        age_max = (EditText) view.findViewById(R.id.age_max);
        cb_tea = (RadioButton) view.findViewById(R.id.cb_tea);
        cb_yixue = (RadioButton) view.findViewById(R.id.cb_yixue);
        cb_tea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only the checked event writes the field, so the button being unchecked never
                // overwrites the newly chosen tag.
                if (isChecked) {
                    course_method_str = buttonView.getTag() + "";
                }
            }
        });
        cb_yixue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    course_method_str = buttonView.getTag() + "";
                }
            }
        });

        people.setOnClickListener(this);
        next02_more.setOnClickListener(this);
        start_time.setOnClickListener(this);
        youhui.setOnClickListener(this);
        zhekouTextView = (TextView) view.findViewById(R.id.tv_add_course_zhekou);
        zhekoujiaTextView = (TextView) view.findViewById(R.id.tv_add_course_zhekoujia);
        // The zhekou row is registered directly, because its view is not kept in a field.
        view.findViewById(R.id.vg_add_course_zhekou).setOnClickListener(this);

    }

    @Override
    public void onClick(View arg0) {
        // The keyboard is dismissed before any other check. A tap is ignored when
        // NetWorkHelper.breakViewClick returns true.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (NetWorkHelper.breakViewClick(arg0))
            return;
        switch (arg0.getId()) {
            case R.id.course_method:
                AlertDialog ad4 = new AlertDialog.Builder(getActivity())
                        .setTitle("选择上课方式")
                        .setSingleChoiceItems(coursemethod, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        tx_course_method.setText(coursemethod[arg1]);
                                        arg0.dismiss();
                                    }

                                }).create();
                areaListView = ad4.getListView();
                ad4.show();

                break;
            case R.id.start_time:
                // Builds a wheel picker dialog and hides the child view with id min in the picker
                // layout.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View timepickerview = inflater.inflate(
                        R.layout.timepicker, null);
                timepickerview.findViewById(R.id.min).setVisibility(View.GONE);
                ScreenInfo screenInfo = new ScreenInfo(getActivity());
                wheelMain = new WheelMain(timepickerview, true);
                wheelMain.screenheight = screenInfo.getHeight();
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                // Seeds the wheels from the label's current text; if that text does not parse, the
                // calendar keeps the current time.
                try {
                    String time = tx_start_time.getText().toString().trim();
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm", Locale.CHINA);
                    Date date = sdf.parse(time);
                    calendar.setTime(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based and is passed to initDateTimePicker unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                wheelMain.initDateTimePicker(year, month, day, hours, minute);
                new AlertDialog.Builder(getActivity()).setTitle("选择时间")
                        .setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The wheel result is parsed with the same pattern as the label. A
                                // rejected or unparsable time leaves the previous label text in
                                // place.
                                String time = wheelMain.getTime();
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm", Locale.CHINA);
                                    Date date = sdf.parse(time);

                                    // 不允许选择已过去的时间
                                    if (System.currentTimeMillis() > date
                                            .getTime()) {
                                        Toast.makeText(
                                                YXApplication.getAppContext(),
                                                "时间已经过期", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        tx_start_time.setText(time);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }

                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                break;
            case R.id.youhui:
                // Selecting an item writes its text into tx_youhui and closes the dialog at once,
                // without an OK button.
                AlertDialog ad3 = new AlertDialog.Builder(getActivity())
                        .setTitle("选择优惠套餐")
                        .setSingleChoiceItems(youhuis, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        tx_youhui.setText(youhuis[arg1]);
                                        arg0.dismiss();

                                    }

                                }).create();
                areaListView = ad3.getListView();
                ad3.show();

                break;
            // Only emptiness is checked here; the values reach submit as trimmed strings, with no
            // numeric or range test.
            case R.id.next02_more:
                lowNumber = low_number.getText().toString().trim();
                hiNumber = hi_number.getText().toString().trim();
                courseLength = course_length.getText().toString().trim();
                perLength = per_length.getText().toString().trim();
                oldPrice = oldPriceEdittext.getText().toString().trim();
                ageMin = age_min.getText().toString().trim();
                ageMax = age_max.getText().toString().trim();
                txStartTime = tx_start_time.getText().toString().trim();
                txYouhui = tx_youhui.getText().toString().trim();

                if (TextUtils.isEmpty(lowNumber) || TextUtils.isEmpty(hiNumber)
                        || TextUtils.isEmpty(courseLength)
                        || TextUtils.isEmpty(perLength)
                        || TextUtils.isEmpty(oldPrice)
                        || TextUtils.isEmpty(txStartTime)
                        || TextUtils.isEmpty(txYouhui)
                        || TextUtils.isEmpty(ageMin)
                        || TextUtils.isEmpty(ageMax)) {
                    T.showShort(getActivity(), "请先完善信息后再进行下一步");
                    return;
                } else {
                    submit();
                }
                break;
            case R.id.action_back:
                // Pops the top back-stack entry of the fragment manager.
                getFragmentManager().popBackStack();
                break;

            case R.id.vg_add_course_zhekou:
                onClickZheKou();
                break;
        }
    }

    /**
     * Re-applies the label from the stored zhekou, so it matches the field each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        setZheKou(zhekou);
    }

    private void onClickZheKou() {
        int zhekou = 0;
        try {
            zhekou = AddCourseTwoMoreFragment.this.zhekou;
        } catch (NumberFormatException e) {

        }
        // Opens the editor seeded with the current value. It is added over android.R.id.content
        // and put on the back stack under TAG, so Back removes it.
        ZhekouFloatFragment fragment = ZhekouFloatFragment.newInstance(
                zhekou, new ZhekouFloatFragment.OnSaveListener() {

                    @Override
                    public void onSave(int zekou) {
                        // The field is updated first, then the adjusted price is recomputed. For
                        // example, a price of 80 with zekou 85 gives 80/100.0*85 = 68.
                        AddCourseTwoMoreFragment.this.zhekou = zekou;
                        DecimalFormat df1 = new DecimalFormat("###.##");

                        float price = 0;
                        try {
                            // Like the text watcher, this parses a float, so decimal prices are
                            // accepted here; unparsable text leaves price at 0.
                            price = Float
                                    .parseFloat(oldPriceEdittext.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // A value of 0 or 100 or more shows the raw price text instead of a scaled
                        // one.
                        if (AddCourseTwoMoreFragment.this.zhekou > 0
                                && AddCourseTwoMoreFragment.this.zhekou < 100) {
                            zhekoujiaTextView.setText(df1.format(price
                                    / 100.0 * zekou));
                        } else {
                            zhekoujiaTextView.setText(oldPriceEdittext.getText());
                        }
                        // Refreshes the label with the new value, as onResume also does.
                        setZheKou(zekou);
                    }
                });
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(TAG).commit();
    }

    /**
     * Values 1 to 99 are shown as tenths: 85 gives "8.5折", 90 gives "9.0折" and 5 gives "0.5折".
     * Anything else shows "无折扣".
     */
    private void setZheKou(int zekou) {
        if (zekou >= 1 && zekou <= 99) {
            zhekouTextView.setText((zekou / 10) + "." + (zekou % 10) + "折");
        } else {
            zhekouTextView.setText("无折扣");
        }
    }

    /**
     * Sends the fields captured by the last next02_more click, plus zhekou as an integer string
     * and the adjusted price read from zhekoujiaTextView.
     */
    private void submit() {
        Map<String, String> map = new HashMap<String, String>();
        // The token comes from CompressUrl.getToken and the id from SPUtils.getUid, both read at
        // the time of submit.
        map.put("token", CompressUrl.getToken());
        map.put("step", "2");
        map.put("id", SPUtils.getUid(YXApplication.getAppContext()));
        map.put("discount", "1");
        map.put("teach_way", course_method_str);
        map.put("course_id", "" + course_id);
        map.put("age_min", ageMin);
        map.put("age_max", ageMax);
        map.put("student_min", lowNumber);
        map.put("student_max", hiNumber);
        map.put("begin_time", txStartTime);
        map.put("period_num", courseLength);
        map.put("period_length", perLength);
        map.put("discount_rate", String.valueOf(zhekou));
        map.put("old_price", oldPrice);
        map.put("price", zhekoujiaTextView.getText().toString());
        map.put("api_version", "1");
        // The request goes onto the queue held in YXHelper.VOLLEY_REQUEST_QUEUE, and the response
        // is handled in the listener below.
        RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
        Request<JSONObject> request = new NormalPostRequest(
                CompressUrl.getAddCourse(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the fragment has been detached before the response arrives, getActivity is
                // null and the response is dropped.
                if (getActivity() == null) return;
                // The response counts as success only when its "code" string equals "0"; otherwise
                // its "msg" is shown.
                if ("0".equals(response.optString("code"))) {
                    T.showShort(getActivity(), "添加成功");
                    Fragment fragment = null;
                    // The lesson count is read again from the field and parsed as an int.
                    // course_id is passed in two argument positions, with "1" and where.
                    fragment = new AddCourseThreeFragment(course_id, Integer.parseInt(course_length.getText().toString().trim()), "1",course_id,where);
                    // The replace goes on the back stack, so Back returns to this step.
                    // commitAllowingStateLoss lets the commit run even after the state has been
                    // saved.
                    getFragmentManager().beginTransaction().addToBackStack(
                            "AddCourseTwoMoreFragment").replace(android.R.id.content, fragment).commitAllowingStateLoss();
                } else {
                    T.show(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener shows the VolleyError message through T.showShort.
                T.showShort(getActivity(), error.getMessage());
            }

        }, map);
        requestQueue.add(request);
    }

    @Override
    public void initTitleBar() {

        // The back arrow uses this fragment as its listener, so it reaches the action_back case in
        // onClick.
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("添加课程(2/3)");
        action_back.setOnClickListener(this);
    }

    /**
     * Returns false on every call; this fragment takes no action of its own on Back.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
