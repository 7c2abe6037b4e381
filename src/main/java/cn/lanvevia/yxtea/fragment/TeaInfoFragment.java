/*
 * Shows a teacher's profile as a column of labelled rows and lets each row be edited, either in a
 * single-choice dialog here or in a separate editor screen. onCreateView inflates and wires the
 * layout once, keeps the root view for later returns, and POSTs for the profile every time it
 * runs. The reply is stored in teaInfo and drawn through mHandler. Dialog choices change their
 * label at once and send one field through updateOther, while editor screens replace the content
 * area on the back stack, so coming back starts a fresh fetch. The head image and the album photos
 * are sent as Base64 JPEG strings inside a JSON array, and video upload status arrives as
 * broadcasts that drive the progress text, cancel button and play icon until uploadVideoInfo saves
 * the result.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ikidou.okcallback.JSONObjectCallBack;
import cn.lanvevia.android.comm.base.Constants;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.android.comm.video.PlayVideoActivity;
import cn.lanvevia.android.comm.video.UpYunResp;
import cn.lanvevia.android.comm.video.UpYunUploadService;
import cn.lanvevia.android.comm.video.VideoUploadActivity;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.GalleryAdapter;
import cn.lanvevia.yxtea.adapter.ImageViewPagerAdapter;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.Photo;
import cn.lanvevia.yxtea.bean.TeainfoBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.upload.Bimp;
import cn.lanvevia.yxtea.util.L;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.muzhi.camerasdk.CamerSDKActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaInfoFragment extends YXBaseFragment implements View.OnClickListener {
    /**
     * Used as the back-stack name for the screens pushed from here, and as the log tag in
     * ImageLoadTask.
     */
    public static final String TAG = TeaInfoFragment.class.getSimpleName();
    /**
     * Request code that modifyLogo passes when it starts the image picker.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * These bound fields are set by ButterKnife.bind in onCreateView and nulled by
     * ButterKnife.unbind in onDestroyView. They have no access modifier so the binder in this
     * package can assign them. Each tv_ view shows one profile value, and the click_ row next to
     * it opens the editor for that value.
     */
    @Bind(R.id.action_back)
    ImageView actionBack;
    @Bind(R.id.action_title)
    TextView actionTitle;
    @Bind(R.id.tea_logo)
    ImageView teaLogo;
    @Bind(R.id.click_logo)
    RelativeLayout clickLogo;
    @Bind(R.id.tv_tea_name)
    TextView tvTeaName;
    @Bind(R.id.click_name)
    RelativeLayout clickName;
    @Bind(R.id.tv_tea_sex)
    TextView tvTeaSex;
    @Bind(R.id.click_sex)
    RelativeLayout clickSex;
    @Bind(R.id.tv_tea_age)
    TextView tvTeaAge;
    @Bind(R.id.click_age)
    RelativeLayout clickAge;
    @Bind(R.id.tv_tea_phone)
    TextView tvTeaPhone;
    @Bind(R.id.tv_tea_guowang)
    TextView tvTeaGuowang;
    @Bind(R.id.click_guowang)
    RelativeLayout clickGuowang;
    @Bind(R.id.tv_tea_album)
    TextView tvTeaAlbum;
    @Bind(R.id.click_album)
    RelativeLayout clickAlbum;
    @Bind(R.id.tv_tea_xueli)
    TextView tvTeaXueli;
    @Bind(R.id.click_xueli)
    RelativeLayout clickXueli;
    @Bind(R.id.tv_tea_school)
    TextView tvTeaSchool;
    @Bind(R.id.click_school)
    RelativeLayout clickSchool;
    @Bind(R.id.tv_tea_zhuanye)
    TextView tvTeaZhuanye;
    @Bind(R.id.click_zhuanye)
    RelativeLayout clickZhuanye;
    @Bind(R.id.tv_tea_major)
    TextView tvTeaMajor;
    @Bind(R.id.click_major)
    RelativeLayout clickMajor;
    @Bind(R.id.tv_tea_teachage)
    TextView tvTeaTeachage;
    @Bind(R.id.click_teach_age)
    RelativeLayout clickTeachAge;
    @Bind(R.id.tv_tea_teachtime)
    TextView tvTeaTeachtime;
    @Bind(R.id.click_teach_time)
    RelativeLayout clickTeachTime;
    @Bind(R.id.tv_tea_area)
    TextView tvTeaArea;
    @Bind(R.id.click_teach_area)
    RelativeLayout clickTeachArea;
    @Bind(R.id.tv_tea_istea)
    TextView tvTeaIstea;
    @Bind(R.id.click_is_teach)
    RelativeLayout clickIsTeach;
    @Bind(R.id.tv_tea_shenfenrenzheng)
    TextView tvTeaShenfenrenzheng;
    @Bind(R.id.click_fuze_renzheng)
    RelativeLayout clickFuzeRenzheng;
    @Bind(R.id.tv_tea_xuelirenzheng)
    TextView tvTeaXuelirenzheng;
    @Bind(R.id.click_xueli_renzheng)
    RelativeLayout clickXueliRenzheng;
    @Bind(R.id.tv_tea_zhuanyerenzheng)
    TextView tvTeaZhuanyerenzheng;
    @Bind(R.id.click_zhuanye_renzheng)
    RelativeLayout clickZhuanyeRenzheng;
    @Bind(R.id.tv_tea_teacherrenzheng)
    TextView tvTeaTeacherrenzheng;
    @Bind(R.id.click_teacher_renzheng)
    RelativeLayout clickTeacherRenzheng;
    /**
     * The video widgets are found by hand in initView instead of being bound, so onDestroyView
     * leaves them set. They keep pointing into the cached root view, which is why the upload
     * receiver can still update them while this screen is off the display.
     */
    private TextView tv_video_progress;
    private Button btn_video_cancel;
    private ImageView iv_video_play;
    private ImageView iv_video_thumbnail;

    /**
     * Inflated once and reused. Later onCreateView calls detach it from its old parent and bind it
     * again instead of building a new tree, so the widgets and the listeners set on them survive
     * trips through the back stack.
     */
    private View view;
    /**
     * Created and registered once by initUploadReceiver, and unregistered in onDestroy.
     */
    private BroadcastReceiver videoUploadReceiver;
    /**
     * Index 1 is the female option. The sex dialog preselects it when the label reads 女, and it
     * sends 0 for that choice and 1 for the other.
     */
    private String[] sexs = {"男", "女"};
    /**
     * Options for the education dialog. The chosen string itself is sent to the server, not its
     * index.
     */
    private String[] xuelis = {"高中", "专科", "本科", "本科以上"};
    /**
     * Index 0 is yes. The click_is_teach dialog sends 2 for yes and 1 for no under the type
     * belong.
     */
    private String[] isOrg = {"是", "否"};
    private ListView sexListView;
    private ListView xueliListview;
    private ListView isOrgListview;
    /**
     * Replaced with a fresh transaction on each click in onClick; only the case that runs commits
     * it.
     */
    private FragmentTransaction beginTransaction;
    /**
     * Null until the first profile reply arrives, then replaced by each later reply. The sex
     * dialog, the upload receiver and a video delete also change fields on it in place, without
     * fetching again.
     */
    private TeainfoBean.TeaInfo teaInfo;

    /**
     * Text colours for the four verification states in initNetData2View: state 0 is gray, 1
     * yellow, 2 red, and any other value green.
     */
    private int GRAY = Color.GRAY;
    private int GREEN = Color.rgb(83, 172, 34);
    private int RED = Color.rgb(221, 38, 38);
    private int YELLOW = Color.rgb(229, 187, 22);

    /**
     * What 0 means: render teaInfo after the profile request has stored it. What 1 means: set the
     * teaching-area text from the String in msg.obj. The handler is bound to the thread that
     * constructs the fragment. Messages are dropped while the fragment is not added, for then
     * onDestroyView has unbound the views; onCreateView fetches the profile again on return.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isAdded()) return;
            switch (msg.what) {
                case 0:
                    initNetData2View();
                    break;
                case 1:
                    String addr = (String) msg.obj;
                    tvTeaArea.setText(addr);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation: inflate, bind, attach every click listener and register the upload
        // receiver. None of this is repeated on later returns.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_tea_info, container, false);
            ButterKnife.bind(this, view);
            initView();
            initUploadReceiver();
        } else {
            // A returning fragment reuses the old tree, which may still be attached to the
            // previous container. Adding a View that already has a parent throws
            // IllegalStateException, so it is removed before being returned.
            ViewGroup vg = (ViewGroup) view.getParent();
            // The bind runs again because onDestroyView nulled the fields; the listeners from
            // initView are still attached to the reused views.
            ButterKnife.bind(this, view);
            if (vg != null) vg.removeView(view);
        }

        // Runs on every creation, not just the first, so coming back from an editor screen shows
        // the values saved there.
        initNetData();
        return view;
    }


    /**
     * 网络请求到信息显示
     */
    public void initNetData2View() {
        // Needs the bound views and a non-null teaInfo, so it has to run on the main thread after
        // a reply; mHandler calls it for what 0.
        tvTeaName.setText(teaInfo.org_name);
        // tea_sex equal to the string 0 shows female; any other value, null included, shows male.
        tvTeaSex.setText("0".equals(teaInfo.tea_sex) ? "女" : "男");
        tvTeaAge.setText(teaInfo.tea_age + "岁");
        tvTeaPhone.setText(teaInfo.mobile);
        tvTeaGuowang.setText(teaInfo.exper);
        tvTeaAlbum.setText(teaInfo.album_num + "张");
        tvTeaXueli.setText(teaInfo.education);
        tvTeaSchool.setText(teaInfo.school);
        tvTeaZhuanye.setText(teaInfo.specialization);
        tvTeaMajor.setText(teaInfo.teach_major);
        tvTeaTeachage.setText(teaInfo.teach_age + "年");
        tvTeaTeachtime.setText(teaInfo.teach_time);
        tvTeaArea.setText(teaInfo.teach_addr);
        // isTeaOrg equal to 1 shows yes; any other value shows no.
        tvTeaIstea.setText("1".equals(teaInfo.isTeaOrg) ? "是" : "否");
        // Each of the four verification blocks follows one rule: state_str is shown as it is, and
        // state picks the colour. For example, state 2 gives RED, and a null or unknown state
        // falls through to GREEN. auth_name, auth_edu, auth_teacher and auth_major must all be
        // non-null, or reading them throws here.
        tvTeaShenfenrenzheng.setText(teaInfo.auth_name.state_str);
        if ("0".equals(teaInfo.auth_name.state)) {
            tvTeaShenfenrenzheng.setTextColor(GRAY);
        } else if ("1".equals(teaInfo.auth_name.state)) {
            tvTeaShenfenrenzheng.setTextColor(YELLOW);
        } else if ("2".equals(teaInfo.auth_name.state)) {
            tvTeaShenfenrenzheng.setTextColor(RED);
        } else {
            tvTeaShenfenrenzheng.setTextColor(GREEN);
        }
        tvTeaXuelirenzheng.setText(teaInfo.auth_edu.state_str);
        if ("0".equals(teaInfo.auth_edu.state)) {
            tvTeaXuelirenzheng.setTextColor(GRAY);
        } else if ("1".equals(teaInfo.auth_edu.state)) {
            tvTeaXuelirenzheng.setTextColor(YELLOW);
        } else if ("2".equals(teaInfo.auth_edu.state)) {
            tvTeaXuelirenzheng.setTextColor(RED);
        } else {
            tvTeaXuelirenzheng.setTextColor(GREEN);
        }
        tvTeaTeacherrenzheng.setText(teaInfo.auth_teacher.state_str);
        if ("0".equals(teaInfo.auth_teacher.state)) {
            tvTeaTeacherrenzheng.setTextColor(GRAY);
        } else if ("1".equals(teaInfo.auth_teacher.state)) {
            tvTeaTeacherrenzheng.setTextColor(YELLOW);
        } else if ("2".equals(teaInfo.auth_teacher.state)) {
            tvTeaTeacherrenzheng.setTextColor(RED);
        } else {
            tvTeaTeacherrenzheng.setTextColor(GREEN);
        }
        tvTeaZhuanyerenzheng.setText(teaInfo.auth_major.state_str);
        if ("0".equals(teaInfo.auth_major.state)) {
            tvTeaZhuanyerenzheng.setTextColor(GRAY);
        } else if ("1".equals(teaInfo.auth_major.state)) {
            tvTeaZhuanyerenzheng.setTextColor(YELLOW);
        } else if ("2".equals(teaInfo.auth_major.state)) {
            tvTeaZhuanyerenzheng.setTextColor(RED);
        } else {
            tvTeaZhuanyerenzheng.setTextColor(GREEN);
        }
        // The thumbnail is read only after hasVideo has confirmed that videoSource is non-null. An
        // empty thumb URL leaves whatever image the thumbnail view already had.
        if (hasVideo()) {
            iv_video_play.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(teaInfo.videoSource.thumb)) {
                Picasso.with(YXApplication.getAppContext()).load(teaInfo.videoSource.thumb).into(iv_video_thumbnail);
            }
        } else {
            iv_video_play.setVisibility(View.INVISIBLE);
        }
        loadHeadimg();
    }

    /**
     * The empty check matters because Picasso rejects an empty path string. A null path makes no
     * request and just shows the logo placeholder.
     */
    private void loadHeadimg() {
        Picasso.with(YXApplication.getAppContext()).load(
                TextUtils.isEmpty(teaInfo.headimg) ? null : teaInfo.headimg
        ).placeholder(R.drawable.logo).into(teaLogo);
    }

    /**
     * 请求网络数据
     */
    private void initNetData() {
        // POSTs uid, token and os. Errors, and replies without data (a non-zero code), are ignored,
        // so the fields keep their previous text.
        final String httpurl = CompressUrl.orgEditUrl();
        // The shared application queue; updateOther builds a new queue of its own instead.
        final RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, httpurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Gson gson = new Gson();
                        // A body that is not valid JSON makes fromJson throw inside this listener.
                        TeainfoBean teainfoBean = gson.fromJson(s, TeainfoBean.class);
                        if (teainfoBean.data == null) return;
                        teaInfo = teainfoBean.data;
                        // Volley already delivers on the main thread, but routing through mHandler
                        // adds the isAdded check before any bound view is touched.
                        mHandler.sendEmptyMessage(0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            // Volley form-encodes this map as the POST body.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", SPUtils.getUid(YXApplication.getAppContext()));
                params.put("token", CompressUrl.getToken());
                params.put("os", "android");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * 绑定控件，设置监听
     */
    private void initView() {
        // Called once for each inflated root, so every listener is attached only once.
        // click_found_time has no bound field and is looked up directly.
        initTitleBar();
        actionBack.setOnClickListener(this);
        clickLogo.setOnClickListener(this);
        clickName.setOnClickListener(this);
        clickSex.setOnClickListener(this);
        clickAge.setOnClickListener(this);
        clickGuowang.setOnClickListener(this);
        clickAlbum.setOnClickListener(this);
        clickXueli.setOnClickListener(this);
        clickSchool.setOnClickListener(this);
        clickZhuanye.setOnClickListener(this);
        clickMajor.setOnClickListener(this);
        clickTeachAge.setOnClickListener(this);
        clickTeachTime.setOnClickListener(this);
        clickTeachArea.setOnClickListener(this);
        clickIsTeach.setOnClickListener(this);
        view.findViewById(R.id.click_found_time).setOnClickListener(this);
        clickFuzeRenzheng.setOnClickListener(this);
        clickXueliRenzheng.setOnClickListener(this);
        clickZhuanyeRenzheng.setOnClickListener(this);
        clickTeacherRenzheng.setOnClickListener(this);
        // These lookups must succeed, because initNetData2View, uploadVideoInfo and the receiver
        // use the four video widgets without null checks.
        tv_video_progress = (TextView) view.findViewById(R.id.tv_video_progress);
        btn_video_cancel = (Button) view.findViewById(R.id.btn_video_cancel);
        iv_video_play = (ImageView) view.findViewById(R.id.iv_video_play);
        iv_video_thumbnail = (ImageView) view.findViewById(R.id.iv_video_thumbnail);
        tv_video_progress.setOnClickListener(this);
        btn_video_cancel.setOnClickListener(this);
        iv_video_play.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Hides any soft keyboard left open before the click is handled.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // The click is dropped when NetWorkHelper.breakViewClick returns true for this view.
        if (NetWorkHelper.breakViewClick(v)) return;

        FragmentManager fm = getFragmentManager();
        // getFragmentManager() is null once the fragment is detached. The transaction is shared by
        // the cases below, and the dialog cases leave it uncommitted. The rows that read teaInfo do
        // nothing until the profile has loaded.
        if (fm == null) return;
        beginTransaction = fm.beginTransaction();

        switch (v.getId()) {
            case R.id.action_back:
                dealBack();
                break;
            case R.id.click_logo:
                modifyLogo();
                break;
            case R.id.click_name:
                if (teaInfo == null) return;
                OrgInfoUpDateFragment orgInfoUpDateFragment_name = OrgInfoUpDateFragment.newInstance("姓名", teaInfo.org_name);
                // Each editor screen replaces the whole content area with a slide animation and is
                // pushed under TAG. Back returns here, and onCreateView then refetches the
                // profile.
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, orgInfoUpDateFragment_name).addToBackStack(TAG).commit();
                break;
            case R.id.click_sex:
                if (teaInfo == null) return;
                // Preselects index 1 when the label currently reads 女, otherwise 0. After choosing
                // 女, the label becomes 女 and the dialog reopens on that option.
                AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择性别").setSingleChoiceItems(sexs, "女".equals(tvTeaSex.getText()) ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvTeaSex.setText(sexs[which]);
                        teaInfo.tea_sex = sexs[which];
                        // Sends 0 for 女 and 1 for 男. The label and teaInfo change before the
                        // server answers, so a failed save leaves the new text on screen until the
                        // next fetch.
                        updateOther(("女".equals(sexs[which])) ? 0 + "" : 1 + "", "sex");
                        dialog.dismiss();
                    }
                }).create();
                sexListView = ad.getListView();
                ad.show();
                break;
            case R.id.click_age:
                if (teaInfo == null) return;
                OrgInfoUpDateFragment orgInfoUpDateFragment_age = OrgInfoUpDateFragment.newInstance("年龄", teaInfo.tea_age);
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, orgInfoUpDateFragment_age).addToBackStack(TAG).commit();
                break;
            case R.id.click_teach_area:
                if (teaInfo == null) return;
                // The area editor receives both the area text and teachLocateAddr.
                OrgInfoUpDate_ADDR_Fragment orgInfoUpDate_ADDR_Fragment2 = OrgInfoUpDate_ADDR_Fragment.newInstance("授课区域", teaInfo.teach_addr, teaInfo.teachLocateAddr);
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                beginTransaction.replace(android.R.id.content, orgInfoUpDate_ADDR_Fragment2).addToBackStack(TAG).commit();
                break;
            // These rows do not check teaInfo, because their screens are opened without any
            // profile value.
            case R.id.click_guowang:
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, new GuowangjingliFragment(),
                        GuowangjingliFragment.TAG).addToBackStack(TAG).commit();
                break;
            case R.id.tv_video_progress:
                showVideoChooseDialog();
                break;
            case R.id.iv_video_play:
                playVideo();
                break;
            case R.id.btn_video_cancel:
                cancelUpload();
                break;
            case R.id.click_album:
                onClickAlbum();
                break;

            case R.id.click_xueli:
                // Maps the current label back to a list position: 本科 gives 2, for example, and any
                // unmatched label, such as the empty text before a reply, leaves 0.
                int index = 0;
                if ("高中".equals(tvTeaXueli.getText())) {
                    index = 0;
                } else if ("专科".equals(tvTeaXueli.getText())) {
                    index = 1;
                } else if ("本科".equals(tvTeaXueli.getText())) {
                    index = 2;
                } else if ("本科以上".equals(tvTeaXueli.getText())) {
                    index = 3;
                } else if ("硕士".equals(tvTeaXueli.getText())) {
                    index = 4;
                } else if ("博士".equals(tvTeaXueli.getText())) {
                    index = 5;
                }

                AlertDialog xueli = new AlertDialog.Builder(getActivity()).setTitle("选择学历").setSingleChoiceItems(xuelis, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvTeaXueli.setText(xuelis[which]);
                        // The chosen label text itself is sent as the education value.
                        updateOther(xuelis[which], "education");
                        dialog.dismiss();
                    }
                }).create();
                xueliListview = xueli.getListView();
                xueli.show();
                break;
            case R.id.click_school:
                if (teaInfo == null) return;
                OrgInfoUpDateFragment orgInfoUpDateFragment_school = OrgInfoUpDateFragment.newInstance("毕业院校", teaInfo.school);
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, orgInfoUpDateFragment_school).addToBackStack(TAG).commit();
                break;
            case R.id.click_zhuanye:
                if (teaInfo == null) return;
                OrgInfoUpDateFragment orgInfoUpDateFragment_zhuanye = OrgInfoUpDateFragment.newInstance("专业", teaInfo.specialization);
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, orgInfoUpDateFragment_zhuanye).addToBackStack(TAG).commit();
                break;
            case R.id.click_major:
                SubjectFragment fragment = SubjectFragment.newInstance();
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, fragment).addToBackStack(TAG).commit();
                break;
            case R.id.click_teach_age:
                if (teaInfo == null) return;
                OrgInfoUpDateFragment orgInfoUpDateFragment_teachage = OrgInfoUpDateFragment.newInstance("教龄", teaInfo.teach_age);
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, orgInfoUpDateFragment_teachage).addToBackStack(TAG).commit();
                break;
            case R.id.click_teach_time:

                ShouKeTimeFragment mShouKeTimeFragment = new ShouKeTimeFragment();
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                beginTransaction.replace(android.R.id.content, mShouKeTimeFragment).addToBackStack(TAG).commit();
                break;
            case R.id.click_is_teach:
                // Preselects index 1 when the label reads 否, otherwise 0.
                AlertDialog is = new AlertDialog.Builder(getActivity()).setTitle("是否机构老师").setSingleChoiceItems(isOrg, "否".equals(tvTeaIstea.getText()) ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvTeaIstea.setText(isOrg[which]);
                        updateOther(("是".equals(isOrg[which])) ? "2" : "1", "belong");
                        dialog.dismiss();
                    }
                }).create();
                isOrgListview = is.getListView();
                is.show();
                break;
            case R.id.click_found_time:
                // Opened without the slide animation that the other editors use.
                beginTransaction.replace(android.R.id.content, OrginfoUpdateFoundTimeFragment.newInstance("办学日期", "请选择办学日期")).addToBackStack(TAG).commit();
                break;
            // The four verification rows open their own screens, and their state text is refreshed
            // on return by the refetch.
            case R.id.click_fuze_renzheng:
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, new IdentityFragment()).addToBackStack(TAG).commit();
                break;
            case R.id.click_xueli_renzheng:
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, new EducationFragment()).addToBackStack(TAG).commit();
                break;
            case R.id.click_zhuanye_renzheng:
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, new ProfessionFragment()).addToBackStack(TAG).commit();
                break;
            case R.id.click_teacher_renzheng:
                beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                beginTransaction.replace(android.R.id.content, new TeacherRZFragment()).addToBackStack(TAG).commit();
                break;
            default:
                break;
        }
    }


    /**
     * Without a video, a tap goes straight to the upload activity. With one, a dialog offers
     * upload at index 0 or delete at index 1.
     */
    private void showVideoChooseDialog() {
        if (!hasVideo()) {
            Intent intent = new Intent(getActivity(), VideoUploadActivity.class);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setTitle("您需要上传视频还是删除视频？");
            String[] items = {"上传视频", "删除视频"};
            // -1 preselects nothing, so any tap is a real choice that dismisses the dialog.
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(getActivity(), VideoUploadActivity.class);
                                startActivity(intent);
                            } else {
                                // Delete is done by saving an empty video record, not by a
                                // separate endpoint.
                                uploadVideoInfo(null);
                            }
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton("取消", null);
            builder.show();
        }

    }

    /**
     * Saves the video record under type videoSource. A null resp means delete and is sent as an
     * empty JSON object; otherwise resp is serialised with Gson. The upload receiver calls this
     * with the service's result, and the choose dialog calls it with null.
     */
    public void uploadVideoInfo(final UpYunResp resp) {
        String data;
        if (resp == null) {
            data = "{}";
        } else {
            data = new Gson().toJson(resp);
        }

        RequestBody body = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                .add("type", "videoSource")
                .add("value", data)
                .build();

        final Request request = new Request.Builder()
                .url(CompressUrl.getUpDateTea())
                .post(body)
                .build();

        Constants.OK_HTTP_CLIENT.newCall(request).enqueue(new JSONObjectCallBack() {

            @Override
            public void onSuccess(Headers headers, JSONObject jsonObject) {
                String message;

                // The local views and teaInfo change before the code is checked. A non-zero code
                // therefore still shows the video as removed or uploaded, with a failure toast.
                if (resp == null) {
                    message = "删除";
                    teaInfo.videoSource = null;
                    iv_video_play.setVisibility(View.INVISIBLE);
                    iv_video_thumbnail.setImageDrawable(null);
                } else {
                    message = "上传";
                    tv_video_progress.setEnabled(true);
                    tv_video_progress.setText("点击上传");
                    btn_video_cancel.setVisibility(View.INVISIBLE);
                    iv_video_play.setVisibility(View.VISIBLE);
                    iv_video_thumbnail.setVisibility(View.VISIBLE);
                }
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    Toast.makeText(YXApplication.getAppContext(), message + "成功", Toast.LENGTH_SHORT).show();
                    // On success the thumbnail image is cleared on both paths.
                    iv_video_thumbnail.setImageDrawable(null);
                } else {
                    Toast.makeText(YXApplication.getAppContext(), message + "失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(int i, Request request, Exception e) {
                // Only the upload path had disabled the progress text, so only that path turns it
                // back on.
                if (resp != null) {
                    tv_video_progress.setEnabled(true);
                    tv_video_progress.setText("点击上传");
                }
                Toast.makeText(YXApplication.getAppContext(), (resp == null ? "删除" : "上传") + "失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Reached only through iv_video_play, which is visible only when hasVideo held. A url that
     * starts with / is joined to a fixed host; any other url is used as given.
     */
    private void playVideo() {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        if (teaInfo.videoSource.url.startsWith("/")) {
            intent.setData(Uri.parse("http://video-cdn.example" + teaInfo.videoSource.url));
        } else {
            intent.setData(Uri.parse(teaInfo.videoSource.url));
        }
        startActivity(intent);
    }

    /**
     * True only with a loaded teaInfo, a non-null videoSource and a non-empty url. After a delete
     * sets videoSource to null it becomes false.
     */
    private boolean hasVideo() {
        return teaInfo != null && teaInfo.videoSource != null && !TextUtils.isEmpty(teaInfo.videoSource.url);
    }

    /**
     * Sends the cancel action to UpYunUploadService through startService.
     */
    private void cancelUpload() {
        Intent intent = new Intent(getActivity(), UpYunUploadService.class);
        intent.setAction(UpYunUploadService.ACTION_CANCEL);
        getActivity().startService(intent);
    }


    /**
     * 按下返回
     */
    private void dealBack() {
        // popBackStackImmediate returns false when the back stack is empty, as when this screen is
        // the root. In that case the main fragment replaces the content without a back-stack
        // entry.
        if (!getFragmentManager().popBackStackImmediate()) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new FragmentMainFragment(),
                            FragmentMainFragment.TAG).commit();
        }
    }


    /**
     * 相册管理，添加和删除照片
     */
    private void onClickAlbum() {
        // Connects GalleryFragment to the album endpoints: onGetData loads the list, onPhotoAdd
        // uploads new files, and onPhotoDelete removes one photo.
        GalleryFragment.OnPhotoChangeListener listener = new GalleryFragment.OnPhotoChangeListener() {

            @Override
            public void onPhotoDelete(final ImageViewPagerAdapter adapter, int pos, List<Photo> urls, final Photo photo) {
                // The photo leaves the pager before the server replies, and a failed delete only
                // shows a toast without putting it back.
                adapter.remove(photo);
                adapter.notifyDataSetChanged();
                RequestBody body = new FormEncodingBuilder()
                        .add("ids", photo.id)
                        .add("token", CompressUrl.getToken())
                        .build();
                Request request = new Request.Builder()
                        .url(CompressUrl.getAlbumDeleteUrl())
                        .post(body)
                        .build();
                // The callback may run off the main thread, so its toast goes through onToast and
                // its adapter change through YXHelper.HANDLER.
                YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new JSONObjectCallBack() {
                    @Override
                    public void onSuccess(Headers headers, JSONObject json) {

                        String code = json.optString("code");
                        if ("0".equals(code)) {
                            onToast("删除成功");

                            YXHelper.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.remove(photo);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            onToast("删除失败！" + json.optString("msg"));
                        }
                    }

                    @Override
                    public void onError(int i, Request request, Exception e) {

                    }
                });

            }

            @Override
            public void onPhotoAdd(GalleryAdapter adapter, List<String> selectedPhoto) {
                // ImageLoadTask.onPostExecute dismisses this dialog whether the upload succeeds or
                // fails.
                showLoadingDialog("上传中,请等待...");

                ImageLoadTask imgLoadTsk = new ImageLoadTask(adapter, selectedPhoto);
                imgLoadTsk.execute();


            }

            /**
             * 打开相册时获取数据
             * @param adapter
             */
            @Override
            public void onGetData(GalleryAdapter adapter) {
                getUploadPhoto(adapter);
            }

            @Override
            public void onSubmit(List<Photo> take) {
            }
        };

        // Pushed under TAG without the slide animation, so Back returns here.
        getFragmentManager().beginTransaction().addToBackStack(TAG).replace(android.R.id.content, new GalleryFragment("相册", 9, false, listener)).commit();


    }

    /**
     * Fetches this uid's album. OkHttp runs the callback on a background thread, so both the
     * adapter update and the error toast are posted to YXHelper.HANDLER.
     */
    private void getUploadPhoto(final GalleryAdapter adapter) {
        RequestBody body = new FormEncodingBuilder()
                .add("id", SPUtils.getUid(YXApplication.getAppContext()))
                .add("token", CompressUrl.getToken())
                .build();
        Request request = new Request.Builder()
                .url(CompressUrl.getAlbumSelectUrl())
                .post(body)
                .build();

        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                String reader = response.body().string();
                L.d("" + reader);
                Gson gson = new Gson();
                Type type = new TypeToken<DataResp<List<Photo>>>() {
                }.getType();

                // Parse errors, and a null result from an empty body, are caught and only printed,
                // leaving the gallery unchanged.
                try {
                    final DataResp<List<Photo>> responseDate = gson.fromJson(reader, type);
                    //获取相册数据
                    if ("0".equals(responseDate.code)) {
                        YXHelper.HANDLER.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setDateSet(responseDate.data);
                                    }
                                }
                        );
                    } else {
                        YXHelper.HANDLER.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        cn.lanvevia.yxtea.util.T.showShort(YXApplication.getAppContext(), responseDate.msg);
                                    }
                                }
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改LOGO
     */
    private void modifyLogo() {
        // Opens the camera SDK in single-image mode with cropping. The chosen path comes back in
        // onActivityResult under the same extra key.
        Intent intent = new Intent(getActivity(), CamerSDKActivity.class);
        CameraSdkParameterInfo info = new CameraSdkParameterInfo();
        info.setSingle_mode(true);
        info.setCroper_image(true);

        intent.putExtra("extra_camerasdk_parameter", info);

        intent.setAction("ACTION_PHOTO_PICK");
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Non-OK results, such as a cancelled pick, go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            // 图片地址
            CameraSdkParameterInfo camerasdkInfo = (CameraSdkParameterInfo) data.getSerializableExtra("extra_camerasdk_parameter");
            if (camerasdkInfo != null) {
                // Single mode yields one path, so the first item is taken; an empty list would
                // throw here.
                final String path = camerasdkInfo.getImage_list().get(0);
                try {
                    // This step runs on the main thread. The encoding and the upload run on a
                    // plain thread, because execute blocks until the server answers.
                    final Bitmap bm = Bimp.revitionImageSize(path);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] buffer = bos.toByteArray();
                            // Base64.DEFAULT inserts line breaks. The value sent
                            // is a JSON array holding this one string.
                            final String pic = Base64.encodeToString(buffer, Base64.DEFAULT);

                            JSONArray pics = new JSONArray();
                            pics.put(pic);

                            RequestBody body = new FormEncodingBuilder()
                                    .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                                    .add("token", CompressUrl.getToken())
                                    .add("type", "headimg")
                                    .add("value", pics.toString())
                                    .build();

                            Request request = new Request.Builder()
                                    .post(body)
                                    .url(CompressUrl.getUpDateTea())
                                    .build();
                            try {
                                // The blocking call runs on this worker thread. Every UI step
                                // after it is posted to YXHelper.HANDLER.
                                String resoponse = YXHelper.OK_HTTP_CLIENT.newCall(request).execute().body().string();
                                final String code = new JSONObject(resoponse).optString("code");
                                if ("0".equals(code)) {
                                    YXHelper.HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            cn.lanvevia.yxtea.util.T.showShort(getActivity(), "头像设置成功！");
                                            // Left for another screen, the views are unbound;
                                            // onCreateView loads the new head image on return.
                                            if (!isAdded()) return;
                                            teaLogo.setImageBitmap(bm);
                                        }
                                    });
                                    // Posted from the worker thread after a successful save, and
                                    // it carries IndexFragment.class.
                                    EventBus.getDefault().post(RefreshEvent.newInstance(IndexFragment.class));
                                } else {
                                    YXHelper.HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            cn.lanvevia.yxtea.util.T.showShort(getActivity(), "头像设置失败！（code=" + code + "）");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The picked file is deleted after any outcome of the request,
                                // including a thrown exception.
                                new File(path).delete();
                            }
                        }
                    }).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 吐丝
     *
     * @param message
     */
    public void onToast(final String message) {
        // Posts to YXHelper.HANDLER so that the OkHttp callbacks can call this from their
        // background thread.
        YXHelper.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                cn.lanvevia.yxtea.util.T.showShort(YXApplication.getAppContext(), message);
            }
        });
    }

    /**
     * 上传所选照片到相册的异步任务
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {


        /**
         * File paths chosen in the gallery; their order later pairs each returned photo with its
         * local path.
         */
        List<String> selectedPhoto;
        GalleryAdapter adapter;
        /**
         * Set in doInBackground and read only in onPostExecute after a true result.
         */
        List<Photo> photoList;

        public ImageLoadTask(GalleryAdapter adapter, List<String> selectedPhoto) {
            this.selectedPhoto = selectedPhoto;
            this.adapter = adapter;
        }

        /**
         * Encodes every selected file as Base64 JPEG into one JSON array and sends them all in one
         * request. Any exception, whether from one image, the network or parsing, returns false,
         * and the adapter is left as it was.
         */
        @Override
        protected Boolean doInBackground(Void... Params) {
            try {
                JSONArray array = new JSONArray();
                for (String file : selectedPhoto) {

                    Bitmap bm = Bimp.revitionImageSize(file);

                    // The row byte count only sets the starting buffer size; the stream grows as
                    // needed.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(bm.getRowBytes());
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    String str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    array.put(str);
                }

                RequestBody body = new FormEncodingBuilder()
                        .add("id", SPUtils.getUid(YXApplication.getAppContext()))
                        .add("token", CompressUrl.getToken())
                        .add("pics", array.toString())
                        .build();

                Request request = new Request.Builder()
                        .post(body)
                        .url(CompressUrl.getAlbumAddUrl())
                        .build();

                String string = YXHelper.OK_HTTP_CLIENT.newCall(request).execute().body().string();

                Gson gson = new Gson();
                Type type = new TypeToken<DataResp<List<Photo>>>() {
                }.getType();

                DataResp<List<Photo>> response = gson.fromJson(string, type);

                // code is compared as a string; any value other than 0, or a missing code, is a
                // failure.
                if (!"0".equals(response.code)) return false;
                photoList = response.data;
                if (photoList != null && photoList.size() > 0) {
                    // Pairs records by position: the second returned photo gets the second
                    // selected path. More records than selected files throws, and the catch turns
                    // that into false.
                    for (int i = 0; i < photoList.size(); i++) {
                        photoList.get(i).path = selectedPhoto.get(i);
                    }
                }


                // The data set is changed in onPostExecute, on the main thread next to the notify.
                // A null data list counts as failure.
                if (photoList == null) return false;

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute() called with: " + "result = [" + result + "]");
            // Dismissed in both outcomes. On success the data set is changed and the adapter
            // notified here on the main thread.
            dismissLoadingDialog();
            if (result) {
                showErrorDialog("", "上传成功");
                // getDateSet must return a list that accepts addAll; the new photos are appended
                // after the existing ones.
                adapter.getDateSet().addAll(photoList);
                adapter.notifyDataSetChanged();
            } else {
                showErrorDialog("", "上传失败");
            }
            super.onPostExecute(result);
        }
    }


    @Override
    public void initTitleBar() {
        actionTitle.setText("个人信息");
    }

    /**
     * 返回键
     *
     * @return
     */
    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled, after dealBack has either popped the stack or
        // shown the main fragment.
        dealBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields, while view stays cached for reuse in onCreateView.
        ButterKnife.unbind(this);
    }

    /**
     * 修改单项资料，type为字段名，value为新值
     */
    public void updateOther(String value, final String type) {

        // type names the field and value carries its new text, for example sex with 0 or 1,
        // education with the label, or belong with 1 or 2. A reply without an integer code is only
        // printed and shows no toast.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", SPUtils.getUid(YXApplication.getAppContext()));
        map.put("type", type);
        map.put("value", value);
        map.put("token", CompressUrl.getToken());

        RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());
        com.android.volley.Request<JSONObject> request = new NormalPostRequest(CompressUrl.getUpDateTea(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");

                            switch (code) {
                                case 0:
                                    cn.lanvevia.yxtea.util.T.showShort(getActivity(), "修改成功");
                                    break;
                                default:
                                    cn.lanvevia.yxtea.util.T.showShort(getActivity(), "修改失败");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.i("" + error.toString());
                        cn.lanvevia.yxtea.util.T.showShort(getActivity(), "修改失败");
                    }
                }, map);
        requestQueue.add(request);


    }

    private void initUploadReceiver() {
        // The null check keeps registration to a single time per instance.
        if (videoUploadReceiver == null) {
            videoUploadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing status reads as 0, which matches no case and is ignored. Status 3
                    // carries the finished record, and -1 resets the views after a failure toast.
                    int extra = intent.getIntExtra("EXTRA_UPLOAD_STATUS", 0);
                    switch (extra) {
                        case 1: {
                            tv_video_progress.setText("正在初始化上传");
                            tv_video_progress.setEnabled(false);
                            btn_video_cancel.setVisibility(View.VISIBLE);
                            iv_video_play.setVisibility(View.INVISIBLE);
                            iv_video_thumbnail.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case 2: {
                            float progress = intent.getFloatExtra("EXTRA_UPLOAD_PROGRESS", 0);
                            // Worked values: 12.345 cuts to 12.34; 12.105 cuts to 12.10 and drops
                            // one zero to 12.1; 12.001 cuts to 12.00 and drops .00 to 12.
                            String s = String.valueOf(progress);
                            int i = s.indexOf('.');
                            // 保留至多两位小数并去掉末尾的零
                            if (i + 2 < s.length()) {
                                s = s.substring(0, i + 3);
                            }
                            if (s.endsWith(".00")) {
                                s = s.substring(0, s.length() - 3);
                            } else if (s.endsWith("0")) {
                                s = s.substring(0, s.length() - 1);
                            }
                            tv_video_progress.setText("上传进度" + s + "%");
                            tv_video_progress.setEnabled(false);
                            btn_video_cancel.setVisibility(View.VISIBLE);
                            iv_video_play.setVisibility(View.INVISIBLE);
                            iv_video_thumbnail.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case 3: {
                            btn_video_cancel.setVisibility(View.INVISIBLE);
                            // The record is stored in teaInfo before the save request, so hasVideo
                            // turns true at once; teaInfo must already be loaded here.
                            UpYunResp resp = (UpYunResp) intent.getSerializableExtra("EXTRA_UPLOAD_RESP");
                            teaInfo.videoSource = resp;
                            uploadVideoInfo(resp);
                            break;
                        }
                        case -1: {
                            Toast.makeText(context, "上传失败，请重试！", Toast.LENGTH_SHORT).show();
                            tv_video_progress.setEnabled(true);
                            tv_video_progress.setText("点击上传");
                            if (hasVideo()) {
                                iv_video_play.setVisibility(View.VISIBLE);
                                iv_video_thumbnail.setVisibility(View.VISIBLE);
                            } else {
                                iv_video_play.setVisibility(View.INVISIBLE);
                                iv_video_thumbnail.setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                        case 4: {
                            tv_video_progress.setText("点击上传(500M以内)");
                            tv_video_progress.setEnabled(true);

                            if (hasVideo()) {
                                iv_video_play.setVisibility(View.VISIBLE);
                                iv_video_thumbnail.setVisibility(View.VISIBLE);
                            } else {
                                iv_video_play.setVisibility(View.INVISIBLE);
                                iv_video_thumbnail.setVisibility(View.INVISIBLE);
                            }
                            btn_video_cancel.setVisibility(View.INVISIBLE);
                            break;
                        }
                        default:
                            break;
                    }

                }
            };
            // Registered on the activity, so broadcasts keep arriving while this fragment's view
            // is detached on the back stack; the cached root keeps the video widgets usable then.
            getActivity().registerReceiver(videoUploadReceiver, new IntentFilter(UpYunUploadService.ACTION_BROADCAST));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here rather than in onDestroyView, to match the one-time registration. An
        // instance rebuilt on the back stack and destroyed before its view was made registered none.
        if (videoUploadReceiver != null) getActivity().unregisterReceiver(videoUploadReceiver);
    }

}
