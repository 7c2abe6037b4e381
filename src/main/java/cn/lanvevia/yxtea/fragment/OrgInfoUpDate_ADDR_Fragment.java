/*
 * Lets the user pick an address from Baidu map place suggestions and saves it together with the
 * typed text. initdata starts a suggestion search for the passed locate address, or the hint, and
 * searches again on each non-empty edit, always within the city "北京". onGetSuggestionResult turns
 * the results into CityInfoBean rows in citylist, which MyListAdapter displays. setLocal copies a
 * row's city, district, place and coordinates into the city_* fields, either for row 0 when it is
 * drawn or for a tapped row. update reads those fields and the field text and posts them, so the
 * location saved is the last row setLocal applied.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.CityInfoBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p>描述:  地址修改界面</p>
 */
@SuppressLint("HandlerLeak")
public class OrgInfoUpDate_ADDR_Fragment extends YXBaseFragment implements View.OnClickListener,OnGetSuggestionResultListener {
    private TextView save_info;
    private ImageView action_back;
    private TextView action_title;
    private String mTitle;
    private String mHit;
    /**
     * Preferred over the hint as the first search keyword whenever it is non-empty.
     */
    private String mLocateAddr;
    private View view;
    private EditText autotv;
    private SuggestionSearch mSuggestionSearch = null;
    private ListView list_view;
    private MyListAdapter mAdaptet;
    /**
     * Coordinates stay 0.0 until setLocal copies a suggestion, and are sent as "0.0" in that case.
     */
    private double city_Lat = 0.0;
    private double city_Lon = 0.0;
    private String city_province;// 省
    private String city_city;//市
    private String city_county;//地区
    private String city_place;//地址
    /**
     * First row of the last non-empty result, kept so that an empty result shows this one row
     * instead of clearing the list.
     */
    private CityInfoBean latestCityInfoBean;
    /**
     * Written only by onGetSuggestionResult and read by the adapter. It is cleared and refilled in
     * place, never replaced, so the adapter always reads the same list object.
     */
    private List<CityInfoBean> citylist = new ArrayList<CityInfoBean>();

    /**
     * Created without a looper, so it runs on the looper of the thread that constructed the
     * fragment. Message 0 is the only one handled, and it attaches the adapter, so the list shows
     * nothing until the first suggestion callback arrives.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    list_view.setAdapter(mAdaptet);
                    break;
            }
        }
    };

    public static OrgInfoUpDate_ADDR_Fragment newInstance(String title, String hit, String locateAddr) {
        OrgInfoUpDate_ADDR_Fragment fragment = new OrgInfoUpDate_ADDR_Fragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("hit", hit);
        args.putString("locate", locateAddr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_teainfo_update_addr, container, false);
        initTitleBar();
        if (this.getArguments() != null) {
            mTitle = this.getArguments().getString("title");
            mHit = this.getArguments().getString("hit");
            mLocateAddr = this.getArguments().getString("locate");
        }
        initdata();
        return view;
    }

    private void initdata() {
        save_info = (TextView) view.findViewById(R.id.save_info);
        autotv = (EditText) view.findViewById(R.id.searchkey);
        action_title.setText(mTitle);
        autotv.setText(mHit);
        // Selecting the whole hint lets the first keystroke replace it. This needs a non-null hit
        // argument, because length() is called on it.
        autotv.setSelection(0,mHit.length());
        list_view = (ListView) view.findViewById(R.id.list_view);
        save_info.setOnClickListener(this);
        action_back.setOnClickListener(this);
        mAdaptet = new MyListAdapter();
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // 在发起检索请求前要引用检索建议
        String searchKey = TextUtils.isEmpty(mLocateAddr) ? mHit : mLocateAddr;
        // The result comes back asynchronously in onGetSuggestionResult, not from this call.
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(searchKey).city("北京"));
        autotv.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Clearing the field sends no request, so the list keeps its last results. Text
                // written by setLocal also arrives here and starts a new search for the chosen
                // key.
                if (cs.length() > 0) {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString()).city("北京"));
                }
            }
        });
    }

    @Override
    public void onGetSuggestionResult( SuggestionResult res ) {
        // A non-empty result replaces the whole list. The description joins city and district with
        // no separator, so city "A" and district "B" give "AB". A suggestion without a point
        // leaves latitude and longitude unset on its bean.
        if( res != null && res.getAllSuggestions() != null && res.getAllSuggestions().size() > 0 ){
            citylist.clear();
            for ( SuggestionResult.SuggestionInfo info : res.getAllSuggestions() ) {
                CityInfoBean cb = new CityInfoBean();
                cb.keyname = info.key;
                cb.descrip = info.city + info.district;
                cb.city_city = info.city;
                cb.city_county = info.district;
                cb.city_place = info.key;
                if(info.pt != null){
                    cb.latitude = info.pt.latitude;
                    cb.longitude = info.pt.longitude;
                }
                citylist.add(cb);
            }
            latestCityInfoBean = citylist.get(0);
        }else{
            if(latestCityInfoBean != null){
                citylist.clear();
                citylist.add(latestCityInfoBean);
            }
        }
        // The change is announced and message 0 then attaches the adapter again, which is what
        // makes the list appear after the first result.
        mAdaptet.notifyDataSetChanged();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View arg0) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (!NetWorkHelper.breakViewClick(arg0)) {
            switch (arg0.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;

            case R.id.save_info:
                update();
                break;
            }
        }
    }

    private void update() {
        Map<String, String> map = new HashMap<>();
        // The location fields come from the last setLocal call; if none has run they are null and
        // the coordinates are 0.0.
        map.put("id", SPUtils.getUid(YXApplication.getAppContext()));
        map.put("token", CompressUrl.getToken());
        map.put("api_version", "1");
        map.put("province", city_province);
        map.put("city", city_city);
        map.put("county", city_county);
        map.put("locateAddr", city_place);
        // The field text is sent untrimmed as the place, separately from the suggestion key sent
        // as locateAddr.
        map.put("place", autotv.getText().toString());
        map.put("x", String.valueOf(city_Lat));
        map.put("y", String.valueOf(city_Lon));
        RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());
        Request<JSONObject> request = new NormalPostRequest(CompressUrl.getUpdataArea(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only code 203006 counts as failure; every other code toasts success and
                    // leaves the screen.
                    switch (code) {
                    case 203006:
                        T.showShort(YXApplication.getAppContext(), "修改失败");
                        break;
                    default:
                        T.showShort(YXApplication.getAppContext(), "修改成功");
                        getFragmentManager().popBackStack();
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.i("" + error.toString());
                T.showShort(YXApplication.getAppContext(), "修改失败");
            }
        }, map);
        requestQueue.add(request);
    }

    /* 标题栏初始化 */
    @Override
    public void initTitleBar() {
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
    }

    /**
     * Caches a row's two text views in the row's tag so recycled rows skip the view lookups.
     */
    public class ViewHolder {
        public TextView tv_key;
        public TextView tx_descrip;
    }

    class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return citylist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return citylist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {

            // The position doubles as the item id.
            return arg0;

        }

        @Override
        public View getView(final int arg0, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;

            // Rows are inflated only when the list has none to recycle; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(YXApplication.getAppContext(), R.layout.item_city_suggestpoi, null);
                holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
                holder.tx_descrip = (TextView) convertView.findViewById(R.id.tx_descrip);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            final CityInfoBean cityInfoBean = citylist.get(arg0);
            // Drawing row 0 makes the first suggestion the default selection without touching the
            // text. A tapped row has put its key in the field, and while the field still shows the
            // place applied last, a redraw keeps that place.
            if(arg0 == 0 && !autotv.getText().toString().equals(city_place)){
                setLocal(cityInfoBean,false);
            }
            holder.tv_key.setText(cityInfoBean.keyname);
            holder.tx_descrip.setText(cityInfoBean.descrip);

            // The listener is replaced on every bind, so a recycled row selects the bean it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtils.dismissSoftKeyboard(getActivity());
                    // Passing true writes the key into the field, which fires the text watcher and
                    // a fresh suggestion search for that key.
                    setLocal(cityInfoBean,true);
                }
            });
            return convertView;
        }

    }

    /**
     * A null bean changes nothing. With setText false only the stored fields change and the user's
     * text is left alone. With true the key replaces the text and the cursor moves to its end.
     */
    private void setLocal(CityInfoBean cityInfoBean,boolean setText) {
        if (cityInfoBean != null) {
            city_province = cityInfoBean.city_province;
            city_city = cityInfoBean.city_city;
            city_county = cityInfoBean.city_county;
            city_place = cityInfoBean.city_place;
            city_Lat = cityInfoBean.latitude;
            city_Lon = cityInfoBean.longitude;
            if(setText){
                autotv.setText(cityInfoBean.keyname);
                autotv.setSelection(autotv.getText().length());
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
