/*
 * Edits the discount packages of a one-to-one course, each a pair of session count and price, held
 * in a bean passed to the constructor. onCreateView restores the bean and builds the views through
 * initView. initmData then copies the bean's entries into mData, the list that DeletableAdapter
 * renders. The add button checks the typed pair against the bean's price and period_num and
 * appends it to mData, and each row's delete icon removes its entry after a confirm dialog. The
 * save button writes mData and the isYouhui flag back into the bean and pops the back stack, so
 * the bean object itself carries the result.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.CourseBaseBean;
import cn.lanvevia.yxtea.bean.EditOne2OneCourseBean;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.T;

import java.util.ArrayList;
import java.util.List;

public class EditCourseFovFragment extends YXBaseFragment implements View.OnClickListener {
    /**
     * Key under which the constructor stores the bean in the fragment arguments.
     */
    public static final String EXTRA_BEAN = "EXTRA_BEAN";

    private View view;
    private ImageView action_back;
    /**
     * True while the discount option is selected. The constructor sets it from the bean, the two
     * radio listeners change it, and it is written back to the bean only on save.
     */
    private boolean isYouhui;
    private RadioButton cb_isbotfov;
    private RadioButton cb_isfov;
    private LinearLayout ll_isfov;
    private EditText et_keshi;
    private EditText et_price;
    private TextView tv_tip;
    private Button btn_add;
    private ListView id_listview;
    /**
     * Working list shown by mAdapter; created in initView and filled by initmData and by the add
     * button.
     */
    private List<CourseBaseBean.YouHuiEntity> mData;
    private DeletableAdapter mAdapter;
    private Button bt_save;
    private EditOne2OneCourseBean mEditCourseBean;

    public EditCourseFovFragment() {
    }

    /**
     * Use this constructor. The bean also goes into the arguments, from which a fragment that the
     * system rebuilds with the no-argument constructor takes it back.
     */
    public EditCourseFovFragment(EditOne2OneCourseBean bean) {
        mEditCourseBean = bean;
        isYouhui = bean.data.isYouhui;
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_BEAN, bean);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mEditCourseBean == null) {
            mEditCourseBean = (EditOne2OneCourseBean) getArguments().getSerializable(EXTRA_BEAN);
        }
        view = inflater.inflate(R.layout.activity_onetoone_youhui, container, false);
        // initView must run first: it creates mData and finds tv_tip, and initmData uses both.
        initView();
        initmData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the bean's discount entries into mData in the same order. The bean's own list is
     * left as it is until save.
     */
    private void initmData() {
        // tv_tip starts visible only when the bean already has entries; the add and delete paths
        // keep it in step afterwards.
        if (mEditCourseBean.data.discount.size() > 0) {
            tv_tip.setVisibility(View.VISIBLE);
            for (int i = 0; i < mEditCourseBean.data.discount.size(); i++) {
                mData.add(mEditCourseBean.data.discount.get(i));
            }
        }
    }

    private void initView() {
        initTitleBar();
        // A new list on every view creation, so rows added but not saved are gone when the view is
        // rebuilt, and initmData refills it from the bean.
        mData = new ArrayList<CourseBaseBean.YouHuiEntity>();
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        cb_isbotfov = (RadioButton) view.findViewById(R.id.cb_isbotfov);
        cb_isfov = (RadioButton) view.findViewById(R.id.cb_isfov);
        ll_isfov = (LinearLayout) view.findViewById(R.id.ll_isfov);
        et_keshi = (EditText) view.findViewById(R.id.et_keshi);
        et_price = (EditText) view.findViewById(R.id.et_price);
        btn_add = (Button) view.findViewById(R.id.btn_add);
        id_listview = (ListView) view.findViewById(R.id.id_listview);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        btn_add.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        // The two radio buttons are kept mutually exclusive by hand. Checking one unchecks the
        // other, and only the checked state acts, so the unchecking call does no further work.
        cb_isbotfov.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isYouhui = false;
                    cb_isfov.setChecked(false);
                    ll_isfov.setVisibility(View.GONE);
                }
            }
        });
        cb_isfov.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isYouhui = true;
                    cb_isbotfov.setChecked(false);
                    ll_isfov.setVisibility(View.VISIBLE);
                    initClick();
                }
            }
        });
        // The listeners are attached before these calls, so the initial state runs through them
        // and sets the visibility of ll_isfov. With isYouhui true, checking cb_isfov shows the
        // form and unchecks cb_isbotfov. With false, checking cb_isbotfov unchecks cb_isfov and
        // hides the form.
        cb_isfov.setChecked(isYouhui);
        cb_isbotfov.setChecked(!isYouhui);

        mAdapter = new DeletableAdapter();
        id_listview.setAdapter(mAdapter);

    }

    private void initClick() {
        btn_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed before any click is handled; the click is then dropped when
        // NetWorkHelper.breakViewClick returns true for the view.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_add://添加优惠套餐
                // Both fields are trimmed, so text of only spaces counts as empty.
                String keshi = et_keshi.getText().toString().trim();
                String price = et_price.getText().toString().trim();
                if (TextUtils.isEmpty(keshi) || TextUtils.isEmpty(price)) {
                    T.showShort(getActivity(), "请补充完整信息再添加");
                    return;
                }
                // The unit price comes from the bean's price string and the course length from its
                // period_num string.
                float coursePrice = Float.parseFloat(mEditCourseBean.data.price);
                int courseLength = Integer.parseInt(mEditCourseBean.data.period_num);
                int intPrice = Integer.parseInt(price);
                int intKeshi = Integer.parseInt(keshi);
                // Three limits in order: the list may hold at most courseLength rows, the session
                // count may not exceed courseLength, and the package price must be below count
                // times unit price. With price "50" and 10 sessions, 5 sessions at 240 passes,
                // while 5 at 250 is refused because 250 >= 5 * 50.
                if (mData.size() == courseLength) {
                    T.showShort(getActivity(), "优惠课识数大于课程总节数（" + courseLength + ")");
                    return;
                } else if (courseLength < Integer.parseInt(keshi)) {
                    T.showShort(getActivity(), "优惠数量不能打于课程总节数（" + courseLength + ")");
                    return;
                } else if (intPrice >= intKeshi * coursePrice) {
                    T.showShort(getActivity(), "价格应小于单价与数量之积");
                    return;
                }
                // A package whose session count string equals an existing row's is refused, so
                // each count appears only once.
                for (int i = 0; i < mData.size(); i++) {
                    CourseBaseBean.YouHuiEntity entity = mData.get(i);
                    if (entity.period_num.equals(keshi)) {
                        T.showShort(getActivity(), "该套餐已存在！");
                        return;
                    }
                }
                tv_tip.setVisibility(View.VISIBLE);
                // Stored as the trimmed strings, the same form the adapter shows.
                CourseBaseBean.YouHuiEntity entity = new CourseBaseBean.YouHuiEntity(keshi, price);
                mData.add(entity);
                // The fields are cleared for the next entry and the list is redrawn from mData.
                et_keshi.setText("");
                et_price.setText("");
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.action_back:
                // Leaving by back drops the changes, which live only in mData and isYouhui.
                getFragmentManager().popBackStack();
                break;
            case R.id.bt_save://保存
                // mData and isYouhui are written back when the discount option is checked and at
                // least one row exists, or when the no-discount option is checked.
                if (cb_isfov.isChecked() && mData.size() > 0) {
                    // The bean takes mData itself, not a copy, so later changes to this list show
                    // in the bean.
                    mEditCourseBean.data.discount = mData;
                    mEditCourseBean.data.isYouhui = isYouhui;
                    getFragmentManager().popBackStack();
                } else if (cb_isbotfov.isChecked()) {
                    // With no discount chosen, the current rows are still written back, together
                    // with isYouhui, which the checked listener set to false.
                    mEditCourseBean.data.discount = mData;
                    mEditCourseBean.data.isYouhui = isYouhui;
                    getFragmentManager().popBackStack();
                } else {
                    // Reached when the discount option is checked but no row exists.
                    T.showShort(getActivity(), "请填写优惠信息");
                }
                break;
        }
    }

    @Override
    public void initTitleBar() {
        // The title bar's back button shares onClick, where it pops the back stack.
        action_back = (ImageView) view.findViewById(R.id.action_back);
        TextView action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("优惠套餐");
        action_back.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * Renders mData. Deletes change mData and then call notifyDataSetChanged so the list view
     * redraws.
     */
    public class DeletableAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CourseBaseBean.YouHuiEntity getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is created on first use, when the fragment is attached to an activity.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(getActivity());
            }
            // Recycled row views are reused; a new one is inflated only when none is given.
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.item_fov, parent, false);
            }
            final TextView tv_keshi = (TextView) convertView.findViewById(R.id.tv_keshi);
            final TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            CourseBaseBean.YouHuiEntity entity = mData.get(position);
            tv_keshi.setText(entity.period_num);
            tv_price.setText(entity.price);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_delete);
            imageView.setTag(position);
            // A new listener is set on each bind and replaces the one from the row's earlier
            // position, so a recycled view deletes the row it currently shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                final int index = position;

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setTitle("删除提示框").setMessage("确认删除该数据？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes by the position captured at bind; notifyDataSetChanged then
                            // rebinds every row, so later rows get their new positions.
                            mData.remove(index);
                            // The tip is hidden once the last row is gone, matching initmData,
                            // which shows it only for a non-empty list.
                            if (mData.size() <= 0) {
                                tv_tip.setVisibility(View.GONE);
                            }
                            DeletableAdapter.this.notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消", null).show();
                }
            });
            return convertView;
        }

    }


}
