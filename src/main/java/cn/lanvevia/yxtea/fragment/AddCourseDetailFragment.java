/*
 * Edits the detailed introduction of a course, held either as an EditOne2OneCourseBean or as a
 * Course. The argument constructors store the model and starting text in fields and also in the
 * arguments bundle, so a re-created instance can restore them. The back icon reports the trimmed
 * text to the refresh callback and leaves the model unchanged. Save also reports the text first.
 * With non-empty text it writes the text into the model and closes; with empty text it shows a
 * toast and stays open.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.bean.EditOne2OneCourseBean;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.T;

public class AddCourseDetailFragment extends YXBaseFragment implements View
        .OnClickListener {

    public static final String TAG = AddCourseDetailFragment.class
            .getSimpleName();
    private View view;

    /**
     * 一对一课程实体类
     */
    private EditOne2OneCourseBean mEditOne2OneCourseBean;

    public AddCourseDetailFragment() {
    }

    /**
     * detail must not be null, because isEmpty is called on it.
     */
    public AddCourseDetailFragment(EditOne2OneCourseBean mEditOne2OneCourseBean, String detail, DetailRefreshData refreshData) {
        this.mEditOne2OneCourseBean = mEditOne2OneCourseBean;
        if (!detail.isEmpty()) {
            this.detail = detail;
        } else {
            this.detail ="";
        }
        this.mRefreshData = refreshData;
        Bundle bundle = new Bundle();
        // These keys are the ones read back in onCreateView; this constructor stores no "course"
        // entry.
        bundle.putSerializable("bean", mEditOne2OneCourseBean);
        bundle.putString("detail", this.detail);
        setArguments(bundle);
    }

    public AddCourseDetailFragment(Course mCourse, String detail, DetailRefreshData refreshData) {
        this.mCourse = mCourse;
        if (!detail.isEmpty()) {
            this.detail = detail;
        } else {
            this.detail ="";
        }
        this.mRefreshData = refreshData;
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", mCourse);
        bundle.putString("detail", this.detail);
        setArguments(bundle);
    }


    /**
     * 课程描述
     */
    private TextView description;

    /**
     * 标题栏
     */
    private TextView tv_action_title;
    private ImageView iv_action_back;
    private EditText et_detail;
    private String detail;
    /**
     * 课程实体类
     */
    private Course mCourse = null;
    /**
     * 还可以输入多少字
     */
    private TextView tv_notify;
    /**
     * 保存按钮类
     */
    private Button bt_save;

    @Override
    public void initTitleBar() {
        description = (TextView) view.findViewById(R.id.description);
        description.setText("好的课程介绍可以大大提高学生对课程的选择率");
        tv_action_title = (TextView) view.findViewById(R.id.action_title);
        tv_action_title.setText("课程详细介绍");
        iv_action_back = (ImageView) view.findViewById(R.id.action_back);
        iv_action_back.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Re-created through the no-argument constructor, the course and text come back from the
        // arguments; the refresh listener is not kept, so a save writes only into the model.
        if (mCourse == null && mEditOne2OneCourseBean == null) {
            mEditOne2OneCourseBean = (EditOne2OneCourseBean) getArguments().getSerializable("bean");
            // A missing key gives null from the bundle, so only the model that was actually stored
            // comes back.
            mCourse = (Course) getArguments().getSerializable("course");
            detail = getArguments().getString("detail");
        }
        view = inflater.inflate(R.layout.fragment_class_detail, container, false);
        initTitleBar();
        et_detail = (EditText) view.findViewById(R.id.et_detail);
        tv_notify = (TextView) view.findViewById(R.id.tv_notify);
        et_detail.setHint("请填写课程的任课老师介绍或课程详细介绍");
        // The "点击编辑" placeholder and empty text leave the field blank so the hint shows.
        if (!"".equals(detail) && !"点击编辑".equals(detail)) {
            et_detail.setText(detail);
        }
        // Computed once here because the watcher below starts only after the initial text is set.
        // A 30-character introduction shows 470.
        tv_notify.setText("还可以输入" + (500 - et_detail.getText().length())
                + "个字");
        et_detail.addTextChangedListener(new AbstractTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                tv_notify.setText("还可以输入" + (500 - s.length()) + "个字");
            }
        });
        bt_save = (Button) view.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        return view;
    }

    /**
     * 回调的刷新接口
     */
    private DetailRefreshData mRefreshData;

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        // Clicks are matched by comparing the view against the stored view fields, not by id.
        if (v == iv_action_back) {
            if (mRefreshData != null) {
                mRefreshData.refreshData(et_detail.getText().toString().trim());
            }
            getFragmentManager().popBackStack();

        } else if (v == bt_save) {
            final String introduction = et_detail.getText().toString().trim();

            if (null != mRefreshData) {
                // The callback receives the text before it is checked, so it fires even when the
                // text is empty.
                mRefreshData.refreshData(et_detail.getText().toString().trim());
            }
            if (introduction.length() == 0) {
                T.showShort(YXApplication.getAppContext(), "未填写任何信息");
            } else {
                // The one-to-one bean takes precedence; the Course is written only when no bean
                // was given.
                if (null != mEditOne2OneCourseBean) {
                    mEditOne2OneCourseBean.data.info = introduction;
                } else {
                    mCourse.detail = introduction;
                }
                // The screen closes only after a non-empty introduction has been stored.
                getFragmentManager().popBackStack();
            }
        }
    }


    public interface DetailRefreshData {
        void refreshData(String info);
    }
}
