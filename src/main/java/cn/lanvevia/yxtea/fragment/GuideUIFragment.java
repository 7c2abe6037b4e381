/*
 * Shows a first-run guide of four full-screen images in a ViewPager, with a row of gray indicator
 * dots and a red dot that slides over them as the user swipes. onCreateView inflates the layout
 * and runs init, which finds the views, builds the image list and the dots in initData, then
 * attaches MyAdapter and MyOnPageChangeListener. The adapter's pages and the dot row both come
 * from the same loop over imgIds, so their counts match. Reaching the last page posts a delayed
 * message; its handler records the guide as seen, opens the SMS login screen and finishes the host
 * activity.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.LoginActivity;
import cn.lanvevia.yxtea.util.L;

import com.muzhi.mtools.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideUIFragment extends Fragment {
    private View view;
    private ViewPager vp_guide_bg;
    private LinearLayout ll_guide_points;
    private View red_point;
    private Button bt_guide_start;
    private List<ImageView> images;
    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 so the int cast
     * rounds to the nearest pixel; for example, 20dp at density 1.5 gives 30.5, which casts to 30.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * onPageSelected posts message 0 once the last page is reached. onDestroy removes it, so it
     * only arrives while the fragment is attached; getActivity() is called three times here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled, and the flag is stored before the host activity is
            // finished, so the flag is saved even though the screen goes away right after.
            if (msg.what == 0) {
                SPUtils.put(GuideUIFragment.this.getActivity(), "GUIDE_IS_OPEN", true);
                LoginActivity.start2LoginWithSMS(GuideUIFragment.this.getActivity());
                GuideUIFragment.this.getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before init(), which looks up every child view inside it.
        view = inflater.inflate(R.layout.guide, container, false);
        init();
        return view;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        vp_guide_bg = (ViewPager) view.findViewById(R.id.vp_guide_bg);
        ll_guide_points = (LinearLayout) view.findViewById(R.id.ll_guide_points);
        red_point = view.findViewById(R.id.red_point);
        bt_guide_start = (Button) view.findViewById(R.id.bt_guide_start);

        initData();
        // The image list is filled before the adapter is set, because the pager asks getCount for
        // its size as soon as the adapter is attached.
        vp_guide_bg.setAdapter(new MyAdapter());
        vp_guide_bg.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 准备数据：往images添加4个ImageView对象
     * 往ll_guide_points添加4个点（灰色）
     */
    private void initData() {

        // This is 20dp in pixels. Each dot is half of this (10dp) square, and every dot after the
        // first gets a 20dp left margin, so one dot starts 30dp after the previous one.
        int dip2px = DensityUtils.dp2px(getActivity(), 20);
        //准备viewpager中的数据
        images = new ArrayList<ImageView>();
        // There are four pages, so the last index is 3, the value onPageSelected treats as the end
        // of the guide.
        int[] imgIds = new int[]{R.drawable.page1,
                R.drawable.page2,
                R.drawable.page3,
                R.drawable.splash};

        for (int i = 0; i < imgIds.length; i++) {
            //准备ViewPager图片数据
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(imgIds[i]);
            images.add(imageView);

            //准备指示点
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.guide_point_nomal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px / 2, dip2px / 2);
            // The first dot gets no margin, so the row starts flush with its container.
            if (i != 0) {
                params.leftMargin = dip2px;
            }
            view.setLayoutParams(params);
            //添加到线性布局中
            ll_guide_points.addView(view);
        }
    }

    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt ImageViews, not new ones. destroyItem must remove them so the
            // same instance can be added to the container again when the user swipes back.
            ImageView child = images.get(position);
            container.addView(child);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 当屏幕滚动过程中回调
         *
         * @param position             当前页面的位置（左边页面的位置position）
         * @param positionOffset       滚动页面的百分比
         * @param positionOffsetPixels 滚动页面的像素
         */
        @Override
        public void onPageScrolled(int position, final float positionOffset, int positionOffsetPixels) {
            L.i("positionOffset:" + positionOffset + ":positionOffsetPixels:" + positionOffsetPixels);
            // 要移动的x坐标
            final int redMoveX = (int) (
                    (position + positionOffset) * DensityUtils.dp2px(GuideUIFragment.this.getActivity(), 30));
            // The cast requires the red dot to sit directly inside a RelativeLayout in the guide
            // layout.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    red_point.getLayoutParams();
            layoutParams.leftMargin = redMoveX;
            red_point.setLayoutParams(layoutParams);
        }

        /**
         * 当手指滑动某一个页面选中的时候回调
         *
         * @param position 当前页面的位置
         */
        @Override
        public void onPageSelected(int position) {
            // Selecting the last page schedules the exit 800 ms later instead of leaving at once,
            // so the final image stays visible for that time.
            if (position == 3) {
                mHandler.sendEmptyMessageDelayed(0, 800);
            }
        }

        /**
         * 当viewPager状态发生变化的时候回调
         *
         * @param state 新的滚动状态
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
