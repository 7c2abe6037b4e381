/*
 * Confirmation dialog fragment with a message, an optional title, a cancel button that dismisses
 * it and a confirm button wired to a caller-supplied listener. newInstance stores the texts in the
 * arguments bundle, and onCreateDialog reads them back, inflates the two-button layout and binds
 * the views through initViews.
 */
package cn.lanvevia.yxtea.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanvevia.yxtea.R;

public class ConfirmDialog2 extends DialogFragment {

	private TextView infoView;
	private TextView titleView;
	private Button btnCancel;
	private Button btnConfirm;

	private View.OnClickListener confirmListener;

	public static ConfirmDialog2 newInstance(String title, String confirmInfo) {
		ConfirmDialog2 fragment = new ConfirmDialog2();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("confirm_info", confirmInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must be called before the dialog is created, since initViews reads the listener only once;
	 * the confirm button does not dismiss the dialog on its own.
	 */
	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String confirmInfo = getArguments().getString("confirm_info");
		String title = getArguments().getString("title");
		// The AlertDialog uses the fragment_dlg style and takes its whole body from the custom
		// view, so the builder's own title and buttons are not used.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.fragment_dlg);
		View view = getActivity().getLayoutInflater().inflate(R.layout.widget_dialog_twobutton, null);
		initViews(view);
		this.infoView.setText(confirmInfo);
		// A null or empty title leaves whatever title text the layout defines.
		if (title != null && !"".equals(title)) {
			this.titleView.setText(title);
		}
		builder.setView(view);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void initViews(View view) {
		infoView = (TextView) view.findViewById(R.id.widget_dialog_onebutton_tvMessage);
		titleView = (TextView) view.findViewById(R.id.widget_dialog_onebutton_tvTitle);
		btnCancel = (Button) view.findViewById(R.id.widget_dialog_onebutton_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnConfirm = (Button) view.findViewById(R.id.widget_dialog_onebutton_btnOk);
		if (confirmListener != null) {
			btnConfirm.setOnClickListener(confirmListener);
		}
	}

}
