/*
 * Lets the user pick a classroom category and a rental date, then opens a classroom search list
 * filtered by both. Clicks are routed through one onClick switch: the category button opens a
 * category fragment whose callback writes the chosen name and id back onto that button. The time
 * button opens a wheel date-picker dialog that writes the chosen date into the time button's text.
 * The start button reads both buttons back, text for the date and tag for the category id, and
 * passes them to the search fragment.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.widget.time.JudgeDate;
import cn.lanvevia.yxtea.widget.time.ScreenInfo;
import cn.lanvevia.yxtea.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RentRoomFragment extends YXBaseFragment implements View.OnClickListener {
    public static final String TAG = RentRoomFragment.class.getSimpleName();
    private View view;
    private Button btn_forsubject, btn_fortime, btn_start;//科目，时间，开始
    /**
     * Only used to parse the fixed seed date in setDateTime, so its pattern must match that
     * literal.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Kept as a field because the dialog's confirm listener reads the picker after setDateTime
     * returns; each dialog opening replaces it.
     */
    private WheelMain wheelMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_rentroom, container, false);
        initView();
        return view;
    }

    /**
     * Must run after inflation, since every lookup goes through the view field.
     */
    public void initView() {
        initTitleBar();
        btn_forsubject = (Button) view.findViewById(R.id.btn_forsubject);
        btn_fortime = (Button) view.findViewById(R.id.btn_fortime);
        btn_start = (Button) view.findViewById(R.id.btn_start);
        btn_forsubject.setOnClickListener(this);
        btn_fortime.setOnClickListener(this);
        btn_start.setOnClickListener(this);
    }

    @Override
    public void initTitleBar() {
        ((TextView) view.findViewById(R.id.action_title)).setText("租教室");
        ((ImageView) view.findViewById(R.id.action_back)).setVisibility(View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Runs before the guard, so the keyboard is dismissed even for clicks the guard then
        // ignores.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_forsubject://选择教室类别
                // The category screen is added over this one instead of replacing it, so these
                // buttons survive and the callback can update them; the name becomes the label and
                // the id is stored in the tag for the start button.
                getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassroomCategoryFragment(new ClassroomCategoryFragment.SetCategory() {
                    @Override
                    public void selectCategory(String name, String id) {
                        btn_forsubject.setText(name);
                        btn_forsubject.setTag(id);
                    }
                })).addToBackStack("RentRoomFragment").commit();
                break;
            case R.id.btn_fortime:
                //选择租赁时间
                setDateTime();
                break;
            case R.id.btn_start:
                String strtime = btn_fortime.getText().toString().trim();
                // Stays empty when no category was chosen, because the tag is only set by the
                // category callback.
                String class_id = "";
                if (btn_forsubject.getTag() != null) {
                    class_id = btn_forsubject.getTag().toString().trim();
                }
                // Still showing the placeholder label means no date was picked, so an empty date
                // is sent instead.
                if ("选择租赁时间".equals(strtime)) {
                    strtime = "";
                }
                // Added to the back stack so pressing back returns to this form.
                getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ClassRoomSearchListFragment(strtime,class_id)).addToBackStack("RentRoomFragment").commit();
                break;
        }
    }

    /**
     * Shows a date picker dialog and writes the chosen date into the time button.
     */
    public void setDateTime() {
        View timepickerview = LayoutInflater.from(getActivity()).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(getActivity());
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        // Fixed seed date; if parsing fails, the calendar keeps the current date.
        String time = "2015-01-01";
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so the 2015-01-01 seed gives 0 here, passed on
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);
        new AlertDialog.Builder(getActivity())
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button text is both the display and the value the start
                                // button later reads.
                                btn_fortime.setText(wheelMain.getTime());
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            // Cancel leaves the time button unchanged.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }
}
