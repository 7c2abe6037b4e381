/*
 * Shows the details of one rentable room and lets the user chat with it, open its organisation's
 * home page or go on to buy it. onCreateView reads the room_id and mobile arguments, binds the
 * views and fills the device grid with default entries, then posts a Volley request for the room
 * detail. The response is parsed with Gson into mClassRoomDetail; when its code is "0", message 0
 * to mHandler makes initUIData fill the texts, slides and devices and load the review list. The
 * buy button stays disabled until initUIData runs, so the buy click can read mClassRoomDetail. A
 * detail pane and a review pane are switched by tapping the tab labels or by left and right
 * gestures; up and down gestures hide or show ll_top.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.android.comm.art.ArtUserHomeFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.BuyClassRoomActivity;
import cn.lanvevia.yxtea.adapter.ClsRoomDeviceAdapter;
import cn.lanvevia.yxtea.bean.ClassRoomDetail;
import cn.lanvevia.yxtea.bean.ClassRoomInfo;
import cn.lanvevia.yxtea.bean.ClsRoomDevice;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.BuileGestureExt;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.ScreenUtils;
import cn.lanvevia.yxtea.widget.GridViewNoScr;
import cn.lanvevia.yxtea.widget.SlideShowImage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场地租赁详情页
 */
public class RentClassRoomDetailFragment extends YXBaseFragment implements View.OnClickListener {
    public static final String TAG = RentClassRoomDetailFragment.class.getSimpleName();
    private TextView roomFuncTxtView;
    private TextView rentTypeTxtView;
    private TextView roomAreaTxtView;
    private TextView priceTxtView;
    private TextView addrTxtView;
    private View view;
    private SlideShowImage slideImg;
    /**
     * Null until a parsed response with code "0" arrives; written by the listener in getNetData
     * and read by mHandler, initUIData and the buy click.
     */
    private ClassRoomDetail mClassRoomDetail;
    private String roomId;
    /**
     * Comes from the fragment arguments and is only used to build the chat user id for the inquire
     * button.
     */
    private String mobile;

    private TextView tab_detail;
    private TextView tab_mark;
    private ImageView cursor;
    private LinearLayout ll_moveEvent;
    private LinearLayout ll_top;
    private FrameLayout fl_pingjia;

    /**
     * Screen width read when the instance is created; half of it is both the cursor's width and
     * the distance the cursor slides between the tabs.
     */
    int width = ScreenUtils.getScreenWidth(YXApplication.applicationContext);
    /**
     * Set to false when the detail pane is shown and to true when the review pane is shown, by
     * both the tab clicks and the gestures.
     */
    boolean isDetail = true;
    private TextView txt_content;

    private GridViewNoScr deviceGridView;

    private TextView empty_view;
    private ListView mark_content_list;
    private GestureDetector gestureDetector;
    /**
     * Static, so every instance shares it; it holds the last direction reported by the gesture
     * detector, and its starting value matches none of the cases 0 to 3 handled in initView.
     */
    public static int moveDirection = 10;

    private Resources resources;
    private Button btn_inquire;
    private Button buyBtn;
    /**
     * Taken from data.uid in initUIData; until then the title bar's organisation button does
     * nothing, because its listener requires a non-empty value.
     */
    private String orgId;

    /**
     * 默认设备列表：编号、名称、是否具备
     */
    String[][] deviceArr = {{"1", "无线网络", "0"}, {"2", "写字板", "0"}, {"3", "投影仪", "0"},
            {"4", "音响", "0"}, {"5", "饮水机", "0"}, {"6", "空调", "0"}, {"7", "镜子", "0"},
            {"8", "摄像头", "0"}, {"9", "灯光", "0"}, {"10", "木地板", "0"}, {"11", "香蕉地板", "0"}};

    //教室设备适配器
    ClsRoomDeviceAdapter deviceAdp;

    /**
     * onCreateView calls getString on getArguments() without a null check, so the fragment has to
     * be built here for both keys to be present.
     */
    public static RentClassRoomDetailFragment newInstance(String room_id, String mobile) {
        RentClassRoomDetailFragment newFragment = new RentClassRoomDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", room_id);
        bundle.putString("mobile", mobile);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Handles only what 0, which getNetData sends after a parsed response whose code is "0".
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initUIData(mClassRoomDetail);
                    // With at least one review, the list is shown and the adapter gets the list;
                    // with none, the empty view replaces the list.
                    if (mClassRoomDetail.data.com.info.size() > 0) {    //评论数据
                        empty_view.setVisibility(View.GONE);
                        mark_content_list.setVisibility(View.VISIBLE);
                        mPingJiaAdapter.setData(mClassRoomDetail.data.com.info);
                        mPingJiaAdapter.notifyDataSetChanged();
                    } else {
                        empty_view.setVisibility(View.VISIBLE);
                        mark_content_list.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        ;
    };


    public void initUIData(ClassRoomDetail mClassRoomDetail) {
        // Skips all view updates when the response arrives after the fragment has left its
        // activity.
        if (!isAdded())
            return;

        // Keeping the organisation id lets the title bar's organisation button open that
        // organisation's page.
        orgId = mClassRoomDetail.data.uid;

        // A room with is_rent "0" gets a grey buy button that no longer takes clicks; "1" leaves
        // the button as it is.
        if ("0".equals(mClassRoomDetail.data.is_rent)) {
            buyBtn.setBackgroundColor(getResources().getColor(R.color.lightlightgray));
            buyBtn.setClickable(false);
        } else if ("1".equals(mClassRoomDetail.data.is_rent)) {
        }

        slideImg.loadImage(mClassRoomDetail.data.imgs_array);

        StringBuffer majorStr = new StringBuffer();
        // Enabling the button here opens the buy branch of onClick only after data exists; for
        // is_rent "0" it is still non-clickable from the step above.
        buyBtn.setEnabled(true);
        // Joins every major's cname with a trailing space, e.g. "Dance" and "Piano" give "Dance
        // Piano ", which the trim below turns into "Dance Piano".
        if (mClassRoomDetail.data.major != null && mClassRoomDetail.data.major.size() > 0) {
            for (int i = 0; i < mClassRoomDetail.data.major.size(); i++) {
                majorStr.append(mClassRoomDetail.data.major.get(i).cname + " ");
            }
        }

        roomFuncTxtView.setText(majorStr.toString().trim());
        // The rent unit is always the fixed hour text, the same literal the buy click passes as
        // method_str.
        rentTypeTxtView.setText("小时");
        roomAreaTxtView.setText(mClassRoomDetail.data.area);
        priceTxtView.setText(mClassRoomDetail.data.price);
        addrTxtView.setText(mClassRoomDetail.data.addr);
        txt_content.setText(mClassRoomDetail.data.info);

        //设置device_list
        List<ClsRoomDevice> device_list = mClassRoomDetail.data.new_device;
        // Hands the server's new_device list to the adapter that initDevice first filled with the
        // defaults.
        deviceAdp.resetDeviceList(device_list);
    }

    private void InitViewPager() {
    }

    /**
     * resources must be set before initTitleBar and initTabView, which read colours from it, and
     * initView must come before initTabView, which uses the tab fields it finds. getNetData runs
     * last, so the views exist before any response is applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rentclassroom_detail, container, false);

        // 获取Fragment传来的参数
        Bundle bundle = getArguments();
        roomId = bundle.getString("room_id");
        mobile = bundle.getString("mobile");

        resources = getResources();

        initTitleBar();
        initView();
        initTabView();

        InitViewPager();
        getNetData();
        return view;
    }


    @Override
    public void onClick(View v) {

        // 隐藏软键盘
        KeyBoardUtils.dismissSoftKeyboard(getActivity());

        // 防止连续快速点击事件发生
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {

            case R.id.action_back: {
                // Back pops this fragment's entry from the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            }
            case R.id.btn_inquire:
                Intent intents = new Intent(getActivity(), ChatActivity.class);
                // The chat user id is the mobile argument with "3" appended.
                intents.putExtra("userId", mobile + "3");
                getActivity().startActivity(intents);
                break;
            case R.id.btn_buy: {
                // This reads the detail set by the response in getNetData; initUIData enables the
                // button only once that response has arrived.
                String area_str = mClassRoomDetail.data.area;
                String price_str = mClassRoomDetail.data.price;
                String method_str = "小时";
                List<ClassRoomInfo.Major> majorList = mClassRoomDetail.data.major;
                StringBuffer buffer = new StringBuffer();
                buyBtn.setEnabled(true);
                // Same join as in initUIData but without the trim, so "Dance" and "Piano" reach
                // BuyClassRoomActivity as "Dance Piano " with its trailing space.
                if (majorList != null && majorList.size() > 0) {
                    for (int i = 0; i < majorList.size(); i++) {
                        buffer.append(majorList.get(i).cname + " ");
                    }
                }
                // Carries the room id and the display strings of area, price, majors and rent unit
                // to the purchase screen.
                Intent intent = new Intent(YXApplication.applicationContext, BuyClassRoomActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("major_str", buffer.toString());
                intent.putExtra("method_str", method_str);
                intent.putExtra("area_str", area_str);
                intent.putExtra("price", price_str);
                getActivity().startActivity(intent);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Finds every view and wires the listeners; the buy button starts disabled, and only
     * initUIData enables it.
     */
    private void initView() {

        roomFuncTxtView = (TextView) view.findViewById(R.id.txt_room_func);
        rentTypeTxtView = (TextView) view.findViewById(R.id.txt_rent_type);
        roomAreaTxtView = (TextView) view.findViewById(R.id.txt_room_area);
        priceTxtView = (TextView) view.findViewById(R.id.txt_room_price);
        addrTxtView = (TextView) view.findViewById(R.id.txt_room_addr);
        slideImg = (SlideShowImage) view.findViewById(R.id.slideshowView);

        tab_detail = (TextView) view.findViewById(R.id.tv_tab_detail);
        tab_mark = (TextView) view.findViewById(R.id.tv_tab_mark);
        cursor = (ImageView) view.findViewById(R.id.iv_bottom_line);
        ll_moveEvent = (LinearLayout) view.findViewById(R.id.ll_moveEvent);
        ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
        // The tab underline takes half the screen width, one tab's share, e.g. 540 pixels on a
        // 1080-pixel-wide screen.
        cursor.getLayoutParams().width = width / 2;

        /**详情*/
        txt_content = (TextView) view.findViewById(R.id.txt_content);

        empty_view = (TextView) view.findViewById(R.id.empty_view);
        mark_content_list = (ListView) view.findViewById(R.id.mark_content_list);
        fl_pingjia = (FrameLayout) view.findViewById(R.id.fl_pingjia);

        btn_inquire = (Button) view.findViewById(R.id.btn_inquire);
        buyBtn = (Button) view.findViewById(R.id.btn_buy);
        buyBtn.setEnabled(false);
        btn_inquire.setOnClickListener(this);
        buyBtn.setOnClickListener(this);

        // The touch listener reads gestureDetector only when a touch arrives, and the field is
        // assigned further down in this method, before any touch can come.
        ll_moveEvent.setOnTouchListener(new MoveOnTouchLisenter());
        mPingJiaAdapter = new PingJiaAdapter();
        mark_content_list.setAdapter(mPingJiaAdapter);

        deviceGridView = (GridViewNoScr) view.findViewById(R.id.device_grid);

        // The adapter gets the default devices from initDevice before it is attached to the grid,
        // so the grid first shows the full default list.
        deviceAdp = new ClsRoomDeviceAdapter(getActivity());//init adapter
        initDevice();
        deviceGridView.setAdapter(deviceAdp);

        // The callback maps direction 0 to up, 1 to down, 2 to left and 3 to right, as the case
        // labels note; Buile() yields the GestureDetector kept in the field.
        gestureDetector = new BuileGestureExt(YXApplication.applicationContext, new BuileGestureExt.OnGestureResult() {

            @Override
            public void onGestureResult(int direction) {
                moveDirection = direction;
                L.d(" moveDirection = direction--->" + moveDirection);
                switch (direction) {
                /** 上 */
                    case 0:
                        // Hides ll_top by giving it a top padding of minus its height, e.g. -200
                        // for a height of 200; the check skips this when the padding is already
                        // negative.
                        if (ll_top.getPaddingTop() >= 0) {
                            ll_top.setPadding(0, -ll_top.getHeight(), 0, 0);
                        }

                        break;

                    /** 下 */
                    case 1:
                        // Clearing the padding brings ll_top back into view.
                        ll_top.setPadding(0, 0, 0, 0);
                        break;

                    /** 左 */
                    case 2:
                        // Same steps as tapping the detail tab: the cursor slides from half the
                        // width back to 0 and the detail text replaces the review frame.
                        tab_detail.setClickable(false);
                        tab_mark.setClickable(true);
                        Animation animation2 = new TranslateAnimation(width / 2, 0, 0, 0);
                        animation2.setFillAfter(true);    //图片停在动画结束位置
                        animation2.setDuration(100);  //设置动画的过渡时间
                        cursor.startAnimation(animation2);  //开始动画

                        isDetail = false;

                        tab_detail.setTextColor(resources.getColor(R.color.text_blue));
                        tab_mark.setTextColor(resources.getColor(R.color.black));

                        txt_content.setVisibility(View.VISIBLE);
                        fl_pingjia.setVisibility(View.GONE);

                        break;
                    /** 向右 */
                    case 3:
                        // Same steps as tapping the review tab: the cursor slides from 0 to half
                        // the width and the review frame replaces the detail text.
                        tab_detail.setClickable(true);
                        tab_mark.setClickable(false);
                        Animation animation = new TranslateAnimation(0, width / 2, 0, 0);
                        animation.setFillAfter(true);    //图片停在动画结束位置
                        animation.setDuration(100);  //设置动画的过渡时间
                        cursor.startAnimation(animation);  //开始动画

                        isDetail = true;
                        tab_detail.setTextColor(resources.getColor(R.color.black));
                        tab_mark.setTextColor(resources.getColor(R.color.text_blue));

                        txt_content.setVisibility(View.GONE);
                        fl_pingjia.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        }).Buile();
    }

    /**
     * Builds one ClsRoomDevice for each of the 11 rows of deviceArr; column 0 becomes the id and
     * column 1 the name, while column 2 is always set to "0" whatever the array holds, e.g. the
     * third row gives id "3".
     */
    private void initDevice() {

        List<ClsRoomDevice> device_list = new ArrayList<ClsRoomDevice>();
        for (int i = 0; i < deviceArr.length; i++) {//修改device_arr来改变显示的设备
            ClsRoomDevice device = new ClsRoomDevice();
            // The column count is taken from the first row, so every row must have at least three
            // entries.
            for (int j = 0; j < deviceArr[0].length; j++) {
                switch (j) {
                    case 0:
                        device.setId(deviceArr[i][j]);
                        break;
                    case 1:
                        device.setName(deviceArr[i][j]);
                        break;
                    case 2:
                        device.setIs_device("0");
                        break;
                }
            }
            device_list.add(device);
        }
        deviceAdp.setDeviceList(device_list);
    }

    /**
     * Starts with the detail tab highlighted and the cursor under it, and sets the cursor to half
     * the screen width again; each tab gets its own MyOnClickListener instance.
     */
    private void initTabView() {

        tab_detail.setTextColor(resources.getColor(R.color.text_blue));
        tab_mark.setTextColor(resources.getColor(R.color.black));
        cursor.getLayoutParams().width = ScreenUtils.getScreenWidth(YXApplication.applicationContext) / 2;

        //点击事件
        tab_detail.setOnClickListener(new MyOnClickListener());
        tab_mark.setOnClickListener(new MyOnClickListener());
    }

    /**
     * Reads colours from resources, so it must run after onCreateView has set that field.
     */
    @Override
    public void initTitleBar() {
        ((TextView) view.findViewById(R.id.action_title)).setText("教室详情");
        TextView tv_next = (TextView) view.findViewById(R.id.action_next);
        tv_next.setVisibility(View.VISIBLE);
        tv_next.setBackgroundColor(resources.getColor(R.color.whitesmoke));
        tv_next.setTextColor(resources.getColor(R.color.darkgray));
        tv_next.setText("机构主页");
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                KeyBoardUtils.dismissSoftKeyboard(getActivity());

                // Before the response has set orgId, the tap only hides the keyboard.
                if (orgId != null && !"".equals(orgId)) {
                    // The organisation page is added over android.R.id.content and put on the back
                    // stack, so back returns to this room.
                    getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                            ArtUserHomeFragment.newInstance(orgId, "3")).addToBackStack("").commit();
                }

            }
        });
        // Back shares onClick with the inquire and buy buttons, so it also gets the keyboard
        // dismissal and the repeat-click check.
        view.findViewById(R.id.action_back).setOnClickListener(this);
    }

    /**
     * The slide show's scheduler stops with the view; onCreateView builds a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        slideImg.onDestroy();
    }

    /**
     * back key 响应函数
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 设置手势响应
     */
    class MoveOnTouchLisenter implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch is passed to the detector and consumed; consuming ACTION_DOWN is what
            // lets the view receive the rest of the gesture, so the detector sees whole swipes.
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Repeats the pane switching of gesture cases 2 and 3 for taps, after the keyboard dismissal
     * and the repeat-click check used by onClick.
     */
    public class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 隐藏软键盘
            KeyBoardUtils.dismissSoftKeyboard(getActivity());

            // 防止连续快速点击事件发生
            if (NetWorkHelper.breakViewClick(v)) {
                return;
            }
            switch (v.getId()) {
                /**详情*/
                case R.id.tv_tab_detail:

                    // Making the shown tab non-clickable and the other clickable keeps a second
                    // tap from running the same slide again.
                    tab_detail.setClickable(false);
                    tab_mark.setClickable(true);
                    Animation animation2 = new TranslateAnimation(width / 2, 0, 0, 0);
                    animation2.setFillAfter(true);    //图片停在动画结束位置
                    animation2.setDuration(100);  //设置动画的过渡时间
                    cursor.startAnimation(animation2);  //开始动画

                    isDetail = false;
                    tab_detail.setTextColor(resources.getColor(R.color.text_blue));
                    tab_mark.setTextColor(resources.getColor(R.color.black));

                    txt_content.setVisibility(View.VISIBLE);
                    fl_pingjia.setVisibility(View.GONE);

                    break;
                /**评价**/
                case R.id.tv_tab_mark:
                    tab_detail.setClickable(true);
                    tab_mark.setClickable(false);
                    Animation animation = new TranslateAnimation(0, width / 2, 0, 0);
                    animation.setFillAfter(true);    //图片停在动画结束位置
                    animation.setDuration(100);  //设置动画的过渡时间
                    cursor.startAnimation(animation);  //开始动画

                    isDetail = true;
                    tab_detail.setTextColor(resources.getColor(R.color.black));
                    tab_mark.setTextColor(resources.getColor(R.color.text_blue));

                    txt_content.setVisibility(View.GONE);
                    fl_pingjia.setVisibility(View.VISIBLE);

                    break;

                default:
                    break;
            }

        }
    }

    /***************************配置方法*************************************/
    private void getNetData() {
        // Volley sends the body built by getParams as a form-encoded POST and delivers the
        // listener callbacks on the main thread.
        RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CompressUrl.getRentClassRoomDetail(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                // Gson fills ClassRoomDetail from the JSON body, and the UI update is then sent
                // through mHandler. A reply that is not JSON or not code 0 is dropped like a failed
                // request.
                try {
                    mClassRoomDetail = gson.fromJson(response, ClassRoomDetail.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                if (mClassRoomDetail == null || !"0".equals(mClassRoomDetail.code)) {
                    return;
                }

                mHandler.sendEmptyMessage(0);
            }
        }, new Response.ErrorListener() {

            // A failed request changes nothing: the buy button stays disabled and the placeholders
            // and default devices stay on screen.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the token, a perpage value of "1" and the room id taken from the
                // arguments.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", CompressUrl.getToken());
                params.put("perpage", "1");
                params.put("id", roomId);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /****************************评价ListView************************************/
    private PingJiaAdapter mPingJiaAdapter;

    /**
     * Backs the review ListView; mHandler gives it the com.info list of each successful response.
     */
    class PingJiaAdapter extends BaseAdapter {

        List<ClassRoomDetail.PingJiaInfo> info;

        private void setData(List<ClassRoomDetail.PingJiaInfo> info) {
            this.info = info;

        }

        @Override
        public int getCount() {
            // Reports zero rows until setData has been called, so the list can be attached in
            // initView before any data exists.
            return info == null ? 0 : info.size();
        }

        @Override
        public ClassRoomDetail.PingJiaInfo getItem(int position) {
            return info.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds each row from item_pingjia_rentclassroom; the tv_fenshu field shows the
            // review's comment and tv_major its course category name.
            View view = View.inflate(YXApplication.applicationContext, R.layout.item_pingjia_rentclassroom, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(getItem(position).student_name);
            ((TextView) view.findViewById(R.id.tv_fenshu)).setText(getItem(position).comment);
            ((TextView) view.findViewById(R.id.tv_info)).setText(getItem(position).info);
            ((TextView) view.findViewById(R.id.tv_major)).setText(getItem(position).course_cate_name);
            ((TextView) view.findViewById(R.id.tv_time)).setText(getItem(position).ctime);

            return view;
        }

    }


}
