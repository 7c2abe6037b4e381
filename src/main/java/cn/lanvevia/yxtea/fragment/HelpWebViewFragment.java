/*
 * Shows a web page in a WebView under a title bar; the title, the URL and an optional right button
 * are passed in as fragment arguments. newInstance packs these into a Bundle, and onCreateView
 * reads them back. initView then configures the WebView and loads the page, and initTitleBar wires
 * the back button and the right button. When the right button is shown, it switches the page to
 * the mall exchange-detail page once.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXBaseFragment;

/**
 * @Description 帮助中心web页
 */
public class HelpWebViewFragment extends YXBaseFragment {


	private View view;
	private WebView id_web;

	private String mTitle;
	private String mUrl;
	private TextView nextBtn;
	private boolean isShowRight = false;

	/**
	 * 创建HelpWebViewFragment
	 *
	 * @param title      标题
	 * @param url        网页链接
	 * @param show_right 是否显示右边按钮
	 */
	public static HelpWebViewFragment newInstance(String title, String url, boolean show_right) {
		HelpWebViewFragment fragment = new HelpWebViewFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		args.putBoolean("show_right", show_right);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_help_webview, container, false);
		// Without arguments, the title and URL stay null and the right button stays hidden.
		if (getArguments() != null) {
			mTitle = getArguments().getString("title");
			mUrl = getArguments().getString("url");
			isShowRight = getArguments().getBoolean("show_right");
		}
		initView(mUrl);
		return view;
	}

	private void initView(String url) {
		initTitleBar();
		id_web = (WebView) view.findViewById(R.id.id_web);
		WebSettings settings = id_web.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// The default zoom follows screen density; any density other than low, medium or high
		// keeps the WebView's own default.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {// 低分辨率
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {// 中等分辨率
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {// 高分辨率
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser, and a WebChromeClient is set to handle page UI callbacks.
		id_web.setWebViewClient(new WebViewClient());
		id_web.setWebChromeClient(new WebChromeClient());
		id_web.loadUrl(mUrl);
	}

	@Override
	public void initTitleBar() {
		ImageView action_back = (ImageView) view.findViewById(R.id.action_back);
		action_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard before popping, so it does not stay open over the
				// previous screen.
				KeyBoardUtils.dismissSoftKeyboard(getActivity());
				getFragmentManager().popBackStack();
			}
		});

		final TextView action_title = (TextView) view.findViewById(R.id.action_title);
		action_title.setText(mTitle);

		// The right button exists in the layout but is shown and wired only when show_right was
		// true.
		if (isShowRight) {
			nextBtn = (TextView) view.findViewById(R.id.action_next);
			nextBtn.setVisibility(View.VISIBLE);
			nextBtn.setText(getResources().getString(R.string.exchange_detail));
			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyBoardUtils.dismissSoftKeyboard(getActivity());
					// The button hides itself after use, so the switch to the exchange-detail page
					// happens at most once per view.
					action_title.setText(getResources().getString(R.string.exchange_detail));
					nextBtn.setVisibility(View.GONE);
					String url = CompressUrl.getMallExchDet() + "?id=4";
					id_web.loadUrl(url);
				}
			});
		}
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}
}
