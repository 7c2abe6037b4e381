/*
 * Edits an existing class-type course. The fragment is built from an EditMoreCourseBean, shows the
 * bean's fields in a form, lets the user change category, start time, discount, outline, details
 * and photos through sub-screens, and posts the result to the server as a form. The bean's data
 * object, courseData, is the shared state: onPause copies the form into it and onResume/showData
 * copy it back, so values survive while a replacing sub-screen is on top. mCourse carries the
 * outline and details to their editors, and onResume copies them back into courseData. Saving
 * calls inflateModelData to read and check the form, then buildRequest to encode the body, then an
 * asynchronous call; on success that call posts a refresh event for the course list and pops this
 * screen.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ikidou.okcallback.JSONObjectCallBack;
import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.GalleryAdapter;
import cn.lanvevia.yxtea.adapter.ImageViewPagerAdapter;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.bean.CourseBaseBean;
import cn.lanvevia.yxtea.bean.EditMoreCourseBean;
import cn.lanvevia.yxtea.bean.Photo;
import cn.lanvevia.yxtea.bean.Subject;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.upload.Bimp;
import cn.lanvevia.yxtea.util.SubjectOption;
import cn.lanvevia.yxtea.util.SubjectUtils;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.time.ScreenInfo;
import cn.lanvevia.yxtea.widget.time.WheelMain;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 修改课程信息
 */
public class UpdateCourseOfClassFragment extends YXBaseFragment implements View.OnClickListener {
    /**
     * Used as the back-stack entry name when the category, discount and photo screens are pushed.
     */
    public static final String TAG = UpdateCourseOfClassFragment.class.getSimpleName();
    /**
     * Argument key for the whole bean, so that a rebuilt fragment can recover courseData in
     * onCreateView.
     */
    public static final String EXTRA_BEAN = "EXTRA_BEAN";
    private RelativeLayout vg_course_category, vg_course_method, vg_people, vg_begin_time, youhui, vg_add_dagang, vg_add_xiangxi;
    /**
     * Index into youhuis of the chosen offer. It starts at 0, the only entry, and inflateModelData
     * sends discount "1" only while it is 0.
     */
    int selectedYouhui = 0;
    private TextView tv_add_photo, tv_coursecategory, tv_dagang, tv_xiangxi, tv_coursetype, tv_youhui, tv_course_method, tv_begin_time;
    private TextView tv_save, tv_save_fabu;
    private EditText et_course_name, et_age_min, et_age_max, et_student_min_number, et_student_max_number, et_course_number, oldPriceEditText, et_per_length;

    private RadioButton cb_tea, cb_yixue;

    private boolean inProgress;

    private long lastShowTostTime;

    /**
     * Inflated once and then reused. Every field set in initView points into this view, so they
     * stay valid when the fragment comes back from the back stack.
     */
    private View view;

    private ListView areaListView;

    /**
     * Teaching-way code sent as teach_way. It starts as "1" and is replaced by the tag of
     * whichever radio button becomes checked.
     */
    private String course_method_str = "1";

    private TextView zhekouTextView;

    private TextView zhekoujiaTextView;

    /**
     * Passed to the outline and detail editors. It shares the syllabus and fn_android list
     * instances with courseData, and onResume copies its syllabu, dagang and detail back into
     * courseData.
     */
    private Course mCourse = new Course();

    private String[] coursemethod = {"机构教室 "};

    private String[] youhuis = {"首节上课退款不收费"};

    /**
     * Single model behind the form. Every screen field is read from it in showData and written
     * back to it in onPause and inflateModelData.
     */
    private CourseBaseBean.CourseData<String, List<Course.Syllabus>> courseData;

    /**
     * Starts as the same list as courseData.pics. If the gallery's onSubmit hands over another
     * list, the photo count and the upload in buildRequest read that new list from then on.
     */
    private List<Photo> mPhotos;

    /**
     * Discount rate as an integer, or 0 when discount_rate is missing or not a number. Values 1 to
     * 99 are shown in tenths and applied as a percentage, e.g. 85 shows as "8.5折" and charges 85%
     * of the old price.
     */
    private int zhekou;

    /**
     * Server ids of photos removed in the gallery. Photos added on this device carry id "0" and
     * are not recorded. The list is sent as JSON in del_img_ids.
     */
    private List<String> deletedPhotosId = new ArrayList<>();


    /**
     * Used when the system rebuilds the fragment. courseData stays null here until onCreateView
     * reads it from the arguments.
     */
    public UpdateCourseOfClassFragment() {
    }

    /**
     * Normalises null pics and fn_android to empty lists, so later size checks, loops and adds
     * need no null test. mCourse and mPhotos share these same list instances with courseData.
     * The bean also goes into the arguments, from which a fragment that the system rebuilds with
     * the no-argument constructor takes it back.
     */
    public UpdateCourseOfClassFragment(EditMoreCourseBean mEditCourseBean) {
        courseData = mEditCourseBean.data;
        if (courseData.pics == null) {
            courseData.pics = new ArrayList<>();
        }
        // Only pics and fn_android are normalised above, so syllabus may still be null here and in
        // mCourse.syllabu.
        mCourse.syllabu = courseData.syllabus;
        mPhotos = courseData.pics;
        if (courseData.fn_android == null) {
            courseData.fn_android = new ArrayList<>();
        }
        mCourse.fn_android = courseData.fn_android;

        mCourse.dagang = courseData.intro;
        mCourse.detail = courseData.info;
        // Integer.parseInt throws NumberFormatException for null as well as for text that is not a
        // number, so both fall back to 0, which means no discount.
        try {
            zhekou = Integer.parseInt(courseData.discount_rate);
        } catch (NumberFormatException e) {
            zhekou = 0;
        }
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_BEAN, mEditCourseBean);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (courseData == null) {
            // Rebuilt by the system: the bean, already normalised, comes back from the arguments.
            courseData = ((EditMoreCourseBean) getArguments().getSerializable(EXTRA_BEAN)).data;
            mCourse.syllabu = courseData.syllabus;
            mPhotos = courseData.pics;
            mCourse.fn_android = courseData.fn_android;
            mCourse.dagang = courseData.intro;
            mCourse.detail = courseData.info;
            try {
                zhekou = Integer.parseInt(courseData.discount_rate);
            } catch (NumberFormatException e) {
                zhekou = 0;
            }
        }
        // Inflation and the first fill of the form happen once per instance. Later calls only hand
        // back the cached view, whose widgets still hold what the user typed.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_update_course_of_class, container, false);
            initTitleBar();
            initView();
            showData();
        } else {
            // The cached view can still be attached to its previous container. Android refuses to
            // add a view that already has a parent, so it is detached before being returned.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null)
                vg.removeView(view);
        }
        return view;
    }

    /**
     * Looks up every widget and wires its listeners. It must run after inflation and before
     * showData, because showData writes into the fields set here.
     */
    private void initView() {
        et_course_name = (EditText) view.findViewById(R.id.course_name);
        vg_course_category = (RelativeLayout) view.findViewById(R.id.course_category);
        tv_coursetype = (TextView) view.findViewById(R.id.tx_coursetype);
        tv_coursecategory = (TextView) view.findViewById(R.id.tx_coursecategory);
        vg_course_category.setOnClickListener(this);
        cb_tea = (RadioButton) view.findViewById(R.id.cb_tea);
        cb_yixue = (RadioButton) view.findViewById(R.id.cb_yixue);
        // Each radio button's own tag, turned into a string, becomes the teach_way code. Only the
        // button that becomes checked writes it, so the last checked one wins.
        cb_tea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    course_method_str = "" + buttonView.getTag();
            }
        });
        cb_yixue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    course_method_str = "" + buttonView.getTag();
            }
        });

        tv_begin_time = (TextView) view.findViewById(R.id.tx_start_time);
        tv_youhui = (TextView) view.findViewById(R.id.tx_youhui);
        vg_course_method = (RelativeLayout) view.findViewById(R.id.course_method);
        vg_people = (RelativeLayout) view.findViewById(R.id.people);
        vg_begin_time = (RelativeLayout) view.findViewById(R.id.start_time);
        youhui = (RelativeLayout) view.findViewById(R.id.youhui);
        et_student_min_number = (EditText) view.findViewById(R.id.low_number);
        et_student_max_number = (EditText) view.findViewById(R.id.hi_number);
        et_course_number = (EditText) view.findViewById(R.id.course_length);
        // Placeholder only: showData replaces it with period_num right after initView returns.
        et_course_number.setText("0");
        et_per_length = (EditText) view.findViewById(R.id.per_length);
        oldPriceEditText = (EditText) view.findViewById(R.id.totalprice);
        // Recomputes the discounted price as the old price is typed. For example, with zhekou 85,
        // "200" gives 200 / 100 × 85 = "170", and "150" gives "127.5", since "###.##" keeps at
        // most two decimals and drops trailing zeros. With zhekou 0 the typed text is copied
        // unchanged. Text that is not a number counts as price 0.
        oldPriceEditText.addTextChangedListener(new AbstractTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                float price = 0;
                try {
                    price = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                }
                if (zhekou == 0) {
                    zhekoujiaTextView.setText(s.toString());
                } else {
                    DecimalFormat df1 = new DecimalFormat("###.##");
                    zhekoujiaTextView.setText(df1.format(price / 100.0 * zhekou) + "");
                }
            }
        });

        et_age_min = (EditText) view.findViewById(R.id.age_min);
        et_age_max = (EditText) view.findViewById(R.id.age_max);

        vg_course_method.setOnClickListener(this);
        vg_people.setOnClickListener(this);
        vg_begin_time.setOnClickListener(this);
        youhui.setOnClickListener(this);

        vg_add_dagang = (RelativeLayout) view.findViewById(R.id.add_dagang);
        vg_add_xiangxi = (RelativeLayout) view.findViewById(R.id.add_xiangxi);

        tv_add_photo = (TextView) view.findViewById(R.id.tv_add_photo);
        tv_xiangxi = (TextView) view.findViewById(R.id.tv_xiangxi);
        tv_dagang = (TextView) view.findViewById(R.id.tv_dagang);

        tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save_fabu = (TextView) view.findViewById(R.id.tv_save_fabu);

        // The publish button appears only when the "FUZERENZHENG" preference flag is true. When
        // the flag is unset it defaults to false.
        if (!(Boolean) SPUtils.get(YXApplication.getAppContext(), "FUZERENZHENG", false)) {
            tv_save_fabu.setVisibility(View.GONE);
        }

        // A course whose save_type is "2" gets the plain save button relabelled "取消发布". That
        // button still submits save type "1".
        if ("2".equals(courseData.save_type)) {
            tv_save.setText("取消发布");
        }


        tv_save.setOnClickListener(this);
        tv_save_fabu.setOnClickListener(this);


        vg_add_dagang.setOnClickListener(this);
        vg_add_xiangxi.setOnClickListener(this);
        tv_add_photo.setOnClickListener(this);

        zhekouTextView = ((TextView) view.findViewById(R.id.tv_add_course_zhekou));
        zhekoujiaTextView = ((TextView) view.findViewById(R.id.tv_add_course_zhekoujia));

        view.findViewById(R.id.vg_add_course_zhekou).setOnClickListener(this);
    }

    /**
     * Copies the outline, intro and details that the editors may have changed through mCourse into
     * courseData, then refills the form. On the first display this runs right after onCreateView,
     * so showData runs twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        courseData.syllabus = mCourse.syllabu;
        courseData.intro = mCourse.dagang;
        courseData.info = mCourse.detail;
        showData();
    }

    /**
     * What was typed is kept in courseData while a sub-screen is shown, so that showData puts it
     * back on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        courseData.course_name = et_course_name.getText().toString();
        courseData.age_min = et_age_min.getText().toString();
        courseData.age_max = et_age_max.getText().toString();
        courseData.student_min = et_student_min_number.getText().toString();
        courseData.student_max = et_student_max_number.getText().toString();
        courseData.begin_time = tv_begin_time.getText().toString();
        courseData.period_num = et_course_number.getText().toString();
        courseData.period_length = et_per_length.getText().toString();
        courseData.old_price = oldPriceEditText.getText().toString();
        courseData.price = zhekoujiaTextView.getText().toString();
        courseData.teach_way = course_method_str;
    }

    /**
     * Refills every widget from courseData. Setting the old price fires the price watcher, so the
     * stored price is set after it and overrides the computed value. Any teach_way other than "1",
     * null included, checks cb_yixue. Checking a button fires its listener, which updates
     * course_method_str. The photo label reads "添加照片" with no photos, otherwise the count, e.g.
     * "3张".
     */
    private void showData() {
        et_course_name.setText(courseData.course_name);
        tv_coursetype.setText(courseData.course_type_str);
        showCategory();
        et_age_min.setText(courseData.age_min);
        et_age_max.setText(courseData.age_max);
        et_student_min_number.setText(courseData.student_min);
        et_student_max_number.setText(courseData.student_max);
        et_course_number.setText(courseData.period_num);
        et_per_length.setText(courseData.period_length);
        oldPriceEditText.setText(courseData.old_price);

        zhekoujiaTextView.setText(courseData.price);
        tv_begin_time.setText(courseData.begin_time);

        if ("1".equals(courseData.teach_way)) {
            cb_tea.setChecked(true);
        } else {
            cb_yixue.setChecked(true);
        }

        tv_dagang.setText(courseData.intro);
        tv_xiangxi.setText(courseData.info);

        if (mPhotos == null || mPhotos.size() == 0) {
            tv_add_photo.setText("添加照片");
        } else {
            tv_add_photo.setText(mPhotos.size() + "张");
        }

        setZheKou(zhekou);
    }

    /**
     * Shows the rate in tenths using integer division and remainder, e.g. 85 → 85 / 10 = 8 and 85
     * % 10 = 5 → "8.5折", or 5 → "0.5折". 0, 100 and anything outside 1 to 99 show "无折扣".
     */
    private void setZheKou(int zhekou) {
        if (zhekou >= 1 && zhekou <= 99) {
            zhekouTextView.setText(zhekou / 10 + "." + zhekou % 10 + "折");
        } else {
            zhekouTextView.setText("无折扣");
        }
    }

    /**
     * Opens the discount picker seeded from courseData.discount_rate, with 0 when that is not a
     * number. onSave keeps that string and the zhekou field equal.
     */
    private void onClickZheKou() {
        int zekou = 0;
        try {
            zekou = Integer.parseInt(courseData.discount_rate);
        } catch (NumberFormatException e1) {
        }

        ZhekouFloatFragment fragment = ZhekouFloatFragment.newInstance(zekou, new ZhekouFloatFragment.OnSaveListener() {
            @Override
            public void onSave(final int zhekou) {
                // For a rate of 1 to 99 the price is recomputed from the current old-price text,
                // e.g. 200 at 80 gives "160". Any other rate uses courseData.old_price, which is
                // the value last copied from the form by onPause or inflateModelData.
                UpdateCourseOfClassFragment.this.zhekou = zhekou;
                courseData.discount_rate = String.valueOf(zhekou);
                DecimalFormat df1 = new DecimalFormat("###.##");
                float price = 0;
                try {
                    price = Float.parseFloat(oldPriceEditText.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (zhekou > 0 && zhekou < 100) {
                    courseData.price = df1.format(price / 100.0 * zhekou);
                } else {
                    courseData.price = courseData.old_price;
                }
                setZheKou(zhekou);
                zhekoujiaTextView.setText(courseData.price);
            }
        });
        // The picker is added on top of this screen rather than replacing it, so this fragment
        // keeps its view and its pause/resume callbacks do not run.
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(TAG)
                .commit();
    }

    private void showCategory() {
        // The label is built from the nested category groups by SubjectUtils.
        tv_coursecategory.setText(SubjectUtils.getString(courseData.fn_android));
    }

    @Override
    public void initTitleBar() {
        view.findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.action_title)).setText("修改课程信息");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Dismisses the soft keyboard on every click. When NetWorkHelper.breakViewClick returns true,
     * the click is dropped. Save submits type "1" and publish submits type "2".
     */
    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.course_category:
                addCourseCategory();
                break;
            case R.id.start_time:
                setCourseTime();
                break;
            case R.id.vg_add_course_zhekou:
                onClickZheKou();
                break;
            case R.id.youhui:
                setYouhui();
                break;
            case R.id.tv_add_photo:
                onClickAddPhoto();
                break;
            case R.id.add_dagang:
                addDagang();
                break;
            case R.id.add_xiangxi:
                addXiangxi();
                break;
            case R.id.tv_save:
                submit("1");
                break;
            case R.id.tv_save_fabu:
                submit("2");
                break;
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * The category picker replaces this screen, so onPause stores the typed fields first. The
     * chosen list is assigned to courseData.fn_android, which showCategory and buildRequest read.
     * mCourse.fn_android keeps the list it was given at construction.
     */
    private void addCourseCategory() {
        SubjectOption option = new SubjectOption.Builder()
                .setTitle("课程分类")
                .setType(2)
                .build();
        SubjectFragment fragment = SubjectFragment.newInstance(option, courseData.fn_android);
        fragment.setOnSaveListener(new SubjectFragment.OnSaveListener() {
            @Override
            public void onSave(List<Subject> subjects) {
                courseData.fn_android = subjects;
            }
        });
        getFragmentManager().beginTransaction()
                .addToBackStack(TAG)
                .replace(android.R.id.content, fragment, SubjectOption.TAG)
                .commit();
    }

    /**
     * Seeds the date-time wheels from the current label parsed as "yyyy-MM-dd HH:mm". An empty
     * label or one in another format throws ParseException, and the wheels then start at the
     * current time. The month is passed as Calendar's zero-based value.
     */
    private void setCourseTime() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(getActivity());
        final WheelMain wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();


        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        try {
            String time = tv_begin_time.getText().toString().trim();
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        new AlertDialog.Builder(getActivity())
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button writes the wheel's time into the label. Cancel
                        // leaves the label as it was.
                        tv_begin_time.setText(wheelMain.getTime());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Single-choice dialog over youhuis with the current index preselected. A pick updates the
     * label and selectedYouhui and closes the dialog.
     */
    private void setYouhui() {
        final AlertDialog ad3 = new AlertDialog.Builder(getActivity()).setTitle("选择优惠套餐").setSingleChoiceItems(youhuis, selectedYouhui, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tv_youhui.setText(youhuis[which]);
                selectedYouhui = which;
                dialog.dismiss();
            }
        }).create();
        areaListView = ad3.getListView();
        ad3.show();
    }

    /**
     * Opens the detail editor with mCourse and the label's current text. The callback treats null
     * and "" alike: it shows "点击添加" and stores "" in courseData.info. Otherwise it shows and
     * stores the text.
     */
    private void addXiangxi() {

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        new AddCourseDetailFragment(mCourse, tv_xiangxi.getText().toString(), new AddCourseDetailFragment.DetailRefreshData() {

                            @Override
                            public void refreshData(String detail) {
                                if ("".equals(detail) || detail == null) {
                                    tv_xiangxi.setText("点击添加");
                                    courseData.info = "";
                                } else {
                                    tv_xiangxi.setText(detail);
                                    courseData.info = detail;
                                }
                            }
                        }))
                .addToBackStack("AddCourseThreeFragment")
                .commit();
    }

    /**
     * The outline editor needs the number of lessons, so an empty count field blocks it with a
     * hint. Otherwise the count is parsed and passed along with mCourse and the current intro.
     */
    private void addDagang() {
        String kechengshu = et_course_number.getText().toString().trim();
        if (TextUtils.isEmpty(kechengshu)) {
            T.showShort(YXApplication.getAppContext(), "请先填写课程数量");
        } else {
            int number = Integer.parseInt(et_course_number.getText().toString().trim());
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                            AddCourseDaGangMoreFragment.newInstance(mCourse, courseData.intro, number, true))
                    .addToBackStack("AddCourseThreeFragment")
                    .commit();
        }
    }

    /**
     * Opens the photo gallery over this screen, bound to mPhotos through onGetData.
     */
    private void onClickAddPhoto() {
        GalleryFragment.OnPhotoChangeListener changeListener = new GalleryFragment.OnPhotoChangeListener() {
            @Override
            public void onSubmit(List<Photo> photos) {
                mPhotos = photos;
            }

            @Override
            public void onPhotoDelete(ImageViewPagerAdapter adapter, int pos, List<Photo> photos, Photo photo) {
                // Photos that came from the server have a real id and are queued for deletion on
                // the next save. New local photos have id "0" and are only removed from the
                // adapter.
                if (!"0".equals(photo.id)) {
                    deletedPhotosId.add(photo.id);
                }
                adapter.remove(photo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotoAdd(GalleryAdapter adapter, List<String> selectedPhoto) {
                // Each selected path becomes a Photo with id "0". A path already in mPhotos is
                // skipped, so picking the same file twice adds it once.
                if (selectedPhoto != null) {
                    for (String path : selectedPhoto) {
                        Photo photo = new Photo();
                        photo.id = "0";
                        photo.path = path;
                        // 重复去重
                        boolean isSame = false;
                        for (Photo item : mPhotos) {
                            if (photo.path.equals(item.path)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (isSame) continue;
                        mPhotos.add(photo);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onGetData(GalleryAdapter adapter) {
                adapter.setDateSet(mPhotos);
            }
        };
        GalleryFragment fragment = new GalleryFragment("课程照片", 9, true, changeListener);
        getFragmentManager().beginTransaction()
                .addToBackStack(TAG)
                .replace(android.R.id.content, fragment, GalleryFragment.TAG)
                .commit();
    }

    /**
     * Both buttons are disabled while a save is checked and sent. If validation fails they are
     * re-enabled at once. Otherwise afterAll re-enables them when the call ends, whether it
     * succeeded or failed.
     */
    private void submit(String saveType) {
        tv_save.setClickable(false);
        tv_save_fabu.setClickable(false);

        boolean valid = inflateModelData(saveType);
        if (!valid) {
            inProgress = false;
            tv_save.setClickable(true);
            tv_save_fabu.setClickable(true);
            return;
        }

        Toast.makeText(YXApplication.getAppContext(), "保存中...", Toast.LENGTH_SHORT).show();
        Request request = buildRequest(saveType);
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new JSONObjectCallBack() {
            @Override
            public void onSuccess(Headers headers, JSONObject jsonObject) {
                // A missing code is read as 0, the success value. Any other code shows the
                // server's msg, or "更新失败" when there is none.
                int code = jsonObject.optInt("code", 0);
                if (code == 0) {
                    Toast.makeText(YXApplication.getAppContext(), "更新成功", Toast.LENGTH_SHORT).show();
                    // 刷新列表
                    EventBus.getDefault().post(RefreshEvent.newInstance(CourseManagerFragment.class));
                    // Closes this screen only after a successful update. On failure the form stays
                    // open with the user's input.
                    getFragmentManager().popBackStack();
                } else {
                    Toast.makeText(YXApplication.getAppContext(), jsonObject.optString("msg", "更新失败"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int i, Request request, Exception e) {
                Toast.makeText(YXApplication.getAppContext(), "更新失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void afterAll(boolean successful) {
                super.afterAll(successful);
                tv_save.setClickable(true);
                tv_save_fabu.setClickable(true);
            }
        });
    }

    /**
     * Copies the form into courseData before any check, so the values are kept even when
     * validation fails. It returns true only if every rule passes. discount becomes "1" while the
     * first offer is selected, otherwise "".
     */
    private boolean inflateModelData(String saveType) {
        courseData.course_name = et_course_name.getText().toString();
        courseData.age_min = et_age_min.getText().toString();
        courseData.age_max = et_age_max.getText().toString();
        courseData.student_min = et_student_min_number.getText().toString();
        courseData.student_max = et_student_max_number.getText().toString();
        courseData.begin_time = tv_begin_time.getText().toString();
        courseData.period_num = et_course_number.getText().toString();
        courseData.period_length = et_per_length.getText().toString();
        courseData.old_price = oldPriceEditText.getText().toString();
        courseData.price = zhekoujiaTextView.getText().toString();
        courseData.teach_way = course_method_str;
        courseData.discount = selectedYouhui == 0 ? "1" : "";

        if (TextUtils.isEmpty(courseData.age_min) || TextUtils.isEmpty(courseData.age_max)) {
            T.showShort(YXApplication.getAppContext(), "年龄填写不完整");
            return false;
        }
        int min, max;
        min = Integer.parseInt(courseData.age_min);
        max = Integer.parseInt(courseData.age_max);
        // Ages must both be present, non-negative and in order, e.g. 3 to 6 passes while 6 to 3 is
        // rejected. The same rule is applied to student counts below.
        if (min < 0 || max < 0 || min > max) {
            T.showShort(YXApplication.getAppContext(), "年龄填写不正确");
            return false;
        }
        if (TextUtils.isEmpty(courseData.student_min) || TextUtils.isEmpty(courseData.student_max)) {
            T.showShort(YXApplication.getAppContext(), "人数填写不完整");
            return false;
        }
        min = Integer.parseInt(courseData.student_min);
        max = Integer.parseInt(courseData.student_max);
        if (min < 0 || max < 0 || min > max) {
            T.showShort(YXApplication.getAppContext(), "人数填写不正确");
            return false;
        }
        // Publishing (type "2") also needs the name, start time, lesson count and length, price,
        // intro and details. Plain saves skip these checks.
        if ("2".equals(saveType)) {
            if (TextUtils.isEmpty(courseData.age_max) ||
                    TextUtils.isEmpty(courseData.course_name) ||
                    TextUtils.isEmpty(courseData.begin_time) ||
                    TextUtils.isEmpty(courseData.period_num) ||
                    TextUtils.isEmpty(courseData.period_length) ||
                    TextUtils.isEmpty(courseData.price) ||
                    TextUtils.isEmpty(courseData.intro) ||
                    TextUtils.isEmpty(courseData.info)) {
                T.showShort(YXApplication.getAppContext(), "信息填写不完整");
                return false;
            }
            // The outline must have exactly one entry per lesson, e.g. a period_num of "10" needs
            // 10 syllabus entries. A null outline fails too.
            int courseNumber = Integer.parseInt(courseData.period_num);
            if (courseData.syllabus == null || courseData.syllabus.size() != courseNumber) {
                T.showShort(YXApplication.getAppContext(), "课程大纲填写不完整");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the form-encoded POST for the update. It sends the token and user id, every course
     * field from courseData, the outline and photos as JSON, and the ids of deleted photos.
     */
    private Request buildRequest(String saveType) {
        Request.Builder builder = new Request.Builder();
        FormEncodingBuilder bodybuilder = new FormEncodingBuilder();
        Gson gson = new Gson();
        bodybuilder.add("token", CompressUrl.getToken());
        bodybuilder.add("id", SPUtils.getUid(YXApplication.getAppContext()));
        bodybuilder.add("course_id", courseData.course_id);
        bodybuilder.add("course_name", courseData.course_name);
        bodybuilder.add("course_type", "1");

        // Collects the ids of every subject inside every category group, skipping groups with null
        // data. Each id is prefixed with a comma and the first comma is removed, e.g. 3, 5, 8 →
        // ",3,5,8" → "3,5,8". When fn_android is null the field is not sent at all.
        if (courseData.fn_android != null) {
            StringBuilder cateIds = new StringBuilder();
            for (Subject subjectGroup : courseData.fn_android) {
                if (subjectGroup.data != null) {
                    for (Subject subject : subjectGroup.data) {
                        cateIds.append(",");
                        cateIds.append(subject.id);
                    }
                }
            }
            if (cateIds.length() > 0) {
                cateIds.deleteCharAt(0);
            }
            bodybuilder.add("cate_ids", cateIds.toString());
        }

        bodybuilder.add("discount", courseData.discount);
        // Sends course_method_str directly; inflateModelData has just copied the same value into
        // courseData.teach_way.
        bodybuilder.add("teach_way", course_method_str);
        bodybuilder.add("age_min", courseData.age_min);
        bodybuilder.add("age_max", courseData.age_max);
        bodybuilder.add("student_min", courseData.student_min);
        bodybuilder.add("student_max", courseData.student_max);
        bodybuilder.add("begin_time", courseData.begin_time);
        bodybuilder.add("period_num", courseData.period_num);
        bodybuilder.add("period_length", courseData.period_length);
        bodybuilder.add("price", courseData.price);
        bodybuilder.add("intro", courseData.intro == null ? "" : courseData.intro);
        bodybuilder.add("info", courseData.info == null ? "" : courseData.info);


        // The outline is serialised as JSON; a null outline becomes the JSON text "null".
        bodybuilder.add("syllabus", gson.toJson(courseData.syllabus));
        List<String> pics = new ArrayList<>();
        // Only local photos are uploaded: those with a non-empty path that does not start with
        // "http" and is at least 7 characters long. Remote photos are not resent and stay on the
        // server unless listed in del_img_ids.
        for (Photo photo : mPhotos) {
            if (!TextUtils.isEmpty(photo.path) && !photo.path.startsWith("http")) {
                try {
                    if (photo.path.length() >= 7) {
                        String path = photo.path;
                        // Each local image is loaded through Bimp.revitionImageSize, compressed to
                        // JPEG at quality 100 and Base64-encoded. The DEFAULT flag inserts line
                        // breaks into the encoded text. The bitmap is recycled once its bytes are
                        // in the buffer. A photo that throws IOException is left out and the rest
                        // still go.
                        Bitmap bitmap = Bimp.revitionImageSize(path);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        bitmap.recycle();
                        byte[] bs = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                        pics.add(new String(bs));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        bodybuilder.add("pics", gson.toJson(pics));
        bodybuilder.add("del_img_ids", gson.toJson(deletedPhotosId));
        bodybuilder.add("save_type", saveType);
        // discount_rate and old_price are sent as held in courseData, which the discount picker
        // and inflateModelData keep current.
        bodybuilder.add("discount_rate", courseData.discount_rate);
        bodybuilder.add("old_price", courseData.old_price);
        // api_version is sent as a fixed "1" on every save.
        bodybuilder.add("api_version", "1");

        builder.post(bodybuilder.build());
        // The target URL and the token above both come from CompressUrl.
        builder.url(CompressUrl.getLessonUpDate());
        return builder.build();
    }

}
