/*
 * Shows the payment-failed screen, whose one action is a button that dismisses the soft keyboard
 * and, when NetWorkHelper.breakRequest() returns false, opens StartActivity with the extra
 * whatfragment set to 2 and finishes the current activity. onCreateView inflates the layout into
 * mView, initViews binds the button, and initEvents and init are left empty.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.core.BaseFragment;

public class PayFailedFragment extends BaseFragment {

	private Button orderBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is assigned before the base onCreateView call, and the view returned comes from
		// that call.
		mView = inflater.inflate(R.layout.fragment_pay_failed, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		orderBtn = (Button) findViewById(R.id.btn_show_order);
		orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.dismissSoftKeyboard(getActivity());
				if(!NetWorkHelper.breakRequest()){
					Intent orderIntent = new Intent(getActivity(), StartActivity.class);
					orderIntent.putExtra("whatfragment", 2);
					startActivity(orderIntent);
					getActivity().finish();
				}
			}
		});
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}


}
