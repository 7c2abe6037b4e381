/*
 * Lets a teacher submit one certification photo and shows the stored review state. When the view
 * is first created, getStatus fetches an AuthorState; initData then allows picking a photo unless
 * the state is "1" or "3", in which case it shows the first stored image. The picker activity
 * returns a path that onActivityResult keeps in changdi_img_file. Submitting re-encodes that file
 * on a background thread and posts it as a form. Every result is passed back to the main thread
 * through YXHelper.HANDLER and skipped once the fragment is no longer added.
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
 * 教师资格认证
 */
public class TeacherRZFragment extends YXBaseFragment implements View.OnClickListener {

    private static final String TAG = TeacherRZFragment.class.getSimpleName();

    //头部标题栏
    private ImageView action_back;
    private TextView action_title;
    //上传场地证明的图片
    public static final int REQUESTCODE_CHANGDI = 107;//图片地址拍照或者拿相册

    private ImageView iv_add_changdi;
    private TextView tv_state_str;
    private AuthorState authorState;//状态

    /**
     * Path of the picked photo; it stays null until a picked image decodes successfully.
     */
    private String changdi_img_file;

    /**
     * The inflated layout is kept between onCreateView calls, so initTitleBar and getStatus run
     * only once.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.activity_changdi_renzheng, container, false);
            iv_add_changdi = (ImageView) view.findViewById(R.id.iv_add_changdi);
            tv_state_str = (TextView) view.findViewById(R.id.tv_state_str);
            view.findViewById(R.id.bt_submit).setOnClickListener(this);
            initTitleBar();
            getStatus();
        } else {
            // A kept view may still be attached to its old container, and a view can have only one
            // parent, so it is detached before being returned.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }
        return view;
    }

    private void initData() {
        // In the two locked states the image cannot be tapped, and the first stored image is shown
        // instead.
        if (!"1".equals(authorState.state) && !"3".equals(authorState.state)) {
            //未认证状态
            iv_add_changdi.setOnClickListener(this);
        } else {
            iv_add_changdi.setOnClickListener(null);
            if (authorState.images != null && authorState.images.size() > 0) {
                Picasso.with(getActivity()).load(authorState.images.get(0)).into(iv_add_changdi);
            }
        }
        tv_state_str.setText(authorState.stateStr);
    }

    @Override
    public void initTitleBar() {
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("教师认证");
        action_back.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves Back handling to the default behaviour.
        return false;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // When this returns true the click goes no further.
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.iv_add_changdi://选择场地证明
                selectPhoto();
                break;
            case R.id.bt_submit://提交
                upload();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, or a cancelled pick, is passed to the superclass.
        if (resultCode == Activity.RESULT_OK && REQUESTCODE_CHANGDI == requestCode) {
            if (data != null) {
                CameraSdkParameterInfo camera_info_return = (CameraSdkParameterInfo) data
                        .getSerializableExtra("extra_camerasdk_parameter");
                Bitmap bitmap = null;
                String filePath = null;
                // Only a result with exactly one image is used; otherwise the preview and stored
                // path stay as they were.
                if (camera_info_return.getImage_list().size() == 1) {
                    filePath = camera_info_return.getImage_list().get(0);
                    try {
                        // If decoding throws, bitmap stays null and the earlier choice is kept.
                        bitmap = Bimp.revitionImageSize(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The preview and the stored path are updated together so the upload sends the
                // image that is shown.
                if (bitmap != null && filePath != null) {
                    iv_add_changdi.setImageBitmap(bitmap);
                    changdi_img_file = filePath;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * <方法功能描述>上传图片<方法功能描述>
     * <p/>
     */
    private void upload() {
        // authorState stays null until getStatus succeeds; until then nothing is sent.
        if (authorState == null) {
            return;
        }
        if ("1".equals(authorState.state)) {//审核中
            T.showShort(getActivity(), "正在审核中，无需再次上传");
        } else if ("3".equals(authorState.state)) {//已认证
            T.showShort(getActivity(), "审核中已通过，无需再次上传");
        } else {
            if (changdi_img_file == null) {
                T.showShort(getActivity(), "您还没有添加照片！");
            }
            // A null or empty path stops the upload with a prompt.
            if (TextUtils.isEmpty(changdi_img_file)) {
                T.showShort(getActivity(), "您还没有添加照片！");
            } else {
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setTitle("提示");
                dialog.setMessage("正在上传数据");
                // The dialog cannot be cancelled, so the user waits until the posted dismiss runs.
                dialog.setCancelable(false);
                dialog.show();
                // A plain thread is used because execute below blocks until the server replies.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject();
                            JSONArray pics = new JSONArray();
                            // The file is decoded again from its path instead of reusing the
                            // preview bitmap.
                            Bitmap bitmap = Bimp.revitionImageSize(changdi_img_file);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            // The JPEG is written at quality 100, and Base64.DEFAULT adds line
                            // breaks to the encoded text.
                            byte[] bytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
                            pics.put(new String(bytes));
                            // The form field value carries a JSON object whose pics array holds
                            // the single encoded image.
                            object.put("pics", pics);
                            RequestBody body = new FormEncodingBuilder()
                                    .add("id", "" + SPUtils.getUid(YXApplication.getAppContext()))
                                    .add("token", CompressUrl.getToken())
                                    .add("os", "android")
                                    .add("type", "24")
                                    .add("value", object.toString())
                                    .build();

                            final Request request = new Request.Builder().post(body).url(CompressUrl.getAuthorUrl()).build();
                            final String resoponse = YXHelper.OK_HTTP_CLIENT.newCall(request).execute().body().string();
                            // optString gives an empty string when code is missing, so such a
                            // reply counts as a failure and shows an empty code.
                            final String code = new JSONObject(resoponse).optString("code");
                            if ("0".equals(code)) {
                                YXHelper.HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have been removed while the request
                                        // ran, and getActivity and getFragmentManager need it
                                        // attached.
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

                        } catch (final Exception e) {
                            // Any failure in decoding, encoding, the request or JSON parsing ends
                            // here and shows the exception message.
                            final String msg = e.getMessage();
                            YXHelper.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    T.showShort(getActivity(), "上传失败！（" + msg + "）");
                                }
                            });

                        } finally {
                            // The handler runs tasks in order, so the dismiss queued here runs
                            // after the result message posted above.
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

    /**
     * <一句话功能简述>选择场地证明图片<一句话功能简述>
     * <p/>
     */
    private void selectPhoto() {
        Intent add_changdi_renzheng = new Intent(getActivity(), CamerSDKActivity.class);
        add_changdi_renzheng.setAction("ACTION_PHOTO_PICK");
        CameraSdkParameterInfo add_cdrz_info = new CameraSdkParameterInfo();
        // Single mode matches onActivityResult, which uses the result only when it has exactly one
        // image.
        add_cdrz_info.setSingle_mode(true);
        add_changdi_renzheng.putExtra("extra_camerasdk_parameter", add_cdrz_info);
        startActivityForResult(add_changdi_renzheng, REQUESTCODE_CHANGDI);
    }


    /**
     * <查询认证状态>
     */
    private void getStatus() {
        // The user id is sent under the key "uid" here, while the upload sends it under "id".
        RequestBody body = new FormEncodingBuilder()
                .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                .add("type", "24")
                .add("os", "android")
                .add("token", CompressUrl.getToken())
                .build();
        Request request = new Request.Builder()
                .url(CompressUrl.getAuthAuditUrl())
                .post(body)
                .build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<AuthorState>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<AuthorState> response) {
                if (response.success()) {
                    // Only a successful reply sets authorState, which upload requires before it
                    // sends anything.
                    authorState = response.data;
                    initData();
                } else {
                    // The application context is used so the toast can still be shown if the
                    // fragment has been detached.
                    Toast.makeText(YXApplication.getAppContext(), "获取状态失败（" + response.msg + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, Request request, Exception e) {
                Toast.makeText(YXApplication.getAppContext(), "获取状态失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
