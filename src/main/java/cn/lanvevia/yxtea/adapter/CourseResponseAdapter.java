/*
 * Shows course rows, deletes a course after a confirmation dialog, and loads one course's details
 * to open an edit screen. getView and setData bind each row and tag its delete icon with the item.
 * onClick skips taps that NetWorkHelper.breakViewClick rejects, then calls delete, which shows a
 * FloatDialogFragment. The dialog's listener posts the delete with OkHttp and removes the item on
 * success. editInfo posts the course id with Volley, parses the reply by course_type_id, and
 * replaces the content with the matching edit fragment. setDataSet clears the list first when what
 * is 1 and otherwise appends.
 */
package cn.lanvevia.yxtea.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.CourseResponse;
import cn.lanvevia.yxtea.bean.EditMoreCourseBean;
import cn.lanvevia.yxtea.bean.EditOne2OneCourseBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.fragment.CourseOne2OneEditFragment;
import cn.lanvevia.yxtea.fragment.FloatDialogFragment;
import cn.lanvevia.yxtea.fragment.UpdateCourseOfClassFragment;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseResponseAdapter extends BaseAdapter implements OnClickListener {

    private Context                context;

    private List<CourseResponse>   courseResponses;

    private FragmentManager        fragmentManager;
    FragmentActivity               activity;

    /**
     * Leaves the list as an empty ArrayList because setDataSet calls clear and addAll on it. The
     * three-argument form keeps whatever is passed, null included.
     */
    public CourseResponseAdapter(Context ctx, FragmentManager fm) {
        this(ctx, fm, null);
        courseResponses = new ArrayList<CourseResponse>();
    }

    public CourseResponseAdapter(Context ctx, FragmentManager fm, List<CourseResponse> courseResponses) {
        // The application context is kept for inflation, Picasso and messages; fragment work goes
        // through fragmentManager instead.
        this.context = ctx.getApplicationContext();
        this.fragmentManager = fm;
        this.courseResponses = courseResponses;
    }

    @Override
    public int getCount() {
        return courseResponses == null ? 0 : courseResponses.size();
    }

    @Override
    public CourseResponse getItem(int position) {
        return courseResponses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is course_id parsed as a long; a value that is not a number throws
        // NumberFormatException.
        return Long.parseLong(getItem(position).course_id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only for a freshly inflated row; later binds reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_course_list_detail, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_begin_time = (TextView) convertView.findViewById(R.id.tv_begin_time);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_course_type = (TextView) convertView.findViewById(R.id.tv_course_type);
            viewHolder.tv_teach_way = (TextView) convertView.findViewById(R.id.tv_teach_way);

            viewHolder.tv_age_group = (TextView) convertView.findViewById(R.id.tv_age_group);
            viewHolder.tv_publish_state = (TextView) convertView.findViewById(R.id.tv_publish_state);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.item_rl = (RelativeLayout) convertView.findViewById(R.id.item_rl);

            viewHolder.tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
            convertView.setTag(viewHolder);
            viewHolder.iv_delete.setOnClickListener(this);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        setData(viewHolder, position);
        return convertView;
    }

    /**
     * The begin time is shown only for course_type_id "1". Other types clear it so a recycled row
     * doesn't keep a previous course's time.
     */
    private void setData(ViewHolder viewHolder, int position) {
        CourseResponse item = getItem(position);
        if ("1".equals(item.course_type_id))
            viewHolder.tv_begin_time.setText(item.begin);
        else
            viewHolder.tv_begin_time.setText("");
        viewHolder.iv_delete.setTag(item);
        viewHolder.tv_title.setText(item.title);
        viewHolder.tv_course_type.setText(item.course_type);
        viewHolder.tv_teach_way.setText(item.teach_way);
        viewHolder.tv_age_group.setText(item.age_group);
        viewHolder.tv_publish_state.setText(item.publish_state_str);
        viewHolder.tv_price.setText(item.price);
        viewHolder.tv_old_price.setText("原价:" + item.old_price);

        // An empty image string becomes null, and Picasso then just shows the placeholder instead
        // of attempting a load.
        String img = item.img;
        if (TextUtils.isEmpty(img)) {
            img = null;
        }

        Picasso.with(context).load(img).placeholder(R.drawable.placeholder_kecheng).into(viewHolder.iv_icon);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        CourseResponse courseResponse = null;
        if (tag instanceof CourseResponse) {
            courseResponse = (CourseResponse) tag;
        }
        // When breakViewClick returns true the tap is ignored entirely, so rapid repeat taps don't
        // open several dialogs.
        boolean onFastClick = NetWorkHelper.breakViewClick(v);
        if (!onFastClick) {
            switch (v.getId()) {
                case R.id.iv_delete:
                    // 删除数据
                    delete(courseResponse);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Nothing is sent until the user confirms. The listener built here runs from the dialog and
     * carries the captured course into the request.
     */
    private void delete(final CourseResponse courseResponse) {
        // courseResponse is null when the clicked view's tag was not a CourseResponse, and then no
        // dialog appears.
        if (courseResponse == null) {
            return;
        }
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestBody postFormBody = new FormEncodingBuilder()
                        // 课程id
                        .add("id", courseResponse.course_id).add("token", CompressUrl.getToken()).build();
                Request request = new Request.Builder().url(CompressUrl.getCourseDeleteUrl()).post(postFormBody)
                        .build();

                YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        final String result = response.body().string();
                        // Parsing and any list change both run on the handler's thread. A code of
                        // "0" removes the row, while any other code shows the server's msg text.
                        YXHelper.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    if ("0".equals(code)) {
                                        courseResponses.remove(courseResponse);
                                        CourseResponseAdapter.this.notifyDataSetChanged();
                                    } else {
                                        String msg = jsonObject.optString("msg");
                                        Toast.makeText(YXApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON is only logged; the user sees no
                                    // message.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        YXHelper.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(context, "删除失败！");
                            }
                        });

                    }
                });
            }
        };

        // The dialog is added over R.id.content and put on the back stack, so Back dismisses it.
        FloatDialogFragment dialogFragment = new FloatDialogFragment("确认删除", "确认要删除么?", listener);
        fragmentManager.beginTransaction().add(R.id.content, dialogFragment).addToBackStack(FloatDialogFragment.TAG)
                .commit();

    }

    /**
     * Builds a new Volley queue for each call. position is read again when the params are built
     * and when the reply arrives, so it must still index the same course at both times.
     */
    public void editInfo(final int position) {
        RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                CompressUrl.getFindCourse(),
                new com.android.volley.Response.Listener<String>() {

                    private Object mEditCourseBean;

                    @Override
                    public void onResponse(String arg0) {
                        Gson gson = new Gson();
                        // course_type_id "2" is parsed as EditOne2OneCourseBean; every other value
                        // is parsed as EditMoreCourseBean.
                        if ("2".equals(courseResponses.get(position).course_type_id)) {
                            EditOne2OneCourseBean mEditCourseBean = gson.fromJson(arg0, EditOne2OneCourseBean.class);
                            if (mEditCourseBean == null)
                                return;
                            if ("0".equals(mEditCourseBean.code)) {
                                // isYouhui is true only when is_discount equals this exact label
                                // text; any other value gives false.
                                mEditCourseBean.data.isYouhui = "有优惠（点击设置优惠信息）"
                                        .equals(mEditCourseBean.data.is_discount) ? true : false;
                                // Replacing android.R.id.content under the back-stack name
                                // "CourseFragment" lets Back return to the course list.
                                fragmentManager.beginTransaction()
                                        .replace(android.R.id.content, new CourseOne2OneEditFragment(mEditCourseBean))
                                        .addToBackStack("CourseFragment").commit();
                            }
                        } else {
                            EditMoreCourseBean mEditCourseBean = gson.fromJson(arg0, EditMoreCourseBean.class);
                            // Gson returns null for an empty reply, and then no screen is opened.
                            if (mEditCourseBean == null)
                                return;
                            if ("0".equals(mEditCourseBean.code)) {
                                fragmentManager.beginTransaction()
                                        .replace(android.R.id.content, new UpdateCourseOfClassFragment(mEditCourseBean))
                                        .addToBackStack("CourseFragment").commit();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }
                }) {

            // Volley form-encodes this map as the POST body, sending the course id and token.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("course_id", courseResponses.get(position).course_id);
                data.put("token", CompressUrl.getToken());
                return data;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * what == 1 replaces the rows and any other value appends them, so 10 rows plus
     * setDataSet(five items, 2) gives 15. The list must be non-null.
     */
    public void setDataSet(List<CourseResponse> courseResponses, int what) {
        if (what == 1) {
            this.courseResponses.clear();
        }
        this.courseResponses.addAll(courseResponses);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView     tv_begin_time;
        ImageView    iv_delete;
        TextView     tv_title;
        ImageView    iv_icon;
        TextView     tv_course_type;
        TextView     tv_teach_way;
        TextView     tv_age_group;
        TextView     tv_publish_state;
        TextView     tv_price;
        RelativeLayout item_rl;
        TextView     tv_old_price;
    }
}
