/*
 * Opens a fullscreen dialog holding a ViewPager whose pages are ImageViews loaded by Picasso from
 * a copy of the given URL list.
 */
package cn.lanvevia.yxtea.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cn.lanvevia.yxtea.R;

public class AppUtils {

    /**
     * Shows the images full screen, one page each, swiped sideways. A tap or Back closes it. An
     * empty URL shows the placeholder.
     */
    public static void largeViewing(Context context, ArrayList<String> imageUrls) {
        // Copying fixes the page count, so later changes to the caller's list do not reach the
        // adapter.
        final ArrayList<String> urls = new ArrayList<String>(imageUrls);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // An empty list gives a pager with no pages.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Works because instantiateItem returns the page view itself as its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // Each page closes the shared dialog when tapped.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                String url = urls.get(position);
                // fit() waits until the view is measured and scales the image to it; centerInside
                // keeps the whole picture visible in proportion, and the same drawable serves as
                // both placeholder and error image.
                Picasso.with(container.getContext())
                        .load(TextUtils.isEmpty(url) ? null : url)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.classroom)
                        .error(R.drawable.classroom)
                        .into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view the pager no longer keeps.
                container.removeView((View) object);
            }
        });
        dialog.setContentView(pager);
        dialog.show();
    }
}
