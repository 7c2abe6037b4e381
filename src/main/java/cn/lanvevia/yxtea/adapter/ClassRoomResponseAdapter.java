/*
 * Shows classroom records as list rows and lets the user delete one on the server. getView
 * inflates a row once, keeps its views in a ViewHolder stored as the row's tag, and setData fills
 * them from the item at that position. setData also tags the delete icon with that item, so
 * onClick can tell which record to remove. delete posts the classroom id and a token with OkHttp.
 * On success the item is removed from the list and the adapter refreshes through YXHelper.HANDLER;
 * on failure a short message is posted instead.
 */
package cn.lanvevia.yxtea.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomResponse;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.T;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassRoomResponseAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Holds the application context taken in the constructor, used for inflating rows, for Picasso
     * and for the failure message.
     */
    private Context              context;

    /**
     * Holds the caller's list by reference, not a copy, so a successful delete also removes the
     * entry from the caller's list. It may be null, and getCount then reports zero rows.
     */
    private List<ClassRoomResponse> classRooms;

    /**
     * Starts with no data, so the list shows nothing until setDataSet supplies one.
     */
    public ClassRoomResponseAdapter(Context ctx) {
        this(ctx, null);
    }

    public ClassRoomResponseAdapter(Context ctx, List<ClassRoomResponse> classRoomResponses) {
        this.context = ctx.getApplicationContext();
        this.classRooms = classRoomResponses;
    }

    @Override
    public int getCount() {
        return classRooms == null ? 0 : classRooms.size();
    }

    @Override
    public ClassRoomResponse getItem(int position) {
        return classRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is classroom_id parsed as a long, so "42" gives 42; a value that is not a number
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getItem(position).classroom_id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_class_manager_detail, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_rent_type = (TextView) convertView.findViewById(R.id.tv_rent_type);

            viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
            // The click listener is attached once per inflated row; the record it acts on changes
            // with the tag that setData sets on every bind.
            viewHolder.iv_delete.setOnClickListener(this);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        setData(viewHolder, position);
        return convertView;
    }

    /**
     * Copies the item's text fields into the row. It uses the default classroom icon when imgs is
     * empty, and also when loading the URL fails, through error().
     */
    private void setData(ViewHolder viewHolder, int position) {
        ClassRoomResponse item = getItem(position);

        viewHolder.tv_area.setText(item.area);
        viewHolder.tv_endtime.setText(item.end);
        viewHolder.tv_price.setText(item.price);
        viewHolder.tv_rent_type.setText(item.rent_type);
        viewHolder.tv_status.setText(item.publish_state_str);
        viewHolder.tv_type.setText(item.fn);
        // Tagging the delete icon with the current item keeps the click tied to the record now
        // shown, even after the row has been recycled for another position.
        viewHolder.iv_delete.setTag(item);
        if (!TextUtils.isEmpty(item.imgs)) {
            Picasso.with(context).load(item.imgs).error(R.drawable.icon_classroom_default).into(viewHolder.iv_icon);
        } else {
            Picasso.with(context).load(R.drawable.icon_classroom_default).into(viewHolder.iv_icon);
        }

    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        ClassRoomResponse classResponse = null;
        if (tag instanceof ClassRoomResponse) {
            classResponse = (ClassRoomResponse) tag;
        }
        switch (v.getId()) {
            case R.id.iv_delete:
                //  删除数据
                if (!NetWorkHelper.breakRequest()) {
                    // The delete request is sent only when NetWorkHelper.breakRequest() returns
                    // false; otherwise the tap does nothing.
                    delete(classResponse);
                }

                break;

            default:
                break;
        }

    }

    /**
     * Sends the delete as a form POST with id and token. The callback runs off the main thread, so
     * both the list change and the message go through YXHelper.HANDLER.
     */
    private void delete(final ClassRoomResponse classResponse) {
        RequestBody postFormBody = new FormEncodingBuilder()
                .add("id", classResponse.classroom_id)
                .add("token", CompressUrl.getToken())
                .build();
        Request request = new Request.Builder()
                .url(CompressUrl.getClassRoomDeleteUrl())
                .post(postFormBody)
                .build();

        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once into a string; that string is then both parsed and checked
                // for the code.
                final String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String code = jsonObject.optString("code");
                    // Only code "0" counts as success and removes the row; any other code, or a
                    // body that is not JSON, leaves the list unchanged and shows the failure.
                    if ("0".equals(code)) {
                        YXHelper.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // remove(Object) matches by equals, so the instance that was
                                // tagged on the clicked icon is the one removed.
                                classRooms.remove(classResponse);
                                ClassRoomResponseAdapter.this.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Reuses onFailure so that a non-zero code shows the same message as a
                        // network error.
                        onFailure(response.request(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(response.request(), null);
                }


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

    /**
     * Replaces the list reference, null allowed, and refreshes the view at once.
     */
    public void setDataSet(List<ClassRoomResponse> classRoomResponses) {
        this.classRooms = classRoomResponses;
        notifyDataSetChanged();
    }

    public static class ViewHolder {

        TextView  tv_endtime;
        ImageView iv_icon;
        TextView  tv_type;
        TextView  tv_rent_type;

        TextView  tv_volume;
        TextView  tv_area;
        TextView  tv_status;
        TextView  tv_price;
        ImageView iv_delete;
    }
}
