/*
 * Shows a person's profile page with a title bar, a head image over a blurred copy of itself, a
 * button that opens ChatActivity, and a list of posts drawn by a QuickAdapter. onCreateView builds
 * the view tree once, keeps it in viewRoot and reuses it on later calls. The head image comes from
 * a bundled asset. initData fills the adapter with three generated posts, and each post lays out
 * its pictures in a three-by-three grid of fixed image views.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.DongTai;
import cn.lanvevia.yxtea.bean.IndexBean;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.BoxBlur;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentMoreStudentHome extends YXBaseFragment implements
		View.OnClickListener {
	private MoreStudentManagerFragment.StudentInfo.Data stuinfo;
	private View viewRoot;
	private ImageView iv_head;
	private ImageView iv_head_bg;
	private ListView listView;
	private IndexBean mVisitors;
	private TextView tv_pserson_name;
	private TextView tv_pserson_sex;
	private TextView tv_pserson_zhuanye;
	private QuickAdapter<DongTai> adapter;
	private TextView more_student_home_send_msg;

	public FragmentMoreStudentHome() {
	}

	public FragmentMoreStudentHome(MoreStudentManagerFragment.StudentInfo.Data stu) {
		this.stuinfo = stu;
	}

	public FragmentMoreStudentHome(IndexBean mVisitors) {
		this.mVisitors = mVisitors;
	}

	/**
	 * Stores the values in the arguments Bundle, which the system keeps when it recreates the
	 * fragment; initTitleBar reads the "title" entry from it for the title bar text.
	 */
	public static FragmentMoreStudentHome newInstance(String mVisitorsID,
			String mVisitorsRole, String title) {
		FragmentMoreStudentHome fragment = new FragmentMoreStudentHome();
		Bundle args = new Bundle();
		args.putString("mVisitorsID", mVisitorsID);
		args.putString("mVisitorsRole", mVisitorsRole);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The first call inflates and wires everything. Later calls, such as when the fragment
		// comes back from the back stack, reuse the same tree and detach it from its old parent
		// first, because adding a view that still has a parent throws IllegalStateException.
		if (viewRoot == null) {
			viewRoot = inflater.inflate(R.layout.more_student_home, container,
					false);
			// Must come after inflation, since initTitleBar looks up its views in viewRoot.
			initTitleBar();
			more_student_home_send_msg=(TextView) viewRoot.findViewById(R.id.more_student_home_send_msg);
			more_student_home_send_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(getActivity(),ChatActivity.class);
					intent.putExtra("userId", "100000000001");
					startActivity(intent);
				}
			});
			iv_head = (ImageView) viewRoot.findViewById(R.id.more_person_home);
			iv_head_bg = (ImageView) viewRoot
					.findViewById(R.id.more_person_home_bg);
			listView = (ListView) viewRoot.findViewById(R.id.listview);
			tv_pserson_name = (TextView) viewRoot
					.findViewById(R.id.more_person_name);
			tv_pserson_sex = (TextView) viewRoot
					.findViewById(R.id.more_person_sex);
			tv_pserson_zhuanye = (TextView) viewRoot
					.findViewById(R.id.more_person_zhuanye);

			// iv_head and iv_head_bg are bound above; the load callback needs both when it draws
			// the blurred background.
			setHead("file:///android_asset/head.png");
			adapter = new QuickAdapter<DongTai>(getActivity()
					.getApplicationContext(), R.layout.item_more_person_home) {
				@Override
				protected void convert(BaseAdapterHelper helper, DongTai dongTai) {
					helper.setText(R.id.item_more_person_home_dongtai_time,
							dongTai.time);
					helper.setText(R.id.item_more_person_home_dongtai_content,
							dongTai.content);
					// A zero count shows the bare label and any other count is appended in
					// parentheses, so pinglunCount 30 gives "评论(30)".
					helper.setText(
							R.id.item_more_person_home_dongtai_zhuanfa, "转发"
									+ (dongTai.zhuangfaCount == 0 ? ""
											: ("(" + dongTai.zhuangfaCount + ")")));
					helper.setText(
							R.id.item_more_person_home_dongtai_pinglun, "评论"
									+ (dongTai.pinglunCount == 0 ? ""
											: ("(" + dongTai.pinglunCount + ")")));
					helper.setText(
							R.id.item_more_person_home_dongtai_zan,
							"赞"
									+ (dongTai.zanCount == 0 ? ""
											: ("(" + dongTai.zanCount + ")")));

					LinearLayout item_more_person_pics = helper
							.getView(R.id.item_more_person_pics);

					if (dongTai.pics != null && !dongTai.pics.isEmpty()) {
						item_more_person_pics.setVisibility(View.VISIBLE);
						int[] viewRowIds = { R.id.item_more_psersion_home_row1,
								R.id.item_more_psersion_home_row2,
								R.id.item_more_psersion_home_row3 };
						int[] viewColIds = { R.id.item_image_col1,
								R.id.item_image_col2, R.id.item_image_col3 };
						// Rows needed, rounding up: 7 pictures give 2 + 1 = 3 rows and 6 give
						// exactly 2. The loops stop at three rows of three columns, so pictures
						// after the ninth are not shown.
						int row = dongTai.pics.size() % 3 == 0 ? dongTai.pics
								.size() / 3 : dongTai.pics.size() / 3 + 1;
						for (int i = 0; i < viewRowIds.length; i++) {
							LinearLayout rowPics = (LinearLayout) item_more_person_pics
									.findViewById(viewRowIds[i]);
							for (int j = 0; j < viewColIds.length; j++) {
								// Row views are reused across list items, so every row and cell is
								// set visible or gone here rather than left as the previous item
								// had it.
								if (i < row) {
									rowPics.setVisibility(View.VISIBLE);
									ImageView networkImageView = (ImageView) rowPics
											.findViewById(viewColIds[j]);
									// Zero-based picture index for this cell; for example, row i =
									// 2 and column j = 1 give 7.
									int positem = i * 3 + j;
									if (positem < dongTai.pics.size()) {
										networkImageView
												.setVisibility(View.VISIBLE);
										Picasso.with(context)
												.load(dongTai.pics
														.get(positem))
												.into(networkImageView);
									} else {
										// Cells after the last picture are hidden and their bitmap
										// cleared, so they don't keep an image from an earlier
										// item.
										networkImageView.setVisibility(View.GONE);
										networkImageView.setImageBitmap(null);
									}
								} else {
									rowPics.setVisibility(View.GONE);
								}
							}
						}
					} else {
						item_more_person_pics.setVisibility(View.GONE);
					}
				}
			};
			initData();
			listView.setAdapter(adapter);
		} else {
			// 移除viewRoot的父view中的viewRoot
			ViewGroup vg = (ViewGroup) viewRoot.getParent();
			if (vg != null) {
				vg.removeView(viewRoot);
			}

		}
		return viewRoot;
	}

	/**
	 * Builds three posts with fixed text and counts. random.nextInt(10) gives each post 0 to 9
	 * copies of one picture URL, so a post may show no picture grid or a full one.
	 */
	private void initData() {
		Random random = new Random();
		List<DongTai> dongTais = new ArrayList<DongTai>();
		for (int i = 0; i < 3; i++) {
			DongTai dongTai = new DongTai();
			dongTai.id = "" + i;
			dongTai.time = "2015-06-25 15:25:29";
			dongTai.content = "学生学习认真是一种享受！给大家分享分享我的上课状态";
			int picCount = random.nextInt(10);
			List<String> pics = new ArrayList<String>();
			for (int j = 0; j < picCount; j++)
				pics.add("http://img1.gtimg.com/news/pics/hv1/19/86/1939/126105424.jpg");
			dongTai.pics = pics;
			dongTai.zhuangfaCount = 0;
			dongTai.zanCount = 100;
			dongTai.pinglunCount = 30;
			dongTais.add(dongTai);
		}
		adapter.replaceAll(dongTais);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initTitleBar() {
		TextView tv_title = (TextView) viewRoot.findViewById(R.id.action_title);
		if (getArguments() != null) {
			String mTitle = getArguments().getString("title");
			tv_title.setText(mTitle);
		}
		ImageView iv_back = (ImageView) viewRoot.findViewById(R.id.action_back);
		iv_back.setOnClickListener(this);

		TextView next = (TextView) viewRoot.findViewById(R.id.action_next);
		next.setVisibility(View.VISIBLE);
		next.setText("关注");
		next.setTextColor(getResources().getColor(R.color.lightgray));
		next.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Picasso loads the image into iv_head. On success the bitmap is read back from the ImageView
	 * as a BitmapDrawable, blurred with BoxBlur and set on iv_head_bg. On error the background is
	 * left unchanged.
	 */
	private void setHead(String url) {
		Picasso.with(YXApplication.getAppContext()).load(url)
				.into(iv_head, new Callback() {

					@Override
					public void onSuccess() {
						Bitmap bitmap = ((BitmapDrawable) iv_head.getDrawable())
								.getBitmap();
						Drawable drawable = BoxBlur.BoxBlurFilter(bitmap);
						iv_head_bg.setImageDrawable(drawable);

					}

					@Override
					public void onError() {

					}
				});
	}

	/**
	 * Same result as the URL version but with no load step: the given bitmap goes straight into
	 * iv_head and its blurred copy into iv_head_bg.
	 */
	private void setHead(Bitmap bitmap) {
		iv_head.setImageBitmap(bitmap);
		Drawable drawable = BoxBlur.BoxBlurFilter(bitmap);
		iv_head_bg.setImageDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is dismissed for every click before the id is checked; only the back arrow
		// acts, by popping the back stack.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		switch (v.getId()) {
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

}
