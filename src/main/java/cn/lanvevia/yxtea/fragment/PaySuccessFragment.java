/*
 * Shows the payment-success screen, with two buttons bound in initViews after onCreateView
 * inflates the layout into mView. The order button dismisses the keyboard and, unless
 * NetWorkHelper.breakRequest() returns true, starts StartActivity with whatfragment set to 2 and
 * finishes the host activity, the same path the failure screen takes. The continue button is
 * hidden, and its listener only dismisses the keyboard.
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

public class PaySuccessFragment extends BaseFragment {

	private Button orderBtn;
	private Button courseBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_pay_success, container, false);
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
		courseBtn = (Button) findViewById(R.id.btn_cotinue);
		// GONE removes the button from layout entirely; its listener stays attached but cannot be
		// clicked while hidden.
		courseBtn.setVisibility(View.GONE);
		courseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.dismissSoftKeyboard(getActivity());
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
