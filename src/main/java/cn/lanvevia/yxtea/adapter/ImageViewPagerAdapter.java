/*
 * Gives a ViewPager one full-size ImageView per Photo, loaded through Picasso from a URL, from a
 * local file, or as a fallback drawable. The list is the caller's own object, so remove() edits it
 * in place. remove() does not notify, so the caller then calls notifyDataSetChanged().
 */
package cn.lanvevia.yxtea.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Photo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

/**
 * 大图浏览: one page per photo of the given (shared) list.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<Photo> mList;

    public ImageViewPagerAdapter(Context context, List<Photo> list) {
        mContext = context;
        mList = list;
    }

    public void remove(Photo photo) {
        mList.remove(photo);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Source choice: an empty or null path shows shibai directly. A path containing "://",
        // such as an http address, is loaded remotely. Anything else, such as /sdcard/a.jpg, is
        // opened as a File. Both non-empty cases show shibai if loading fails.
        String path = mList.get(position).path;
        RequestCreator rc;
        if (TextUtils.isEmpty(path)) {
            rc = Picasso.with(mContext).load(R.drawable.shibai);
        } else if (path.contains("://")) {
            rc = Picasso.with(mContext).load(path).error(R.drawable.shibai);
        } else {
            rc = Picasso.with(mContext).load(new File(path)).error(R.drawable.shibai);
        }
        rc.into(imageView);
        // The view is attached before it is returned, because isViewFromObject matches a page by
        // identity with that returned view.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so a removed photo's
        // page disappears instead of staying at a stale position.
        return POSITION_NONE;
    }
}
