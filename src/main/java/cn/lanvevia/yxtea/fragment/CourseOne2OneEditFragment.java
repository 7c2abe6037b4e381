/*
 * Edits an existing one-to-one course. It takes the course bean and keeps it in the fragment
 * arguments so a recreated fragment can rebuild itself, fills the form from the bean's data, and
 * posts the edited form through the shared Volley queue. Sub-screens for category, discount rate,
 * per-lesson offers, outline, details and photos open over this form and report back through
 * listeners that write into the shared courseData object. onResume then redraws the summary labels
 * from that object. The zhekou field holds the discount as a percentage, with 0 meaning none, and
 * it drives both the discount label and the discounted price shown beside the unit price.
 */
package cn.lanvevia.yxtea.fragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.GalleryAdapter;
import cn.lanvevia.yxtea.adapter.ImageViewPagerAdapter;
import cn.lanvevia.yxtea.bean.CourseBaseBean;
import cn.lanvevia.yxtea.bean.Dagang;
import cn.lanvevia.yxtea.bean.EditOne2OneCourseBean;
import cn.lanvevia.yxtea.bean.Photo;
import cn.lanvevia.yxtea.bean.Subject;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.upload.Bimp;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.SubjectOption;
import cn.lanvevia.yxtea.util.SubjectUtils;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑1对1课程的配置界面
 */
public class CourseOne2OneEditFragment extends YXBaseFragment implements View.OnClickListener {
    /**
     * Used as the back-stack name when the discount picker is added over this form.
     */
    public static final String TAG = CourseOne2OneEditFragment.class.getSimpleName();
    /**
     * Key for the bean in the arguments bundle; onCreateView reads it back when the fragment was
     * built through the no-argument constructor.
     */
    public static final String EXTRA_BEAN = "EXTRA_BEAN";
    /**
     * Inflated once and kept, so coming back from the back stack reuses the same widgets along
     * with any text already entered.
     */
    View view;
    private TextView tv_add_photo, tx_coursecategory, tx_coursetype, tx_youhui, tv_xiangxi, tv_clickadd;
    private LinearLayout course_method;
    private EditText course_name, age_min, age_max, course_length, per_length, oldPrice;
    private TextView tv_save,tv_save_fabu;
    private RelativeLayout rl_addphoto, add_xiangxi, add_dagang, course_type, course_category, youhui;
    private TextView tx_course_method;
    /**
     * Checked at the start of submit and cleared by the response handlers.
     */
    private boolean inProgress;
    //标识授课方式
    private String teach_way_str = "4";
    private RadioButton rb_xieshang, rb_tea, rb_stu, rb_yixue;

    /**
     * Photos shown and edited in the gallery and scanned by submit; entries with id "0" were
     * picked on this screen, the rest came with the course data.
     */
    private List<Photo> mPhotos = new ArrayList<>();

    /**
     * Ids of server photos removed in the gallery; submit sends them as the JSON array
     * del_img_ids.
     */
    private List<String> deletedPhotosId = new ArrayList<>();

    /**
     * Passed to every child editor, so the changes they make land in the same object this form
     * submits.
     */
    private EditOne2OneCourseBean mEditCourseBean;

    /**
     * Same object as mEditCourseBean.data; child-screen listeners write into it and submit reads
     * from it.
     */
    private CourseBaseBean.CourseData<List<CourseBaseBean.YouHuiEntity>, List<EditOne2OneCourseBean.Syllabu>> courseData;

    /**
     * Used on recreation; the bean and derived fields stay unset until onCreateView restores them
     * from the arguments.
     */
    public CourseOne2OneEditFragment() {

    }

    /**
     * 构造方法配置实体
     * @param mEditCourseBean 实体
     */
    public CourseOne2OneEditFragment(EditOne2OneCourseBean mEditCourseBean) {
        this.mEditCourseBean = mEditCourseBean;
        this.courseData = mEditCourseBean.data;
        try { //配置数据
            // discount_rate is a percentage string; if it does not parse as an integer, zhekou
            // keeps its default 0, which is shown as no discount.
            this.zhekou = Integer.parseInt(this.courseData.discount_rate);
        }catch (NumberFormatException e){

        }
        // mPhotos points at the same list as courseData.pics.
        this.mPhotos = this.courseData.pics;
        // Storing the bean in the arguments is what lets a fragment rebuilt through the
        // no-argument constructor restore it in onCreateView.
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_BEAN, mEditCourseBean);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mEditCourseBean == null) { //系统重建时从参数取回实体
            mEditCourseBean = (EditOne2OneCourseBean) getArguments().getSerializable(EXTRA_BEAN);
            // Repeats the constructor's setup, so both paths leave courseData, zhekou and mPhotos
            // set the same way.
            this.courseData = mEditCourseBean.data;
            try {
                this.zhekou = Integer.parseInt(this.courseData.discount_rate);
            }catch (NumberFormatException e){
            }
            this.mPhotos = this.courseData.pics;
        }
        // The first call inflates and binds; later calls return the kept view after detaching it
        // from its previous parent, because Android will not add a view that already has a parent.
        if (view == null) {
            view = inflater.inflate(R.layout.course_edit_one, container, false);
            initView();
        } else {
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        initTitleBar();
        course_name = (EditText) view.findViewById(R.id.course_name);
        age_min = (EditText) view.findViewById(R.id.age_min);
        age_max = (EditText) view.findViewById(R.id.age_max);
        course_length = (EditText) view.findViewById(R.id.course_length);
        per_length = (EditText) view.findViewById(R.id.per_length);
        oldPrice = (EditText)view.findViewById(R.id.totalprice);
        // Keeps the discounted-price label in step with the unit price as it is typed: with zhekou
        // 85 and a unit price of 200, the label shows 170.
        oldPrice.addTextChangedListener(new AbstractTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                float price = 0;
                try {
                        // Decimal unit prices parse too. Text that does not parse leaves price at 0
                        // for the discounted display.
                        price = Float.parseFloat(s.toString());
                    }catch (NumberFormatException e){
                }if(zhekou == 0){ //没有折扣
                    // With no discount, the label copies the typed text as it is, even when that
                    // text does not parse as a number.
                    zhekoujiaTextView.setText(s.toString());
                }else {
                    // "###.##" keeps at most two decimals and drops trailing zeros, so 170.0
                    // prints as 170.
                    DecimalFormat df1 = new DecimalFormat("###.##");
                    zhekoujiaTextView.setText(df1.format(price / 100.0 * zhekou));
                }
            }
        });
        tx_coursetype = (TextView) view.findViewById(R.id.tx_coursetype);
        tx_coursecategory = (TextView) view.findViewById(R.id.tx_coursecategory);
        tx_youhui = (TextView) view.findViewById(R.id.tx_youhui);
        tv_add_photo = (TextView) view.findViewById(R.id.tv_add_photo);
        tv_clickadd = (TextView) view.findViewById(R.id.tv_clickadd);
        tv_xiangxi = (TextView) view.findViewById(R.id.tv_xiangxi);
        //两种提交，1表示保存成草稿，2表示提交并发布
        tv_save = (TextView) view.findViewById(R.id.tv_save_edit);
        tv_save_fabu = (TextView) view.findViewById(R.id.tv_save_fabu_edit);
        // Stored flag read with default false; the publish button stays visible only when the flag
        // is true.
        Boolean isVerified = (Boolean) SPUtils.get(YXApplication.getAppContext(),"FUZERENZHENG",false);
        if(!isVerified){
            tv_save_fabu.setVisibility(View.GONE);
        }
        // For a course stored with save_type "2", the draft button reads 取消发布; pressing it still
        // submits save_type "1".
        if("2".equals(courseData.save_type))
            tv_save.setText("取消发布");
        course_type = (RelativeLayout) view.findViewById(R.id.course_type);
        course_category = (RelativeLayout) view.findViewById(R.id.course_category);
        course_method = (LinearLayout) view.findViewById(R.id.course_method);
        youhui = (RelativeLayout) view.findViewById(R.id.youhui);
        rl_addphoto = (RelativeLayout) view.findViewById(R.id.rl_addphoto);
        add_dagang = (RelativeLayout) view.findViewById(R.id.add_dagang);
        add_xiangxi = (RelativeLayout) view.findViewById(R.id.add_xiangxi);
        rb_xieshang = (RadioButton) view.findViewById(R.id.rb_xieshang);
        rb_tea = (RadioButton) view.findViewById(R.id.rb_tea);
        rb_stu = (RadioButton) view.findViewById(R.id.rb_stu);
        rb_yixue = (RadioButton) view.findViewById(R.id.rb_yixue);

        // All four teaching-way buttons share one rule: the tag of the button being checked,
        // turned into a string, becomes teach_way_str, and unchecking events are ignored.
        rb_xieshang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    teach_way_str = buttonView.getTag() + "";
            }
        });

        rb_tea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    teach_way_str = buttonView.getTag() + "";
            }
        });

        rb_stu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    teach_way_str = buttonView.getTag() + "";
            }
        });

        rb_yixue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    teach_way_str = buttonView.getTag() + "";
            }
        });
        course_category.setOnClickListener(this);
        course_method.setOnClickListener(this);
        youhui.setOnClickListener(this);
        rl_addphoto.setOnClickListener(this);
        add_dagang.setOnClickListener(this);
        add_xiangxi.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_save_fabu.setOnClickListener(this);
        // Looked up after the price watcher was attached; the watcher writes to zhekoujiaTextView
        // only when the price text changes, and initData2Viwe below is the first thing that
        // changes it.
        zhekouTextView = (TextView) view.findViewById(R.id.tv_add_course_zhekou);
        zhekoujiaTextView = (TextView) view.findViewById(R.id.tv_add_course_zhekoujia);
        view.findViewById(R.id.vg_add_course_zhekou).setOnClickListener(this);
        // Must run after every view above has been found, since it writes into all of them.
        initData2Viwe();
    }

    private void initData2Viwe() {
        course_name.setText(courseData.course_name);
        tx_coursetype.setText(courseData.course_type_str);
        tx_coursecategory.setText(courseData.cate_name);
        age_min.setText(courseData.age_min);
        age_max.setText(courseData.age_max);
        course_length.setText(courseData.period_num);
        per_length.setText(courseData.period_length);
        // Setting the unit price fires the watcher, which writes a computed discounted price into
        // the label.
        oldPrice.setText(courseData.old_price);
        tx_youhui.setText(courseData.is_discount);
        // Overwrites the value the watcher just computed, so the price stored with the course is
        // what shows first.
        zhekoujiaTextView.setText(courseData.price);
        tv_clickadd.setText(courseData.intro);
        tv_xiangxi.setText(courseData.info);
        // Maps the stored teach_way code to a radio button; checking it fires that button's
        // listener, which sets teach_way_str from its tag. For any other code no button is checked
        // here and teach_way_str keeps its current value.
        if ("3".equals(courseData.teach_way))
            rb_xieshang.setChecked(true);
        else if ("4".equals(courseData.teach_way))
            rb_tea.setChecked(true);
        else if ("5".equals(courseData.teach_way))
            rb_stu.setChecked(true);
        else if ("6".equals(courseData.teach_way))
            rb_yixue.setChecked(true);
        setZheKou(zhekou);
    }

    /**
     * Turns a percentage into a label in tenths: 85 gives "8.5折" and 90 gives "9.0折", while 0,
     * negatives and 100 or more show 无折扣.
     */
    private void setZheKou(int zhekou) {
        if (zhekou < 1 || zhekou > 99) {
            zhekouTextView.setText("无折扣");
        } else {
            zhekouTextView.setText((zhekou / 10) + "." + (zhekou % 10) + "折");
        }
    }

    /**
     * Opens the discount picker preset with the rate stored in courseData rather than the zhekou
     * field; if that string does not parse, the picker starts from 0.
     */
    private void onClickZheKou() {
        int zhekou = 0;
        try {
            zhekou = Integer.parseInt(this.courseData.discount_rate);
        }catch (NumberFormatException e1){
        }
        ZhekouFloatFragment fragment = ZhekouFloatFragment.newInstance(zhekou, new ZhekouFloatFragment.OnSaveListener() {
            @Override
            public void onSave(int zhekou) {
                // Updates the zhekou field, which submit sends as discount_rate, and the bean's
                // discount_rate string together so the two stay equal.
                CourseOne2OneEditFragment.this.zhekou = zhekou;
                courseData.discount_rate = String.valueOf(zhekou);
                DecimalFormat df1 = new DecimalFormat("###.##");
                float price = 0;
                try {
                    price = Float.parseFloat(oldPrice.getText().toString());
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A rate from 1 to 99 rescales the typed unit price, so 200 at 85 gives "170". Any
                // other rate restores the stored old_price, not the current text of the price box.
                if (zhekou > 0 && zhekou < 100) {
                    courseData.price = df1.format((price / 100.0 * zhekou));
                } else {
                    courseData.price = courseData.old_price;
                }
                setZheKou(zhekou);
                zhekoujiaTextView.setText(courseData.price);
            }
        });
        // Added on top instead of replacing, so this form stays in place beneath the picker, and
        // the back-stack entry lets back remove the picker.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(TAG).commit();
    }

    //折扣框
    private TextView zhekouTextView, zhekoujiaTextView;
    private int zhekou;

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every click, before the early return below.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // Returns without acting when NetWorkHelper.breakViewClick reports true for this view.
        if (NetWorkHelper.breakViewClick(v)) return;
        switch (v.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.youhui:
                // Lesson count and unit price must both be filled. They are copied into the bean
                // before the offer screen opens, so that screen, which gets the same bean, sees
                // the current values; the bean's price receives the unit-price text here.
                if ((!TextUtils.isEmpty(course_length.getText().toString().trim())) &&
                        (!TextUtils.isEmpty(oldPrice.getText().toString().trim()))) {
                    this.courseData.period_num = course_length.getText().toString().trim();
                    this.courseData.price = oldPrice.getText().toString().trim();

                    getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                            new EditCourseFovFragment(mEditCourseBean)).addToBackStack("AddCourseTwoOneFragment").commit();
                } else {
                    T.showShort(getActivity(), "请先填写课时数及单价");
                }
                break;
            case R.id.add_dagang:
                editDaGang();
                break;
            case R.id.rl_addphoto:
                onClickAddPhoto();
                break;
            case R.id.add_xiangxi:
                // The detail screen edits info. An empty or null result resets the label to the
                // prompt and stores an empty string instead of null.
                getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                        new AddCourseDetailFragment(mEditCourseBean,tv_xiangxi.getText().toString(),new AddCourseDetailFragment.DetailRefreshData() {
                            @Override
                            public void refreshData(String detail) {
                                if("".equals(detail) || detail == null){
                                    tv_xiangxi.setText("点击添加");
                                    CourseOne2OneEditFragment.this.courseData.info = "";
                                }else{
                                    tv_xiangxi.setText(detail);
                                    CourseOne2OneEditFragment.this.courseData.info = detail;
                                }
                            }
                        })).addToBackStack("AddCourseThreeFragment").commit();
                break;
            case R.id.course_category: {//类别
                // Category picker of type 2, preselected with the current fn_android list. Saving
                // replaces that list, and showDetail redraws the category label on resume.
                SubjectOption option = new SubjectOption.Builder()
                        .setTitle("课程分类")
                        .setType(2)
                        .build();
                SubjectFragment fragment = SubjectFragment.newInstance(option,courseData.fn_android);
                fragment.setOnSaveListener(new SubjectFragment.OnSaveListener() {
                    @Override
                    public void onSave(List<Subject> subjects) {
                        courseData.fn_android = subjects;
                    }
                });
                getFragmentManager().beginTransaction().addToBackStack("CourseOne2OneEditFragment").replace(android.R.id.content,fragment).commit();
            }
                break;
            case R.id.vg_add_course_zhekou:
                this.onClickZheKou();
                break;
            case R.id.tv_save_edit://保存为草稿
                this.submit("1");
                break;
            case R.id.tv_save_fabu_edit://发布课程
                this.submit("2");
                break;
        }
    }

    /**
     * Opens the outline editor with the current intro text and lesson count. On save, it converts
     * the editor's Dagang rows into Syllabu entries (jie to period, des to title) and stores them
     * in the bean together with the intro.
     */
    private void editDaGang() {
        // The outline needs the lesson count, so it does not open while the field is blank.
        if (TextUtils.isEmpty(course_length.getText().toString().trim())) {
            T.showShort(getActivity(), "请先填写课时数");
            return;
        }
        int editnum = Integer.parseInt(course_length.getText().toString().trim());
        AddCourseDaGangOneFragment addCourseDaGangOneFragment = AddCourseDaGangOneFragment.newInstance(mEditCourseBean, tv_clickadd.getText().toString(),editnum);
        addCourseDaGangOneFragment.setOnSaveListener(new AddCourseDaGangOneFragment.OnSaveListener() {
            @Override
            public void onSave(List<Dagang> syllabu, String info) {
                int count = syllabu.size();
                List<EditOne2OneCourseBean.Syllabu> syllabus = new ArrayList<EditOne2OneCourseBean.Syllabu>(count);
                for (int i = 0; i < count; i++) {
                    EditOne2OneCourseBean.Syllabu syllabu1 = new EditOne2OneCourseBean.Syllabu();
                    syllabu1.period = syllabu.get(i).jie;
                    syllabu1.title = syllabu.get(i).des;
                    syllabus.add(syllabu1);
                }
                // Replaces the syllabus as a whole, so lessons removed in the editor also
                // disappear from the bean.
                mEditCourseBean.data.syllabus = syllabus;
                mEditCourseBean.data.intro = info;
            }
        });
        getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content,addCourseDaGangOneFragment).addToBackStack("AddCourseThreeFragment").commit();
    }

    /**
     * Collects every field of the form and bean into one parameter map and posts it. save_type "1"
     * saves a draft and "2" publishes.
     */
    private void submit(String save_type) {
        if (inProgress) return;

        Map<String, String> map = new HashMap<String, String>();

        map.put("course_id",this.courseData.course_id);

        String course_name2 = course_name.getText().toString().trim();

        // A trimmed name shorter than two characters stops the submit with a toast, before any
        // other check.
        if (course_name2.length() < 2) {
            T.showShort(getActivity(), "课程名称不能少于2个字");
            return;
        }

        map.put("course_name", course_name2);
        map.put("course_type", "2");
        map.put("role", "2");
        map.put("token", CompressUrl.getToken());

        // Joins the ids from level2List with commas: each id is prefixed with a comma and the
        // first comma is then removed, so ids 3 and 7 give "3,7" and an empty list gives "".
        StringBuffer sb = new StringBuffer();
        List<Subject> subjects = SubjectUtils.level2List(this.courseData.fn_android);
        for(Subject sub:subjects){
            sb.append(",");
            sb.append(sub.id);
        }
        if(sb.length() > 0){
            sb.deleteCharAt(0);
        }
        map.put("cate_ids", sb.toString());

        map.put("teach_way", teach_way_str);

        // The toast appears only when all five fields are empty; if any one is filled, the others
        // are sent as they are, possibly empty.
        if (TextUtils.isEmpty(age_min.getText()) && TextUtils.isEmpty(age_max.getText())
                && TextUtils.isEmpty(course_length.getText()) && TextUtils.isEmpty(per_length.getText())
                && TextUtils.isEmpty(oldPrice.getText())) {
            T.showShort(getActivity(), "请将信息补充完整再提交.");
            return;
        }
        map.put("age_min", age_min.getText() + "");  //最小年龄
        map.put("age_max", age_max.getText() + "");     //最大年龄
        map.put("period_num", course_length.getText() + "");     //课程课时数
        map.put("period_length", per_length.getText() + "");    //课程课时时长
        map.put("old_price", oldPrice.getText() + "");    //单价
        // The price sent is the current text of the discounted label, whichever of the watcher,
        // the picker or initData2Viwe wrote it last.
        map.put("price",zhekoujiaTextView.getText().toString()); //折扣价
        map.put("discount_rate",String.valueOf(zhekou));
        map.put("api_version","1"); //标识新版本
        // Offers are sent as JSON only when isYouhui is set and the list is non-empty; otherwise
        // the empty array "[]" is sent.
        String discount = "[]";
        if (!this.courseData.isYouhui) {
            discount = "[]";
        } else if (this.courseData.discount.size() > 0){
            Gson gson = new Gson();
            discount = gson.toJson(this.courseData.discount);
        }
        map.put("discount",discount); //课次优惠数组

        // Only local images are uploaded: an empty path is skipped, and so is a path starting with
        // "http". Each remaining file is loaded through Bimp.revitionImageSize, compressed as JPEG
        // at quality 100, recycled, and Base64-encoded with Base64.DEFAULT, which inserts line
        // breaks.
        List<String> pics = new ArrayList<>();
        for (Photo photo : mPhotos) {
            if (!TextUtils.isEmpty(photo.path) && !photo.path.startsWith("http")) {
                try {
                    Bitmap bitmap = Bimp.revitionImageSize(photo.path);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    bitmap.recycle();
                    byte[] bs = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                    pics.add(new String(bs));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        Gson gson = new Gson();
        String pic = gson.toJson(pics);
        map.put("pics", pic);
        map.put("del_img_ids", gson.toJson(deletedPhotosId));

        // Each syllabus entry becomes a map with period and title keys, so Gson emits an array of
        // objects with those two fields.
        List<Map<String,String>> list = new ArrayList<>();
        for(int i =0;i<this.courseData.syllabus.size();i++){
            Map<String,String> mapp = new HashMap<>();
            mapp.put("period",this.courseData.syllabus.get(i).period);
            mapp.put("title",this.courseData.syllabus.get(i).title);
            list.add(mapp);
        }
        String syllabusjson = gson.toJson(list);
        map.put("syllabus", syllabusjson);
        // A null intro or info is sent as an empty string.
        map.put("intro", this.courseData.intro==null?"":this.courseData.intro);
        map.put("info", this.courseData.info==null?"":this.courseData.info);
        map.put("save_type",save_type); //增加课程状态

        // 日志中不输出token
        Map<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("token");
        L.i(""+logMap.toString());
        RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
        Request<JSONObject> request = new NormalPostRequest(CompressUrl.getLessonUpDate(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Code 0 means success: the guard is cleared, a toast is shown,
                    // CourseManagerFragment is asked to refresh through EventBus, and this screen
                    // is popped. Any other code shows the server's msg, or a default text when msg
                    // is absent.
                    int code = response.getInt("code");
                    if (code == 0) {
                        inProgress = false;
                        T.showShort(getActivity(), "修改成功");
                        EventBus.getDefault().post(RefreshEvent.newInstance(CourseManagerFragment.class));
                        getFragmentManager().popBackStack();
                    } else {
                        T.showShort(getActivity(), response.optString("msg","修改失败,请稍后重试"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the guard is cleared and a failure toast is shown.
                inProgress = false;
                T.showShort(getActivity(), "修改失败,请稍后重试");
            }
        }, map);
        requestQueue.add(request);
    }

    /**
     * Opens the gallery in place of this form; the listener below keeps mPhotos as the list the
     * gallery shows and edits.
     */
    private void onClickAddPhoto() {
        GalleryFragment.OnPhotoChangeListener changeListener = new GalleryFragment.OnPhotoChangeListener() {
            @Override
            public void onSubmit(List<Photo> photos) {
                // After this assignment mPhotos may be a different list from courseData.pics;
                // submit and showDetail both read mPhotos.
                mPhotos = photos;
            }

            @Override
            public void onPhotoDelete(ImageViewPagerAdapter adapter, int pos, List<Photo> photos, Photo photo) {
                // Id "0" marks a photo picked on this screen, as onPhotoAdd sets it; any other id
                // is queued for del_img_ids before the photo leaves the adapter.
                if (!"0".equals(photo.id)) {
                    deletedPhotosId.add(photo.id);
                }
                adapter.remove(photo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotoAdd(GalleryAdapter adapter, List<String> selectedPhoto) {
                if (selectedPhoto != null) {
                    for (String path : selectedPhoto) {
                        Photo photo = new Photo();
                        photo.id = "0";
                        photo.path = path;
                        boolean contains = false;
                        // A selected path already in the list is skipped, so picking the same
                        // image twice adds it only once.
                        for (Photo item : mPhotos) {
                            if (photo.path.equals(item.path)) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains)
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
        // Pushed onto the back stack, so pressing back returns to this form, where onResume
        // redraws the photo count.
        getFragmentManager().beginTransaction().addToBackStack("").replace(android.R.id.content, fragment, GalleryFragment.TAG).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs whenever the form comes back from a child screen, so the labels reflect what the
        // listeners wrote into courseData and mPhotos.
        showDetail();
    }

    private void showDetail() {
        // Null or empty text falls back to a prompt, so the label is never left blank.
        if(this.courseData.info != null && !this.courseData.info.isEmpty())
            tv_xiangxi.setText(this.courseData.info);
        else
            tv_xiangxi.setText("点击编辑");

        if(this.courseData.intro != null && !this.courseData.intro.isEmpty())
            tv_clickadd.setText(this.courseData.intro);
        else
            tv_clickadd.setText("点击添加");

        // Three photos show "3张"; an empty or null list shows "0张".
        if (mPhotos != null && mPhotos.size() != 0)
            tv_add_photo.setText(mPhotos.size() + "张");
        else
            tv_add_photo.setText("0张");

        // The category label is rebuilt from fn_android, which the category picker replaces on
        // save.
        tx_coursecategory.setText(SubjectUtils.getString(this.courseData.fn_android));
    }

    @Override
    public void initTitleBar() {
        // Looks up views inside the inflated layout, so it only works once view is set; the back
        // arrow goes through the action_back case in onClick, which pops the back stack.
        TextView action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("修改课程信息");
        ImageView iv_action_back = (ImageView) view.findViewById(R.id.action_back);
        iv_action_back.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
