/*
 * Lists classroom devices by name and shows a per-row image only when the device's is_device value
 * is "1". setDeviceList swaps in a new list by reference without refreshing. resetDeviceList
 * instead copies entries into the current list and refreshes.
 */
package cn.lanvevia.yxtea.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClsRoomDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class ClsRoomDeviceAdapter extends BaseAdapter {
	Activity context;
	private List<ClsRoomDevice> deviceList = new ArrayList<ClsRoomDevice>();

	public ClsRoomDeviceAdapter(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must
	 * refresh afterwards.
	 */
	public void setDeviceList(List<ClsRoomDevice> deviceList) {
		this.deviceList = deviceList;
	}
	
	/**
	 * Clears before adding, so passing the very list already held leaves it empty; if that list
	 * came from setDeviceList, the caller's list is cleared too.
	 */
	public void resetDeviceList(List<ClsRoomDevice> deviceList) {
		this.deviceList.clear();
		this.deviceList.addAll(deviceList);
		notifyDataSetChanged();
	}

	public List<ClsRoomDevice> getDeviceList() {
		return deviceList;
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names a different device once the list changes.
		return position;
	}
	HashMap  isSelect;
	private String str;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflation and view lookup happen only for a new row; recycled rows take their Holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.device_checkbox_txtview,
					null);
			holder = new Holder();
			holder.deviceDesc = (TextView) convertView
					.findViewById(R.id.device_desc);
			holder.imgView = (ImageView) convertView.findViewById(R.id.device_sel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ClsRoomDevice clsRoomDevice = deviceList.get(position);
		holder.deviceDesc.setText(clsRoomDevice.getName());
		String is_dev = clsRoomDevice.getIs_device();
		
		// Comparing with "1".equals means a null is_device simply hides the image.
		if("1".equals(is_dev)){
			holder.imgView.setVisibility(View.VISIBLE);
		}else{
			holder.imgView.setVisibility(View.GONE);
		}

		return convertView;
	}
	class Holder {
		ImageView  imgView;
		TextView deviceDesc;
	}

	public static int temp = -1;

	
}
