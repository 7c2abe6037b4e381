/*
 * Image banner that pages through a list of URLs, advances by itself on a timer and opens a large
 * viewer on tap. loadImage stores the URLs and posts LOAD_BANNER to handler2, which runs initUI to
 * build one image view and one dot per URL, installs the adapter and, with more than one image,
 * starts the scheduler. The scheduled task bumps currentItem off the main thread and posts to
 * handler, which moves the pager; the page listener writes currentItem and the dot highlight back
 * after a swipe.
 */
package cn.lanvevia.yxtea.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.util.AppUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowImage extends FrameLayout {
	private static final int IMAGE_COUNT = 5;
	private static final int TIME_INTERVAL = 5;
	private static final boolean isAutoPlay = true;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private List bannerUrlList = new ArrayList();

	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Page index shared by the scheduler thread and the main thread; the task advances it and
	 * onPageSelected overwrites it.
	 */
	private int currentItem = 0;

	private List<ImageView> imageViewsList;
	private List<View> dotViewsList;
	LinearLayout dotLayout;
	private ImageView defImgView;
	private Context context;

	private static final int LOAD_BANNER = 1;
	private static final int GO_PHOTOWALL_BIGPIC = 2;
	/**
	 * Set on a tap and cleared 1.5 s later by GO_PHOTOWALL_BIGPIC, so repeated taps in that window
	 * open the viewer only once.
	 */
	private boolean isClickedPhotoWll = false;


	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * creates the view.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_BANNER:
					initUI(context);
					if (imageUrls.size() > 1) {
						startPlay();
					}
					break;
				case GO_PHOTOWALL_BIGPIC:
					isClickedPhotoWll = false;
					break;
			}
		}
	};

	public SlideShowImage(Context context) {
		this(context, null);
	}

	public SlideShowImage(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public SlideShowImage(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.include_main_slideshow, this, true);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		defImgView = (ImageView) findViewById(R.id.defImgView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	public void loadImage(List<String> imgUrl) {
		if (imgUrl != null && imgUrl.size() > 0) {
			imageViewsList = new ArrayList<ImageView>();
			dotViewsList = new ArrayList<View>();
			// URLs accumulate across calls while the view and dot lists are recreated, so a second
			// call rebuilds pages for old and new URLs together.
			imageUrls.addAll(imgUrl);
			// At most IMAGE_COUNT - 2 = 3 neighbouring pages stay alive: 2 URLs give a limit of 2,
			// 6 URLs give 3.
			if (imgUrl.size() <= (IMAGE_COUNT - 2)) {
				viewPager.setOffscreenPageLimit(imgUrl.size());
			} else {
				viewPager.setOffscreenPageLimit(IMAGE_COUNT - 2);
			}
			if (imageUrls != null && imageUrls.size() > 0) {
				Message msg = handler2.obtainMessage();
				msg.what = LOAD_BANNER;
				msg.sendToTarget();
			}
		}

	}


	private void startPlay() {
		// A scheduler from an earlier loadImage is shut down before it is replaced.
		stopPlay();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after 1 s, then one every TIME_INTERVAL - 1 = 4 s, on a
		// background thread.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, TIME_INTERVAL - 1, TimeUnit.SECONDS);
	}

	private void stopPlay() {
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
	}

	/**
	 * No lifecycle callback in this class calls it, so the owner has to, which is also what ends
	 * the timer thread.
	 */
	public void onDestroy() {
		stopPlay();
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		if (dotLayout != null) {
			dotLayout.removeAllViews();
		}
		if (imageViewsList != null) {
			imageViewsList.clear();
		}
		if (dotViewsList != null) {
			dotViewsList.clear();
		}
		if (imageUrls != null) {
			imageUrls.clear();
		}
	}


	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps to the first page after the last: with 3 images the index goes 0, 1, 2, 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				// This runs on the scheduler thread, so moving the pager is left to handler, since
				// views must be changed on the UI thread.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}

	};

	private void initUI(Context context) {

		if (imageUrls == null || imageUrls.size() == 0) {
			return;
		}
		dotLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		defImgView.setVisibility(View.GONE);
		dotLayout.removeAllViews();
		for (int i = 0; i < imageUrls.size(); i++) {
			SmartImageView imageView = new SmartImageView(context, 2.0f);
			String img_url = imageUrls.get(i);
			// An empty URL reaches Picasso as null; placeholder and error drawable are the same,
			// so loading, failed and empty images all show the classroom picture.
			if ("".equals(img_url)) {
				img_url = null;
			}
			imageView.setClickable(true);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (imageUrls != null && imageUrls.size() > 0 && !isClickedPhotoWll) {
						isClickedPhotoWll = true;
						// Opens the viewer with the whole URL list, not just the tapped one, and
						// schedules the guard reset 1500 ms later.
						AppUtils.largeViewing(context, imageUrls);
						handler2.sendEmptyMessageDelayed(GO_PHOTOWALL_BIGPIC, 1500);
					}
				}
			});
			Picasso.with(context)
					.load(img_url)
					.fit()
					.centerCrop()
					.error(R.drawable.classroom)
					.placeholder(R.drawable.classroom)
					.into(imageView);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViewsList.add(imageView);
			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}
		viewPager.setFocusable(true);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void destoryBitmaps() {

		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * Each position maps to the prebuilt view at the same index in imageViewsList; instantiateItem
	 * returns that view itself, which is why isViewFromObject compares by identity. saveState
	 * returns null, so no pager state is kept.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Shadows the outer constant of the same name; it is true once a scroll has settled onto a
		 * page and false while the user drags, which the idle branch uses to spot a drag that
		 * moved nowhere.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Reaching idle without settling means a drag did not change the page at either end,
			// so the pager wraps around.
			switch (arg0) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					isAutoPlay = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isAutoPlay = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					// 手动停在最后一页时跳回第一页, 停在第一页时跳到最后一页
					if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
						viewPager.setCurrentItem(0);
					} else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
						viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
					}

					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Storing pos keeps the timer advancing from the page the user swiped to; the dot at
			// pos gets dot_focus and all others dot_blur.
			currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					dotViewsList.get(pos).setBackgroundResource(R.drawable.dot_focus);
				} else {
					dotViewsList.get(i).setBackgroundResource(R.drawable.dot_blur);
				}
			}
		}

	}


}
