/*
 * Shows a help menu whose five text entries each open a HelpWebViewFragment with a fixed title and
 * a document URL from CompressUrl, while a button starts a phone call. onCreateView inflates the
 * layout into view, then initView wires the title bar and the six click targets to this fragment's
 * onClick, which dispatches on the view id. Every help page replaces android.R.id.content and is
 * pushed onto the back stack under the name UserHelpFragment, so going back returns to this menu.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXBaseFragment;

public class UserHelpFragment extends YXBaseFragment implements OnClickListener{
	public static final String TAG = UserHelpFragment.class.getSimpleName();
	/**
	 * Root view set in onCreateView; initView and initTitleBar read it, so they must run after
	 * inflation.
	 */
	private View view;
	private ImageView action_back;
	private TextView tv_goumai_course,tv_tuikuan,tv_pingjia,tv_yishuquan,tv_wenti;
	private Button bt_phone;
	
	public View onCreateView(android.view.LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_help, container, false);
		initView();
		return view;
	};
	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// Clicks rejected by breakViewClick stop here, after the keyboard is already hidden.
		if(NetWorkHelper.breakViewClick(v)) return;
		
		switch (v.getId()) {
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.tv_goumai_course:
			Fragment mHelpWebViewFragment1 = HelpWebViewFragment.newInstance("付款学课", CompressUrl.getDocPay(), false);
			// Replacing the content and adding to the back stack lets popBackStack, as in the
			// action_back case, bring this menu back.
			getFragmentManager().beginTransaction().replace(android.R.id.content, mHelpWebViewFragment1).addToBackStack("UserHelpFragment").commit();
			break;
		case R.id.tv_tuikuan:
			Fragment mHelpWebViewFragment2 = HelpWebViewFragment.newInstance("退款维权", CompressUrl.getDocRights(), false);
			getFragmentManager().beginTransaction().replace(android.R.id.content, mHelpWebViewFragment2).addToBackStack("UserHelpFragment").commit();
			break;
		case R.id.tv_pingjia:
			Fragment mHelpWebViewFragment3 = HelpWebViewFragment.newInstance("评价规范", CompressUrl.getDocComment(), false);
			getFragmentManager().beginTransaction().replace(android.R.id.content, mHelpWebViewFragment3).addToBackStack("UserHelpFragment").commit();
			break;
		case R.id.tv_yishuquan:
			Fragment mHelpWebViewFragment4 = HelpWebViewFragment.newInstance("艺术圈规范", CompressUrl.getDocNorm(), false);
			getFragmentManager().beginTransaction().replace(android.R.id.content, mHelpWebViewFragment4).addToBackStack("UserHelpFragment").commit();
			break;
		case R.id.tv_wenti:
			Fragment mHelpWebViewFragment5 = HelpWebViewFragment.newInstance("常见问题", CompressUrl.getDocAq(), false);
			getFragmentManager().beginTransaction().replace(android.R.id.content, mHelpWebViewFragment5).addToBackStack("UserHelpFragment").commit();
			break;
		case R.id.bt_phone:
			// ACTION_CALL dials immediately rather than opening the dialer, and Android requires
			// the CALL_PHONE permission for it; the target comes from CompressUrl.phoneNum parsed
			// as a URI.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(CompressUrl.phoneNum)); 
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void initView() {
		// initTitleBar registers this fragment for action_back, so the back case in onClick is
		// reached.
		initTitleBar();
		tv_goumai_course=(TextView) view.findViewById(R.id.tv_goumai_course);
		tv_tuikuan=(TextView) view.findViewById(R.id.tv_tuikuan);
		tv_pingjia=(TextView) view.findViewById(R.id.tv_pingjia);
		tv_yishuquan=(TextView) view.findViewById(R.id.tv_yishuquan);
		tv_wenti=(TextView) view.findViewById(R.id.tv_wenti);
		bt_phone=(Button) view.findViewById(R.id.bt_phone);
		
		tv_goumai_course.setOnClickListener(this);
		tv_tuikuan.setOnClickListener(this);
		tv_pingjia.setOnClickListener(this);
		tv_yishuquan.setOnClickListener(this);
		tv_wenti.setOnClickListener(this);
		bt_phone.setOnClickListener(this);
	}
	@Override
	public void initTitleBar() {
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_back.setOnClickListener(this);
		((TextView) view.findViewById(R.id.action_title)).setText("使用帮助");
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
