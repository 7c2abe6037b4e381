/*
 * Edits the discount packages of a Course, where each package is a lesson count and a price, and
 * turns the discount on or off. onCreateView restores the course from the arguments when needed.
 * initView then wires the views and the radio group, and creates mData before initmData copies the
 * course's packages into it. Adding validates the inputs against the course's lesson count and
 * unit price, then appends to mData. The adapter lists mData and removes entries after a
 * confirmation dialog. Only save writes the flag and the list back into the course, so leaving
 * through the back icon discards the edits.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 一对一课程添加优惠套餐
 */
public class AddCourseFovFragment extends YXBaseFragment implements View.OnClickListener {

    private EditText et_keshi;
    private EditText et_price;
    private Button btn_add;
    private Button bt_save;
    private View view;
    private LinearLayout ll_isfov;
    private ImageView action_back;
    private ListView id_listview;
    private DeletableAdapter mAdapter;

    /**
     * A separate list from the course's own. Save replaces course.youhuiData with this list
     * instance.
     */
    private List<Course.YouHuiEntity> mData;

    private TextView tv_tip;
    /**
     * Holds the choice until save; the radio listener sets it, and initmData sets it from the
     * course.
     */
    private boolean isYouhui;

    public AddCourseFovFragment() {
    }

    private Course mCourse;

    public AddCourseFovFragment(Course mCourse) {
        this.mCourse = mCourse;
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", mCourse);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When re-created through the no-argument constructor, the course is read back from the
        // "course" argument.
        if (mCourse == null) {
            mCourse = (Course) getArguments().getSerializable("course");
        }
        view = inflater.inflate(R.layout.activity_onetoone_youhui, container, false);
        initView();
        initmData();
        return view;
    }

    private void initmData() {
        // Sets the flag from the course whether or not the radio check in initView fired its
        // listener.
        isYouhui = mCourse.isYouhui;

        // The header tip is shown only when at least one package exists.
        if (mCourse.youhuiData.size() > 0) {
            tv_tip.setVisibility(View.VISIBLE);
            for (int i = 0; i < mCourse.youhuiData.size(); i++) {
                mData.add(mCourse.youhuiData.get(i));
            }
        }
    }

    private void initView() {
        initTitleBar();
        mData = new ArrayList<>();
        tv_tip = (TextView)view.findViewById(R.id.tv_tip);
        ll_isfov = (LinearLayout) view.findViewById(R.id.ll_isfov);
        et_keshi = (EditText) view.findViewById(R.id.et_keshi);
        et_price = (EditText) view.findViewById(R.id.et_price);
        btn_add = (Button)view.findViewById(R.id.btn_add);
        id_listview = (ListView)view.findViewById(R.id.id_listview);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        btn_add.setOnClickListener(this);
        bt_save.setOnClickListener(this);

        RadioGroup youhui = (RadioGroup) view.findViewById(R.id.rg_group_youhui);
        youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the "no discount" button hides the input section and clears the flag.
                // Any other checked id shows the section and sets the flag.
                if(checkedId == R.id.cb_isbotfov){
                    isYouhui = false;
                    ll_isfov.setVisibility(View.GONE);
                } else {
                    isYouhui = true;
                    ll_isfov.setVisibility(View.VISIBLE);
                }
            }
        });

        // Selects the button that matches the saved flag, so the section visibility matches it
        // from the start.
        youhui.check(mCourse.isYouhui ? R.id.cb_isfov : R.id.cb_isbotfov);

        mAdapter = new DeletableAdapter();
        id_listview.setAdapter(mAdapter);
    }

    private void initClick() {
        btn_add.setOnClickListener(this);

    }

    @Override
    public void onClick(View arg0) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (NetWorkHelper.breakViewClick(arg0)) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.bt_save:
                // With the discount on, at least one package is required. With it off, save
                // proceeds and still stores the current list.
                if(isYouhui && mData.size() == 0) {
                    T.showShort(YXApplication.getAppContext(), "请填写优惠信息");
                    return;
                }
                mCourse.isYouhui = isYouhui;
                mCourse.youhuiData = mData;
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_add:
                String keshi = et_keshi.getText().toString().trim();
                String price = et_price.getText().toString().trim();

                if (TextUtils.isEmpty(keshi) ||
                        TextUtils.isEmpty(price)) {
                    T.showShort(YXApplication.getAppContext(), "请补充完整信息再添加");
                    return;
                }

                // Unit price and total lesson count come from the course's strings, and both
                // inputs are parsed as integers.
                float coursePrice = Float.parseFloat(mCourse.old_price);
                int courseLength = Integer.parseInt(mCourse.period_num);
                int intPrice = Integer.parseInt(price);
                int intKeshi = Integer.parseInt(keshi);

                // Caps the number of packages at the course's lesson count. With period_num 10,
                // adding is refused once 10 packages exist.
                if(mData.size() >= courseLength) {
                    T.showShort(YXApplication.getAppContext(), "优惠课时数大于课程总节数("
                    + courseLength + ")");
                    return;
                }


                // A package cannot cover more lessons than the course has. Lesson count 12 is
                // refused for a 10-lesson course.
                if(courseLength < Integer.parseInt(keshi)) {
                    T.showShort(YXApplication.getAppContext(), "优惠数量不能大于课程总节数（" + courseLength +")");
                    return;
                }

                // The package must cost less than buying the lessons singly. With old_price 100
                // and keshi 5, a price of 500 is refused and 499 is accepted.
                if(intPrice >= intKeshi * coursePrice) {
                    T.showShort(YXApplication.getAppContext(), "价格应小于单价与数量之积");
                    return;
                }

                for(int i = 0; i < mData.size(); i++) {
                    Course.YouHuiEntity entity = mData.get(i);
                    // Duplicates are found by exact string match on the trimmed lesson count, so
                    // "5" and "05" count as different packages.
                    if(entity.keshi.equals(keshi)) {
                        T.showShort(YXApplication.getAppContext(),"该套餐已存在！");
                        return;
                    }
                }

                tv_tip.setVisibility(View.VISIBLE);
                // Stores the trimmed input strings, not the parsed numbers.
                final Course.YouHuiEntity entity = new Course.YouHuiEntity(keshi,price);
                mData.add(entity);

                // Clears the inputs only after a successful add.
                et_keshi.setText("");
                et_price.setText("");

                mAdapter.notifyDataSetChanged();

                break;

        }
    }

    @Override
    public void initTitleBar() {
        action_back = (ImageView) view.findViewById(R.id.action_back);
        ((TextView) view.findViewById(R.id.action_title)).setText("优惠套餐");
        action_back.setOnClickListener(this);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Reads mData directly, so any change to that list must be followed by notifyDataSetChanged.
     */
    public class DeletableAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Course.YouHuiEntity getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Created on first use from the hosting activity.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(getActivity());
            }
            // Reuses a recycled row when one is given, and rebinds its text and delete listener
            // each time.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_fov, parent, false);
            }
            TextView tv_keshi = (TextView)convertView.findViewById(R.id.tv_keshi);
            TextView tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            final Course.YouHuiEntity entity = mData.get(position);
            tv_keshi.setText(entity.keshi);
            tv_price.setText(entity.price);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_delete);
            imageView.setTag(position);
            // Each bind attaches a new listener that captures the row's current position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("删除提示框").setMessage("确认删除该数据？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes by the captured position, which is current because
                                    // every data change refreshes the rows and rebinds their
                                    // listeners.
                                    mData.remove(position);
                                    if (mData.size() <= 0) {
                                        // Hides the header tip once the last package is removed.
                                        tv_tip.setVisibility(View.GONE);
                                    }
                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });
            return convertView;
        }

    }
}
