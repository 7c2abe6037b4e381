/*
 * Lets the user pick one classroom category from a two-level list loaded from the server, and
 * hands the pick back through the SetCategory callback. onCreateView inflates the views, wires the
 * title bar and posts a form request. A parsed reply with code "0" makes mHandler run init(),
 * which turns the reply into CategoryKindsBean groups and attaches MyAdapter with every group
 * expanded. MyAdapter lays each group's children out four to a row and tags each cell with an
 * ItemPos. Its onClick resolves that tag, ignores the "其他" entry and items already listed, calls
 * selectCategory, pops the fragment and adds a removable chip to ll_fenleitext. mRequestQueue
 * carries both the category request and every group icon request, and mAllCategoryBean passes the
 * parsed reply from onResponse to init().
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.AllCategoryBean;
import cn.lanvevia.yxtea.bean.CategoryChildBean;
import cn.lanvevia.yxtea.bean.CategoryKindsBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.widget.LinearLayoutAuto;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chip row, ll_fenleitext, belongs to this fragment's own inflated layout, and onClick pops
 * the fragment on each successful pick.
 */
public class ClassroomCategoryFragment extends YXBaseFragment {

    public static final String TAG = ClassroomCategoryFragment.class
            .getSimpleName();
    private ImageView action_back;
    /**
     * Written by onResponse from the parsed reply and read only by init(). It stays null until a
     * parseable reply arrives, and init() runs only once the code has been checked as "0".
     */
    private AllCategoryBean mAllCategoryBean;
    /**
     * Taken from the shared YXHelper queue in onCreateView. It is used for the category POST and
     * for a fresh ImageRequest on every group header bind.
     */
    private RequestQueue mRequestQueue;
    private TextView tv_save;
    private View view;
    /**
     * Holds the chip TextViews that onClick adds. Each chip's text is "group-child" and its tag is
     * the child's getChild_tag() value. onClick's duplicate check compares a tapped item against
     * these chip texts.
     */
    private LinearLayoutAuto ll_fenleitext;
    private ExpandableListView elv;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the fragment. Only what 0 leads to init(); every other value, including the 1
     * sent from onCreateView, falls through to default and does nothing.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    init();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the picked child's name and getChild_tag() value. Only the one-argument constructor
     * sets it, and onClick calls it without a check, so a selection needs a fragment built with a
     * listener.
     */
    private SetCategory mSetCategory;

    public interface SetCategory {
        void selectCategory(String category, String category_id);
    }

    /**
     * Leaves mSetCategory null.
     */
    public ClassroomCategoryFragment() {
        super();
    }

    public ClassroomCategoryFragment(SetCategory mSetCategory) {
        super();
        this.mSetCategory = mSetCategory;
    }

    /**
     * The order of steps matters. view must be inflated before initTitleBar() looks up
     * action_back, action_back must exist before its listener is set, and mRequestQueue must be
     * assigned before initdata() queues the request. The list stays without an adapter until the
     * reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_categorymajor, container, false);
        elv = (ExpandableListView) view.findViewById(R.id.elv);
        // 记录添加分类TextView的LinearLayout
        ll_fenleitext = (LinearLayoutAuto) view.findViewById(R.id.ll_fenleitext);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        // Assigned before initdata(), which adds the category request to this queue. MyAdapter
        // later queues the icon requests on it as well.
        mRequestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
        // Also assigns action_back, which the click listener below needs.
        initTitleBar();
        // Only queues the request. The list is filled later, when a code-0 reply reaches init()
        // through mHandler.
        initdata();
        // Removes the default expand/collapse arrow from the group headers.
        elv.setGroupIndicator(null);
        // Leaves without calling selectCategory, so the caller gets no category on this path.
        action_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassroomCategoryFragment.this.getFragmentManager().popBackStack();
            }
        });

        // The save button is hidden because a pick is delivered right away in onClick.
        tv_save.setVisibility(View.GONE);
        // Sends what 1, which handleMessage ignores. Only the what 0 sent after a successful reply
        // builds the list.
        mHandler.sendEmptyMessage(1);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the adapter's group list from mAllCategoryBean. It requires mAllCategoryBean and each
     * group's data list to be non-null, and it runs only through the handler after a code-0
     * response.
     */
    private void init() {
        // 初始化全部分类
        List<CategoryKindsBean> categoryKindsBean = new ArrayList<CategoryKindsBean>();
        // Declared outside both loops because the expand loop below reuses it.
        int i;
        // Copies each group's icon, cname and pid, and each child's cname and id, into adapter
        // beans, keeping the server order. For example, a reply with two groups of 5 and 8
        // children gives two CategoryKindsBean holding 5 and 8 CategoryChildBean, which the
        // adapter shows as 2 rows each.
        for (i = 0; i < mAllCategoryBean.data.size(); i++) {
            List<CategoryChildBean> cs = new ArrayList<CategoryChildBean>();
            for (int j = 0; j < mAllCategoryBean.data.get(i).data.size(); j++) {
                CategoryChildBean c = new CategoryChildBean(
                        mAllCategoryBean.data.get(i).data.get(j).cname,
                        mAllCategoryBean.data.get(i).data.get(j).id);
                cs.add(c);
            }
            CategoryKindsBean k = new CategoryKindsBean(
                    mAllCategoryBean.data.get(i).icon,
                    mAllCategoryBean.data.get(i).cname,
                    mAllCategoryBean.data.get(i).pid,
                    cs);
            categoryKindsBean.add(k);
        }
        // A new adapter and list are made on each call. getActivity() supplies the context used to
        // inflate the group and child rows.
        MyAdapter adapter = new MyAdapter(categoryKindsBean, getActivity());

        elv.setAdapter(adapter);
        // Expands every group so that all category rows show without tapping a header.
        for (i = 0; i < categoryKindsBean.size(); i++) {
            elv.expandGroup(i);
        }
    }

    /**
     * Builds and queues a POST for the whole category tree. onResponse parses it and signals
     * mHandler instead of calling init() itself. The error listener only logs, and the fragment
     * does not send the request again.
     */
    private void initdata() {

        StringRequest stringRequest2 = new StringRequest(Request.Method.POST,
                CompressUrl.getUserMajorCategory(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 从网络获取所有分类，并显示
                        L.i("" + response);
                        Gson gson = new Gson();
                        // Gson leaves fields absent from the JSON as null, and init() needs data
                        // and every group's data list to be present. A reply that is not JSON or
                        // not code 0 is only logged above, like a failed request.
                        try {
                            mAllCategoryBean = gson.fromJson(response, AllCategoryBean.class);
                        } catch (JsonSyntaxException e) {
                            return;
                        }
                        if (mAllCategoryBean == null || !"0".equals(mAllCategoryBean.code)) {
                            return;
                        }
                        // This is the only message that mHandler acts on. By now mAllCategoryBean
                        // holds a reply whose code is "0".
                        mHandler.sendEmptyMessage(0);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list keeps no adapter, so the screen shows only the title
                        // bar and the empty list.
                        L.i("" + error.getMessage());
                    }
                }) {
            // 请求提交参数用户uid
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                // The uid is read through SPUtils with the application context, so it does not
                // depend on the fragment being attached.
                params.put("id", SPUtils.getUid(YXApplication.getAppContext()));
                params.put("token", CompressUrl.getToken());
                params.put("os", "android");
                return params;
            }
        };
        // Requests on the shared queue are not tied to this fragment, so the reply may still
        // arrive after the fragment has been popped.
        mRequestQueue.add(stringRequest2);

    }

    /**
     * Reads from view, so it must run after inflation in onCreateView. It sets action_back, which
     * onCreateView then uses.
     */
    @Override
    public void initTitleBar() {
        action_back = (ImageView) view.findViewById(R.id.action_back);
        ((TextView) view.findViewById(R.id.action_title)).setText("选择教室功能");
    }

    /**
     * Shows each CategoryKindsBean as a header with a remotely loaded icon and packs its children
     * four to a row. Every cell's click comes back to this adapter's onClick. getChild and
     * getGroup return null and every id is 0, so the list's own item lookups carry no data.
     * Positions travel only through the ItemPos tags.
     */
    public class MyAdapter extends BaseExpandableListAdapter implements
            View.OnClickListener {

        private Context mContext;
        private List<CategoryKindsBean> categoryKindsBean;
        // 子节点单行显示数目
        private int chileRowCount = 4;

        /**
         * Keeps the list it is given. init() builds a new list for every adapter it creates.
         */
        public MyAdapter(List<CategoryKindsBean> categoryKindsBean, Context mContext) {
            super();
            this.categoryKindsBean = categoryKindsBean;
            this.mContext = mContext;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Row childPosition covers child indices 4*childPosition to 4*childPosition+3. In a group
         * whose size is not a multiple of four, the last row shows only the leftover cells and
         * hides the others with INVISIBLE, so the visible cells keep their columns. For example,
         * with 10 children, rows 0 and 1 show indices 0-7, and row 2 (10 % 4 == 2, 10 / 4 == 2)
         * shows 8 and 9.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderChild cHolder;
            // Recycled rows keep their ViewHolderChild in the view tag, so the lookups run only
            // once per inflated row.
            if (convertView == null) {
                cHolder = new ViewHolderChild();
                convertView = View.inflate(mContext, R.layout.child_item, null);
                cHolder.tv1 = (TextView) convertView.findViewById(R.id.tv_name1);
                cHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_name2);
                cHolder.tv3 = (TextView) convertView.findViewById(R.id.tv_name3);
                cHolder.tv4 = (TextView) convertView.findViewById(R.id.tv_name4);
                convertView.setTag(cHolder);
            } else {
                cHolder = (ViewHolderChild) convertView.getTag();
            }

            // Rows are counted in getChildrenCount, so this list has at least one item at index
            // 4*childPosition.
            List<CategoryChildBean> cs = categoryKindsBean.get(groupPosition).getChilds();
            // 根据子类数据确定显示item个数
            if (cs.size() % chileRowCount == 0 && childPosition == (cs.size() / chileRowCount)) {
                cHolder.tv1.setVisibility(View.VISIBLE);
                cHolder.tv2.setVisibility(View.VISIBLE);
                cHolder.tv3.setVisibility(View.VISIBLE);
                cHolder.tv4.setVisibility(View.VISIBLE);
                // 设置tag，记录tag的位置方便获取数据
                ItemPos itemPos1 = new ItemPos(groupPosition, chileRowCount * childPosition);
                ItemPos itemPos2 = new ItemPos(groupPosition, chileRowCount * childPosition + 1);
                ItemPos itemPos3 = new ItemPos(groupPosition, chileRowCount * childPosition + 2);
                ItemPos itemPos4 = new ItemPos(groupPosition, chileRowCount * childPosition + 3);
                cHolder.tv1.setTag(itemPos1);
                cHolder.tv2.setTag(itemPos2);
                cHolder.tv3.setTag(itemPos3);
                cHolder.tv4.setTag(itemPos4);

                cHolder.tv1.setText(cs.get(childPosition * chileRowCount).getName());
                cHolder.tv2.setText(cs.get(childPosition * chileRowCount + 1).getName());
                cHolder.tv3.setText(cs.get(childPosition * chileRowCount + 2).getName());
                cHolder.tv4.setText(cs.get(childPosition * chileRowCount + 3).getName());

            } else if (cs.size() % chileRowCount == 1 && childPosition == (cs.size() / chileRowCount)) {
                cHolder.tv1.setVisibility(View.VISIBLE);
                cHolder.tv2.setVisibility(View.INVISIBLE);
                cHolder.tv3.setVisibility(View.INVISIBLE);
                cHolder.tv4.setVisibility(View.INVISIBLE);

                cHolder.tv1.setText(cs.get(childPosition * chileRowCount).getName());

                ItemPos itemPos1 = new ItemPos(groupPosition, chileRowCount * childPosition);
                cHolder.tv1.setTag(itemPos1);
            } else if (cs.size() % chileRowCount == 2 && childPosition == (cs.size() / chileRowCount)) {
                cHolder.tv1.setVisibility(View.VISIBLE);
                cHolder.tv2.setVisibility(View.VISIBLE);
                cHolder.tv3.setVisibility(View.INVISIBLE);
                cHolder.tv4.setVisibility(View.INVISIBLE);

                cHolder.tv1.setText(cs.get(childPosition * chileRowCount).getName());
                cHolder.tv2.setText(cs.get(childPosition * chileRowCount + 1).getName());

                ItemPos itemPos1 = new ItemPos(groupPosition, chileRowCount * childPosition);
                ItemPos itemPos2 = new ItemPos(groupPosition, chileRowCount * childPosition + 1);
                cHolder.tv1.setTag(itemPos1);
                cHolder.tv2.setTag(itemPos2);
            } else if (cs.size() % chileRowCount == 3 && childPosition == (cs.size() / chileRowCount)) {
                cHolder.tv1.setVisibility(View.VISIBLE);
                cHolder.tv2.setVisibility(View.VISIBLE);
                cHolder.tv3.setVisibility(View.VISIBLE);
                cHolder.tv4.setVisibility(View.INVISIBLE);

                cHolder.tv1.setText(cs.get(childPosition * chileRowCount).getName());
                cHolder.tv2.setText(cs.get(childPosition * chileRowCount + 1).getName());
                cHolder.tv3.setText(cs.get(childPosition * chileRowCount + 2).getName());

                ItemPos itemPos1 = new ItemPos(groupPosition, chileRowCount * childPosition);
                ItemPos itemPos2 = new ItemPos(groupPosition, chileRowCount * childPosition + 1);
                ItemPos itemPos3 = new ItemPos(groupPosition, chileRowCount * childPosition + 2);
                cHolder.tv1.setTag(itemPos1);
                cHolder.tv2.setTag(itemPos2);
                cHolder.tv3.setTag(itemPos3);
            } else {
                // Any row that is not a short last row is full. The group therefore has an item at
                // index 4*childPosition+3, and all four cells are shown.
                cHolder.tv1.setVisibility(View.VISIBLE);
                cHolder.tv2.setVisibility(View.VISIBLE);
                cHolder.tv3.setVisibility(View.VISIBLE);
                cHolder.tv4.setVisibility(View.VISIBLE);

                cHolder.tv1.setText(cs.get(childPosition * chileRowCount).getName());
                cHolder.tv2.setText(cs.get(childPosition * chileRowCount + 1).getName());
                cHolder.tv3.setText(cs.get(childPosition * chileRowCount + 2).getName());
                cHolder.tv4.setText(cs.get(childPosition * chileRowCount + 3).getName());

                ItemPos itemPos1 = new ItemPos(groupPosition, chileRowCount * childPosition);
                ItemPos itemPos2 = new ItemPos(groupPosition, chileRowCount * childPosition + 1);
                ItemPos itemPos3 = new ItemPos(groupPosition, chileRowCount * childPosition + 2);
                ItemPos itemPos4 = new ItemPos(groupPosition, chileRowCount * childPosition + 3);
                cHolder.tv1.setTag(itemPos1);
                cHolder.tv2.setTag(itemPos2);
                cHolder.tv3.setTag(itemPos3);
                cHolder.tv4.setTag(itemPos4);
            }
            // Listeners are set again on every bind. They all point to this adapter, and each
            // cell's ItemPos tag tells onClick which child was tapped.
            cHolder.tv1.setOnClickListener(this);
            cHolder.tv2.setOnClickListener(this);
            cHolder.tv3.setOnClickListener(this);
            cHolder.tv4.setOnClickListener(this);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns the number of rows, not the number of categories: ceil(size / 4). For
            // example, 10 categories give 3 rows. A null list, a null group or a null child list
            // counts as 0 rows.
            return categoryKindsBean == null ? 0
                    : categoryKindsBean.get(groupPosition) == null ? 0
                            : categoryKindsBean.get(groupPosition).getChilds() == null ? 0
                                    : categoryKindsBean.get(groupPosition).getChilds()
                                            .size() % chileRowCount == 0 ? categoryKindsBean
                                            .get(groupPosition).getChilds()
                                            .size() / chileRowCount
                                            : (categoryKindsBean.get(groupPosition)
                                                    .getChilds().size() / chileRowCount + 1);
        }

        /**
         * Returns no object for a group. Group data is read straight from categoryKindsBean by
         * position.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // A null list gives zero groups, the same as an empty one.
            return categoryKindsBean == null ? 0 : categoryKindsBean.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Sets the name and starts a new icon request on every bind, including for recycled
         * headers. The callbacks write into the holder captured as holder1, which belongs to the
         * view being returned.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.group_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_kinds);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads the group by position, so groupPosition must be below getGroupCount().
            CategoryKindsBean k = categoryKindsBean.get(groupPosition);
            holder.name.setText(k.getName());
            String imgurl = k.getImgUrl();

            final ViewHolder holder1 = holder;

            // With maxWidth and maxHeight set to 0, Volley decodes the image at its full size.
            // RGB_565 uses two bytes per pixel and drops alpha. A null bitmap and a request error
            // both show the shibai drawable.
            ImageRequest imageRequest = new ImageRequest(imgurl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (response != null) {
                                holder1.icon.setImageBitmap(response);
                            } else {
                                holder1.icon.setImageResource(R.drawable.shibai);
                            }
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder1.icon.setImageResource(R.drawable.shibai);
                        }
                    });
            // No request is cancelled when a header is rebound, so one view can receive more than
            // one response.
            mRequestQueue.add(imageRequest);
            return convertView;
        }

        /**
         * The ids are all 0 and so not stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Child rows themselves cannot be selected. Picks happen only through the per-cell
         * listeners that reach onClick.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Hides the soft keyboard, then finds the child through the tapped cell's ItemPos. Each of
         * the four id cases runs the same steps in the same order: the "其他" check, the duplicate
         * check against ll_fenleitext, selectCategory, popBackStack, and then the chip.
         */
        @Override
        public void onClick(View v) {
            KeyBoardUtils.dismissSoftKeyboard(getActivity());
            // getChildView sets the tag before it attaches the listener. childPos is an index into
            // getChilds(), not a row number; for example, row 2, third cell gives childPos 10.
            ItemPos itemPos = (ItemPos) v.getTag();
            final int groPos = itemPos.groupPos;
            final int chiPos = itemPos.childPos;
            switch (v.getId()) {
                case R.id.tv_name1:
                    // A child named exactly "其他" cannot be picked. Tapping it only shows a toast
                    // with its name, and neither selectCategory nor popBackStack runs.
                    if ("其他".equals(categoryKindsBean.get(groPos).getChilds()
                            .get(chiPos)
                            .getName())) {
                        cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                categoryKindsBean.get(groPos).getChilds().get(chiPos)
                                        .getName());
                    } else {
                        // Builds the tapped item's "group-child" text and compares it with each
                        // chip already present. A match shows the "已经选择了" toast and returns before
                        // the callback or the pop. For example, group "A" and child "B" match an
                        // existing chip reading "A-B".
                        for (int i = 0; i < ll_fenleitext.getChildCount(); i++) {
                            if ((categoryKindsBean.get(groPos).getName() + "-" + categoryKindsBean
                                    .get(groPos).getChilds().get(chiPos).getName())
                                            .equals(((TextView) ll_fenleitext
                                                    .getChildAt(i)).getText())) {
                                cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                        "已经选择了"
                                                + categoryKindsBean.get(groPos)
                                                        .getChilds()
                                                        .get(chiPos).getName());
                                return;
                            }
                        }
                        // Builds the chip. setMargins and setPadding take pixels, and
                        // setTextSize(18) uses sp; the text is blue on a white background.
                        final TextView tx = new TextView(getActivity());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(5, 5, 5, 5);
                        tx.setLayoutParams(lp);
                        tx.setGravity(Gravity.CENTER_VERTICAL);
                        tx.setTextSize(18);
                        tx.setPadding(10, 10, 10, 10);
                        tx.setBackgroundColor(Color.WHITE);
                        tx.setTextColor(Color.rgb(50, 144, 240));
                        // Passes the child's name and its getChild_tag() value to the listener.
                        // This must happen before the chip lines below, because a duplicate has
                        // already returned earlier.
                        mSetCategory.selectCategory(categoryKindsBean.get(groPos)
                                .getChilds().get(chiPos).getName(),
                                categoryKindsBean.get(groPos)
                                        .getChilds().get(chiPos).getChild_tag());
                        // popBackStack only queues the pop, so the lines below still run and add
                        // the chip to this fragment's layout.
                        ClassroomCategoryFragment.this.getFragmentManager().popBackStack();
                        // The chip text uses the same "group-child" form as the duplicate check
                        // above, which is what lets that check find it again.
                        String text = categoryKindsBean.get(groPos).getName() + "-"
                                + categoryKindsBean.get(groPos).getChilds()
                                        .get(chiPos).getName();
                        tx.setText(text);
                        // The chip keeps the child's tag, so a chip can be traced back to the
                        // value passed to selectCategory.
                        tx.setTag(categoryKindsBean.get(groPos).getChilds()
                                .get(chiPos).getChild_tag());
                        // Tapping a chip removes it, and that item then passes the duplicate check
                        // again.
                        tx.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View clickedView) {
                                ll_fenleitext.removeView(tx);
                            }
                        });
                        ll_fenleitext.addView(tx);
                    }
                    break;
                // The tv_name2, tv_name3 and tv_name4 cases repeat the tv_name1 steps, with the
                // item taken from ItemPos. A change to one case has to be made in all four.
                case R.id.tv_name2:
                    if ("其他".equals(categoryKindsBean.get(groPos).getChilds()
                            .get(chiPos)
                            .getName())) {
                        cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                categoryKindsBean.get(groPos).getChilds().get(chiPos)
                                        .getName());
                    } else {
                        for (int i = 0; i < ll_fenleitext.getChildCount(); i++) {
                            if ((categoryKindsBean.get(groPos).getName() + "-" + categoryKindsBean
                                    .get(groPos).getChilds().get(chiPos).getName())
                                            .equals(((TextView) ll_fenleitext
                                                    .getChildAt(i)).getText())) {
                                cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                        "已经选择了"
                                                + categoryKindsBean.get(groPos)
                                                        .getChilds()
                                                        .get(chiPos).getName());
                                return;
                            }
                        }
                        final TextView tx = new TextView(getActivity());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(5, 5, 5, 5);
                        tx.setLayoutParams(lp);
                        tx.setGravity(Gravity.CENTER_VERTICAL);
                        tx.setTextSize(18);
                        tx.setPadding(10, 10, 10, 10);
                        tx.setBackgroundColor(Color.WHITE);
                        tx.setTextColor(Color.rgb(50, 144, 240));
                        mSetCategory.selectCategory(categoryKindsBean.get(groPos)
                                .getChilds().get(chiPos).getName(),
                                categoryKindsBean.get(groPos)
                                        .getChilds().get(chiPos).getChild_tag());
                        ClassroomCategoryFragment.this.getFragmentManager().popBackStack();
                        tx.setText(categoryKindsBean.get(groPos).getName() + "-"
                                + categoryKindsBean.get(groPos).getChilds()
                                        .get(chiPos).getName());
                        tx.setTag(categoryKindsBean.get(groPos).getChilds()
                                .get(chiPos).getChild_tag());
                        tx.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View clickedView) {
                                ll_fenleitext.removeView(tx);
                            }
                        });
                        ll_fenleitext.addView(tx);
                    }
                    break;
                case R.id.tv_name3:
                    if ("其他".equals(categoryKindsBean.get(groPos).getChilds()
                            .get(chiPos)
                            .getName())) {
                        cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                categoryKindsBean.get(groPos).getChilds().get(chiPos)
                                        .getName());
                    } else {
                        for (int i = 0; i < ll_fenleitext.getChildCount(); i++) {
                            if ((categoryKindsBean.get(groPos).getName() + "-" + categoryKindsBean
                                    .get(groPos).getChilds().get(chiPos).getName())
                                            .equals(((TextView) ll_fenleitext
                                                    .getChildAt(i)).getText())) {
                                cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                        "已经选择了"
                                                + categoryKindsBean.get(groPos)
                                                        .getChilds()
                                                        .get(chiPos).getName());
                                return;
                            }
                        }
                        final TextView tx = new TextView(getActivity());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(5, 5, 5, 5);
                        tx.setLayoutParams(lp);
                        tx.setGravity(Gravity.CENTER_VERTICAL);
                        tx.setTextSize(18);
                        tx.setPadding(10, 10, 10, 10);
                        tx.setBackgroundColor(Color.WHITE);
                        tx.setTextColor(Color.rgb(50, 144, 240));
                        mSetCategory.selectCategory(categoryKindsBean.get(groPos)
                                .getChilds().get(chiPos).getName(),
                                categoryKindsBean.get(groPos)
                                        .getChilds().get(chiPos).getChild_tag());
                        ClassroomCategoryFragment.this.getFragmentManager().popBackStack();
                        tx.setText(categoryKindsBean.get(groPos).getName() + "-"
                                + categoryKindsBean.get(groPos).getChilds()
                                        .get(chiPos).getName());
                        tx.setTag(categoryKindsBean.get(groPos).getChilds()
                                .get(chiPos).getChild_tag());
                        tx.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View clickedView) {
                                ll_fenleitext.removeView(tx);
                            }
                        });
                        ll_fenleitext.addView(tx);
                    }
                    break;
                case R.id.tv_name4:
                    if ("其他".equals(categoryKindsBean.get(groPos).getChilds()
                            .get(chiPos)
                            .getName())) {
                        cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                categoryKindsBean.get(groPos).getChilds().get(chiPos)
                                        .getName());
                    } else {
                        for (int i = 0; i < ll_fenleitext.getChildCount(); i++) {
                            if ((categoryKindsBean.get(groPos).getName() + "-" + categoryKindsBean
                                    .get(groPos).getChilds().get(chiPos).getName())
                                            .equals(((TextView) ll_fenleitext
                                                    .getChildAt(i)).getText())) {
                                cn.lanvevia.yxtea.util.T.showShort(getActivity(),
                                        "已经选择了"
                                                + categoryKindsBean.get(groPos)
                                                        .getChilds()
                                                        .get(chiPos).getName());
                                return;
                            }
                        }
                        final TextView tx = new TextView(getActivity());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(5, 5, 5, 5);
                        tx.setLayoutParams(lp);
                        tx.setGravity(Gravity.CENTER_VERTICAL);
                        tx.setTextSize(18);
                        tx.setPadding(10, 10, 10, 10);
                        tx.setBackgroundColor(Color.WHITE);
                        tx.setTextColor(Color.rgb(50, 144, 240));
                        mSetCategory.selectCategory(categoryKindsBean.get(groPos)
                                .getChilds().get(chiPos).getName(),
                                categoryKindsBean.get(groPos)
                                        .getChilds().get(chiPos).getChild_tag());
                        ClassroomCategoryFragment.this.getFragmentManager().popBackStack();
                        tx.setText(categoryKindsBean.get(groPos).getName() + "-"
                                + categoryKindsBean.get(groPos).getChilds()
                                        .get(chiPos).getName());
                        tx.setTag(categoryKindsBean.get(groPos).getChilds()
                                .get(chiPos).getChild_tag());
                        tx.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View clickedView) {
                                ll_fenleitext.removeView(tx);
                            }
                        });
                        ll_fenleitext.addView(tx);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Caches a group header's icon and name views in the header's tag.
         */
        class ViewHolder {
            ImageView icon;
            TextView name;
        }

        /**
         * Caches the four cells of a child row. The cell count matches the chileRowCount of 4 that
         * getChildView and getChildrenCount rely on.
         */
        class ViewHolderChild {
            TextView tv1;
            TextView tv2;
            TextView tv3;
            TextView tv4;
        }

        /**
         * Stored as a cell's tag. groupPos indexes categoryKindsBean and childPos indexes that
         * group's getChilds(). For example, row 1, fourth cell gives childPos 4*1+3 = 7.
         */
        class ItemPos {
            int groupPos;
            int childPos;

            public ItemPos(int group_pos, int child_pos) {
                super();
                groupPos = group_pos;
                childPos = child_pos;
            }

        }
    }

    /**
     * Returns false for every back press. This fragment adds no back handling of its own beyond
     * the title-bar button.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
