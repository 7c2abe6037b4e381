/*
 * Shows the verification state for type "22" and lets the user submit one photo for it. On first
 * view creation getStatus posts the user id and token to the audit URL. Its callback stores
 * authorState and calls initData, which either locks the photo and shows the stored image or makes
 * the photo tappable. Tapping opens the camera SDK picker, and onActivityResult keeps the picked
 * path in yyzz_img_file and shows the image. Submit runs upload, which needs both authorState and
 * yyzz_img_file and sends the photo as Base64 JPEG on a worker thread, reporting back through
 * YXHelper.HANDLER.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.AuthorState;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.upload.Bimp;

import com.muzhi.camerasdk.CamerSDKActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.muzhi.mtools.utils.T;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学历认证
 */
public class EducationFragment extends YXBaseFragment implements View.OnClickListener {
    private final static String TAG = EducationFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so the layout and the fetched state outlive one view
     * creation.
     */
    private View view;
    private ImageView action_back;
    private TextView action_title;
    private ImageView iv_yyzz;
    /**
     * Path of the picked photo; set only by onActivityResult and read by upload.
     */
    private String yyzz_img_file;
    /**
     * Its state string decides whether the photo can be replaced and uploaded.
     */
    private AuthorState authorState;
    private TextView tv_state_str;

    /**
     * Request code for the photo picker, matched in onActivityResult.
     */
    public static final int REQUESTCODE_ADD_YYZZ = 105;//营业执照
    public static final int REQUESTCODE_ADD_ZZJG = 106;//组织机构代码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the status fetched only once; later calls reuse the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_jigou_renzheng, container, false);
            iv_yyzz = (ImageView) view.findViewById(R.id.iv_add_yyzz);
            view.findViewById(R.id.bt_submit).setOnClickListener(this);
            tv_state_str = (TextView) view.findViewById(R.id.tv_state_str);
            initTitleBar();
            getStatus();
        } else {
            // A reused view may still be attached to its old container, and a view can have only
            // one parent, so it is removed before being returned.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }
        return view;
    }

    private void initData() {
        // States "1" and "3" are the ones upload refuses to resend, so in those states the photo
        // loses its click listener and shows the first stored image. Any other state lets the user
        // pick a new photo.
        if ("1".equals(authorState.state) || "3".equals(authorState.state)) {
            iv_yyzz.setOnClickListener(null);
            if(authorState.images!=null && authorState.images.size() >0){
                Picasso.with(getActivity()).load(authorState.images.get(0)).into(iv_yyzz);
            }
        } else {
            iv_yyzz.setOnClickListener(this);
        }
        tv_state_str.setText(authorState.stateStr);
    }

    private void getStatus() {
        // Form fields of the status request; type "22" is the same value upload sends.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                .add("os", "android")
                .add("type", "22")
                .add("token", CompressUrl.getToken()).build();
        Request request = new Request.Builder().url(CompressUrl.getAuthAuditUrl()).post(requestBody).build();
        // enqueue returns at once; authorState is set only when onSuccess sees a successful
        // response.
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<AuthorState>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<AuthorState> response) {
                if (response.success()) {
                    authorState = response.data;
                    initData();
                } else {
                    // The application context is used so the message does not depend on the
                    // fragment's activity.
                    Toast.makeText(YXApplication.getAppContext(), "获取状态失败（" + response.msg + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int statusCode, Request request, Exception e) {
                Toast.makeText(YXApplication.getAppContext(), "获取状态失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void initTitleBar() {
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("学历认证");
        action_back.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // The click is dropped when NetWorkHelper.breakViewClick returns true for the view.
        if (NetWorkHelper.breakViewClick(v)) return;
        switch (v.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.bt_submit:
                upload();
                break;
            case R.id.iv_add_yyzz:
                addYyzz();
                break;
        }
    }

    private void addYyzz() {
        // Starts the camera SDK in photo pick mode limited to one image; the result comes back
        // with REQUESTCODE_ADD_YYZZ.
        Intent add_yyzz = new Intent(getActivity(), CamerSDKActivity.class);
        add_yyzz.setAction("ACTION_PHOTO_PICK");
        CameraSdkParameterInfo add_yyzz_info = new CameraSdkParameterInfo();
        add_yyzz_info.setSingle_mode(true);
        add_yyzz.putExtra("extra_camerasdk_parameter", add_yyzz_info);
        startActivityForResult(add_yyzz, REQUESTCODE_ADD_YYZZ);
    }

    private void upload() {
        // authorState stays null until getStatus succeeds; until then nothing is sent.
        if (authorState == null) {
            return;
        }
        // The server state is checked before the photo: states "1" and "3" only show a message.
        if ("1".equals(authorState.state)) {
            T.showShort(getActivity(), "正在审核中，无需再次上传");
        } else if ("3".equals(authorState.state)) {
            T.showShort(getActivity(), "审核中已通过，无需再次上传");
        } else {
            if (yyzz_img_file == null) {
                T.showShort(getActivity(), "照片不完整！");
            }

            // TextUtils.isEmpty is true for both null and an empty path, so nothing is sent until
            // a photo has been picked.
            if (TextUtils.isEmpty(yyzz_img_file)) {
                T.showShort(getActivity(), "您还没有添加照片！");
            } else {
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setTitle("提示");
                dialog.setMessage("正在上传数据");
                // The dialog cannot be cancelled, which keeps the user from submitting again while
                // the worker thread runs. The finally block dismisses it while the fragment is
                // still attached.
                dialog.setCancelable(false);
                dialog.show();

                // execute() below blocks, and Android does not allow network calls on the main
                // thread, so the encode and upload run here and every UI change is posted to
                // YXHelper.HANDLER.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject();
                            JSONArray pics = new JSONArray();
                            // The photo is read again from its path, compressed as JPEG at quality
                            // 100 and Base64 encoded; with Base64.DEFAULT the text carries line
                            // breaks.
                            Bitmap bitmap = Bimp.revitionImageSize(yyzz_img_file);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] bytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
                            pics.put(new String(bytes));
                            // value holds JSON of the form {"pics":["<base64>"]}, an array that
                            // here always has one entry.
                            object.put("pics", pics);

                            // The user id goes under the key "id" here, where getStatus uses
                            // "uid".
                            RequestBody requestBody = new FormEncodingBuilder()
                                    .add("id", SPUtils.getUid(YXApplication.getAppContext()))
                                    .add("token", CompressUrl.getToken())
                                    .add("type", "22")
                                    .add("value", object.toString())
                                    .build();

                            Request request = new Request.Builder().post(requestBody).url(CompressUrl.getAuthorUrl()).build();

                            String resoponse = YXHelper.OK_HTTP_CLIENT.newCall(request).execute().body().string();
                            // Only a code of "0" counts as success. optString gives an empty
                            // string when the key is missing, which falls to the failure branch,
                            // and a body that is not JSON throws and is reported by the catch
                            // block.
                            final String code = new JSONObject(resoponse).optString("code");
                            if ("0".equals(code)) {
                                YXHelper.HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have been detached while the thread
                                        // ran; isAdded guards the calls to getActivity and
                                        // getFragmentManager.
                                        if (!isAdded()) return;
                                        T.showShort(getActivity(), "上传成功！");
                                        getFragmentManager().popBackStack();
                                    }
                                });
                            } else {
                                YXHelper.HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) return;
                                        T.showShort(getActivity(), "上传失败！（code=" + code + "）");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // The message may be null, and then the text shows null.
                            final String msg = e.getMessage();
                            YXHelper.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    T.showShort(getActivity(), "上传失败！（" + msg + "）");
                                }
                            });
                        } finally {
                            // Posted after the success or failure message, so the dialog is
                            // dismissed on every outcome, exceptions included, unless the fragment
                            // has been detached (its window is gone with the old activity).
                            YXHelper.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data is examined; any other result goes to super.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            CameraSdkParameterInfo result = (CameraSdkParameterInfo) data.getSerializableExtra("extra_camerasdk_parameter");
            Bitmap bitmap = null;
            String filePath = null;
            // A path is taken only when exactly one image comes back; otherwise bitmap and
            // filePath stay null and nothing changes.
            if (result.getImage_list().size() == 1) {
                filePath = result.getImage_list().get(0);
                try {
                    bitmap = Bimp.revitionImageSize(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap and path are kept together, so the image shown comes from the path that
            // upload reads. For this request code the method returns here without calling super.
            if (REQUESTCODE_ADD_YYZZ == requestCode) {
                if (bitmap != null && filePath != null) {
                    iv_yyzz.setImageBitmap(bitmap);
                    yyzz_img_file = filePath;
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
