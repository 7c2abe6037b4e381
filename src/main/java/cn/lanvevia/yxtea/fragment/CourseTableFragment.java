/*
 * Lists the current user's weekly course table, one row per day with morning, afternoon and
 * evening slots, loaded by form POST. The view and adapter are built once and reused across
 * onCreateView calls. A load starts from onResume while nothing has loaded yet, from
 * pull-to-refresh, or when the fragment is shown again. flag lets only one request run at a time,
 * and afterAll clears it and stops the spinner whether or not the call succeeded.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.CourseSheetBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.T;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.List;

/**
 * 课程表：一周每天上午、下午、晚上的授课时间段，已占用的时间段显示所上的课
 */
public class CourseTableFragment extends Fragment {
	private View view;
	private ListView listView;
	private TextView empty_view;
	private SwipyRefreshLayout mSwipeLayout;
	private QuickAdapter<CourseSheetBean.Data> adapter;
	/**
	 * Last successful response; null means onResume still has to load.
	 */
	private CourseSheetBean sheet;
	/**
	 * True while a request is in flight, so further updateData calls return at once.
	 */
	private boolean flag = false;

	public CourseTableFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// Created only on first inflation; the adapter and listener set up below live as long
			// as this view.
			view = inflater.inflate(R.layout.fragment_course_table, container, false);
			empty_view = (TextView) view.findViewById(R.id.empty_view);
			listView = (ListView) view.findViewById(R.id.lv_course_table);
			adapter = new QuickAdapter<CourseSheetBean.Data>(YXApplication.getAppContext(), R.layout.item_course_table) {
				@Override
				protected void convert(BaseAdapterHelper helper, CourseSheetBean.Data day) {
					helper.setText(R.id.tv_date, day.date + "  " + day.weekday);
					((TextView) helper.getView(R.id.tv_am)).setText(times(day.am));
					((TextView) helper.getView(R.id.tv_pm)).setText(times(day.pm));
					((TextView) helper.getView(R.id.tv_evening)).setText(times(day.evening));
				}
			};
			listView.setAdapter(adapter);

			mSwipeLayout = (SwipyRefreshLayout) view.findViewById(R.id.sr_refresh);
			mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
					android.R.color.holo_orange_light, android.R.color.holo_red_light);
			mSwipeLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			mSwipeLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(SwipyRefreshLayoutDirection direction) {
					// When breakRequest returns true no request is made, so the spinner is stopped
					// here, because afterAll will not run.
					if (NetWorkHelper.breakRequest()) {
						mSwipeLayout.setRefreshing(false);
					} else {
						updateData();
					}
				}
			});
		} else {
			ViewParent vp = view.getParent();
			if (vp != null) {
				((ViewGroup) vp).removeView(view);
			}
		}
		return view;
	}

	/**
	 * 每个时间段一行："08:00-10:00  课程名"，未占用的写"空闲"；没有时间段时写"无安排"
	 */
	private CharSequence times(List<CourseSheetBean.Times> list) {
		if (list == null || list.isEmpty()) {
			return "无安排";
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (CourseSheetBean.Times t : list) {
			// A newline goes only between entries, so the text never ends with a line break.
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(t.time).append("  ");
			// Only state "1" counts as occupied. Its item text is colored with the primary color,
			// and any other state shows 空闲.
			if ("1".equals(t.state)) {
				int start = sb.length();
				sb.append(t.item);
				sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), start, sb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				sb.append("空闲");
			}
		}
		return sb;
	}

	@Override
	public void onResume() {
		super.onResume();
		// sheet stays null after failed loads, so each resume retries until one succeeds. The
		// spinner turned on here is turned off by afterAll.
		if (sheet == null) {
			mSwipeLayout.setRefreshing(true);
			updateData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 切回课程表时重新加载，新发布的课程随之显示
		if (!hidden && view != null) {
			// Guarded by view != null because the callback uses the adapter and views built in
			// onCreateView. It is dropped by flag when a load is already running.
			updateData();
		}
	}

	private void updateData() {
		// A call during a running load is dropped, not queued; the running load's afterAll still
		// stops any spinner a pull started.
		if (flag) {
			return;
		}
		flag = true;
		RequestBody requestBody = new FormEncodingBuilder()
				.add("id", SPUtils.getUid(YXApplication.getAppContext()))
				.add("token", CompressUrl.getToken())
				.build();
		Request request = new Request.Builder()
				.url(CompressUrl.getCourseSheetUrl())
				.post(requestBody)
				.build();
		YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<CourseSheetBean>() {
			@Override
			public void onSuccess(Headers headers, CourseSheetBean courseSheetBean) {
				// Code "0" means success: the day list replaces the adapter contents, and the
				// empty view shows for an empty list. Other codes keep the old data and show msg.
				if ("0".equals(courseSheetBean.code)) {
					sheet = courseSheetBean;
					adapter.replaceAll(sheet.data);
					empty_view.setVisibility(sheet.data.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					T.showShort(YXApplication.getAppContext(), courseSheetBean.msg);
				}
			}

			@Override
			public void onError(int i, Request request, Exception e) {
				T.showShort(YXApplication.getAppContext(), "网络异常，请检查网络");
			}

			@Override
			protected void afterAll(boolean successful) {
				// Runs after either callback, so the next load can start and the spinner stops
				// even on failure.
				flag = false;
				mSwipeLayout.setRefreshing(false);
			}
		});
	}
}
