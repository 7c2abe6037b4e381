/*
 * Shows the account page: inflates its layout, fills the number field with the stored "MOBILE"
 * preference and sends every click through one onClick handler. In that handler the back arrow
 * pops the fragment back stack and the password row opens the lost-password flow through
 * LoginActivity.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.LoginActivity;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;

public class AccountManagerFragment extends YXBaseFragment implements View.OnClickListener {

	private ImageView action_back;
	private View view;

	private TextView tv_number;
	private TextView tv_repass;

	public AccountManagerFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initView and initTitleBar look up child views in this field, so it must be assigned
		// before initView runs.
		view = inflater.inflate(R.layout.fragment_zhgl, container, false);

		initView();

		return view;
	}

	private void initView() {
		initTitleBar();
		
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		tv_repass = (TextView) view.findViewById(R.id.tv_repass);
		
		// Prefixing "" turns whatever SPUtils.get returns into a String for setText.
		tv_number.setText("" + SPUtils.get(YXApplication.getAppContext(), "MOBILE", ""));
		
		tv_number.setOnClickListener(this);
		tv_repass.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the click guard, so even a click that breakViewClick
		// rejects still dismisses it.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if (NetWorkHelper.breakViewClick(v)) { return; }
		switch (v.getId()) {
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.tv_repass:
			LoginActivity.start2LostPassWord(getActivity());
			break;
		default:
			break;
		}

	}

	@Override
	public void initTitleBar() {
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_back.setOnClickListener(this);

		TextView tv_title = (TextView) view.findViewById(R.id.action_title);
		tv_title.setText("账号管理");
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}
}
