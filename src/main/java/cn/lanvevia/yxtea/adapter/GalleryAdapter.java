/*
 * Shows photos as thumbnails, optionally with an add cell at position 0. When showAddButtom is
 * true, each later position maps to mDateSet.get(position - 1), so getCount, getItem, getItemId
 * and getView all shift by one together. For the add cell, getItem gives null and getItemId gives
 * -1. getView picks the source from the photo's path: an empty path shows the failure image, an
 * http(s) URL is fetched, and anything else is read as a local file.
 */
package cn.lanvevia.yxtea.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Photo;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    public static final String  TAG = GalleryAdapter.class.getSimpleName();

    public        Context       mContext;

    private          List<Photo>             mDateSet;

    /**
     * Changing this through setShowAddButtom does not refresh; the caller must call
     * notifyDataSetChanged.
     */
    private boolean showAddButtom;

    public GalleryAdapter(Context context, boolean showAddButtom) {
        this(context, showAddButtom, null);
    }

    public GalleryAdapter(Context context, boolean showAddButtom, List<Photo> dateSet) {
        mContext = context.getApplicationContext();
        this.showAddButtom = showAddButtom;
        // A null list becomes an empty ArrayList, so getCount and getItem never meet a null list.
        if (dateSet != null) {
            this.mDateSet = dateSet;
        } else {
            this.mDateSet = new ArrayList<Photo>();
        }

    }

    @Override
    public int getCount() {

        // With the add cell, 3 photos give 4 positions; without it, they give 3.
        return showAddButtom ? mDateSet.size() + 1 : mDateSet.size();
    }

    @Override
    public Photo getItem(int position) {
        return showAddButtom ? (position == 0 ? null : mDateSet.get(position - 1)) : mDateSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Photo ids are parsed from the id string; only the add cell skips parsing and returns -1.
        return (showAddButtom && position == 0) ? -1 : Long.parseLong(getItem(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.iv_item_photo);
        } else {
            // On reuse, any pending Picasso load into this ImageView is cancelled, so an earlier
            // row's image can't land after the new one.
            imageView = (ImageView) convertView.findViewById(R.id.iv_item_photo);
            // 复用
            Picasso.with(mContext).cancelRequest(imageView);
        }

        if (showAddButtom && position == 0) {
            // 第一个为添加按钮
            Picasso.with(mContext).load(R.drawable.phone_add).into(imageView);
        } else {
            Photo item = getItem(position);
            String path = item.path;
            if (TextUtils.isEmpty(path)) {
                Picasso.with(mContext).load(R.drawable.shibai).into(imageView);
            } else if (path.startsWith("http://") || path.startsWith("https://")) {
                // Remote and file images are both resized to 100 by 100 and center-cropped, and
                // they fall back to the failure image on error.
                Picasso.with(mContext).load(path).error(R.drawable.shibai).resize(100, 100).centerCrop()
                        .into(imageView);
            } else {
                Picasso.with(mContext).load(new File(path)).error(R.drawable.shibai).resize(100, 100)
                        .centerCrop().into(imageView);
            }
        }
        return convertView;
    }

    public List<Photo> getDateSet() {
        return mDateSet;
    }

    public void setDateSet(List<Photo> dateSet) {
        if (dateSet == null)
            this.mDateSet = new ArrayList<Photo>();
        else
            this.mDateSet = dateSet;
        notifyDataSetChanged();
    }

    public boolean isShowAddButtom() {
        return showAddButtom;
    }

    /**
     * Only the flag changes; the list itself is untouched.
     */
    public void setShowAddButtom(boolean showAddButtom) {
        this.showAddButtom = showAddButtom;
    }
}
