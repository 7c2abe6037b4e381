/*
 * Shows a grid of photos whose contents and changes are all handled by an OnPhotoChangeListener.
 * When the view is first built, the listener's onGetData fills the GalleryAdapter. Tapping the
 * item with id -1 starts the camera SDK's photo picker, and the picked paths come back through
 * onActivityResult to onPhotoAdd. Tapping any other item opens GalleryPreviewFragment on the
 * adapter's data set with the same listener. The confirm button passes the data set to onSubmit
 * and then pops back.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.GalleryAdapter;
import cn.lanvevia.yxtea.adapter.ImageViewPagerAdapter;
import cn.lanvevia.yxtea.bean.Photo;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;

import com.muzhi.camerasdk.CamerSDKActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 相簿界面
 * 
 */
@SuppressWarnings("all")
public class GalleryFragment extends YXBaseFragment implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	private GridView scrollgridview;
	public static final String TAG = GalleryFragment.class.getSimpleName();

	private String title;
	private View viewRoot;
	private OnPhotoChangeListener listener;
	private GalleryAdapter adapter;

	/**
	 * 最大可以添加的相片数
	 */
	private int max;

	public GalleryFragment() {
	}

	/**
	 * This constructor is the one that sets the listener; it rejects null. A null title becomes
	 * "相册".
	 */
	public GalleryFragment(String title, int max, boolean showSubmitButton,
			OnPhotoChangeListener listener) {
		if(listener == null) {
			throw new NullPointerException("OnPhotoChangeListener 不能为 null");
		}
		this.max = max;
		this.title = title == null ? "相册" : title;
		this.listener = listener;
		this.showSubmitButton = showSubmitButton;
	}
	
	/**
	 * Read by initTitleBar; when false, this class does not set up the action_next view.
	 */
	private boolean showSubmitButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (viewRoot == null) {
			viewRoot = inflater.inflate(R.layout.fragment_gallery, container, false);
			// Created before initView, which binds it to the grid, and before the listener's
			// onGetData receives it.
			adapter = new GalleryAdapter(YXApplication.getAppContext(), true);
			initTitleBar();
			initView();
			// Runs once, when the view is first built; the listener fills the adapter. Rebuilt by
			// the system through the empty constructor, the fragment has no listener and goes back
			// to the screen that opened it.
			if (listener != null) {
				listener.onGetData(adapter);
			} else {
				getFragmentManager().popBackStack();
			}
		} else {
			// 移除viewRoot的父view中的viewRoot
			ViewGroup vg = (ViewGroup) viewRoot.getParent();
			if (vg != null) {
				vg.removeView(viewRoot);
			}
		}
		return viewRoot;
	}

	private void initView() {
		scrollgridview = (GridView) viewRoot.findViewById(R.id.scrollgridview);
		scrollgridview.setOnItemClickListener(this);
		scrollgridview.setAdapter(adapter);

	}

	/*
	 * 初始化标题栏
	 */
	@Override
	public void initTitleBar() {
		// This listener takes over the back arrow's clicks, so back pops directly, without the
		// NetWorkHelper.breakViewClick check that onClick applies.
		viewRoot.findViewById(R.id.action_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KeyBoardUtils
								.dismissSoftKeyboard(GalleryFragment.this.getActivity());
						getFragmentManager().popBackStack();
					}
				});

		TextView tv_title = (TextView) viewRoot.findViewById(R.id.action_title);
		tv_title.setText(title);
		
		if(showSubmitButton) {
			TextView submit = (TextView) viewRoot.findViewById(R.id.action_next);
			submit.setText("确定");
			submit.setVisibility(View.VISIBLE);
			submit.setOnClickListener(this);
		}
	}

	/**
	 * 按返回键 时执行的相关方法在此方法中实现
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Clicks are dropped when NetWorkHelper.breakRequest() returns true; otherwise id -1 means
		// the add item and any other id means a photo.
		if (!NetWorkHelper.breakRequest())
			if (id == -1) {
				toAddPhoto();
			} else {
				toPreview(pos);
			}
	}

	private void toPreview(int position) {
		// The grid position is shifted down by one before it indexes the data set, so grid
		// position 3 opens index 2. The preview replaces the whole content view and is added to
		// the back stack, so going back shows this fragment again with its cached viewRoot.
		GalleryPreviewFragment TFragment = new GalleryPreviewFragment(title,
				adapter.getDateSet(), position - 1, listener);
		getFragmentManager().beginTransaction()
				.addToBackStack(GalleryFragment.TAG)
				.replace(android.R.id.content, TFragment).commit();
	}

	private void toAddPhoto() {
		Intent intent;
		
		// With a positive max, the picker limit is max + 1 minus the adapter count: max 9 with 4
		// items allows 6. Once the count is above max, an error dialog is shown instead. With max
		// 0 or below, the picker starts with no parameter extra.
		if(max > 0) {
			if (adapter.getCount() > max) {
				showErrorDialog("", "最多只可以添加" + max + "张");
			} else {
				CameraSdkParameterInfo takePhotoparameterInfo = new CameraSdkParameterInfo();
				takePhotoparameterInfo.setMax_image(max+1 - this.adapter.getCount());
				intent = new Intent(YXApplication.getAppContext(),
						CamerSDKActivity.class);
				intent.setAction("ACTION_PHOTO_PICK");
				intent.putExtra("extra_camerasdk_parameter",
						takePhotoparameterInfo);
				startActivityForResult(intent, REQUESTCODE_GALLERY_ADDPHOTO);
			}
		} else {
			intent = new Intent(YXApplication.getAppContext(),
					CamerSDKActivity.class);
			intent.setAction("ACTION_PHOTO_PICK");
			startActivityForResult(intent, REQUESTCODE_GALLERY_ADDPHOTO);
		}
	}

	public static final int REQUESTCODE_GALLERY_ADDPHOTO = 108;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (REQUESTCODE_GALLERY_ADDPHOTO == requestCode) {
				if (data == null) {
					return;
				}
				CameraSdkParameterInfo cameraSdkParameterInfo = (CameraSdkParameterInfo) data
						.getSerializableExtra("extra_camerasdk_parameter");
				if (cameraSdkParameterInfo == null) {
					return;
				}
				ArrayList<String> fileslist = cameraSdkParameterInfo
						.getImage_list(); // 选择完毕后的图片地址列表
				if (fileslist == null || fileslist.size() == 0)
					return;
				uploadPhotos(fileslist);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The fragment adds nothing itself: the listener gets the adapter and the picked file paths
	 * and decides how to add them.
	 */
	private void uploadPhotos(List<String> fileslist) {
		if(listener != null) {
			listener.onPhotoAdd(adapter, fileslist);
		}
	}

	/**
	 * Every callback is given the adapter or list in use, so the implementer changes the screen's
	 * data directly. GalleryPreviewFragment also calls onPhotoDelete on the same listener.
	 */
	public static interface OnPhotoChangeListener {

		/**
		 * 在用户点击确定时执行
		 */
		public void onSubmit(List<Photo> list);

		/**
		 * 在用户添加图片时会回调
		 */
		public void onPhotoAdd(GalleryAdapter galleryAdapter, List<String> filesPath);

		/**
		 * 在用户删除图片时会回调此方法
		 */
		public void onPhotoDelete(ImageViewPagerAdapter adapter, int position,
								  List<Photo> list, Photo photo);

		/**
		 * 当进入此页面时会执行的回调函数
		 */
		public void onGetData(GalleryAdapter galleryAdapter);

	}

	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if(NetWorkHelper.breakViewClick(v)) {
			return;
		}
		switch (v.getId()) {
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.action_next:
			// Passes the adapter's current data set to the listener, then closes the gallery.
			listener.onSubmit(adapter.getDateSet());
			getFragmentManager().popBackStack();
			break;
		}
	}
}
