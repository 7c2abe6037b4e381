/*
 * Drives a one-photo certification screen: on first view creation it fetches the current review
 * status, then lets the user pick a photo and upload it. getStatus stores the server's AuthorState
 * and calls initData, which enables picking only when the state is neither "1" nor "3" and
 * otherwise shows the first stored image. Picking goes through selectPhoto and onActivityResult,
 * which share REQUESTCODE_CHANGDI and leave the chosen path in changdi_img_file. upload checks
 * authorState and that path, then sends the photo as Base64 JSON on a background thread and posts
 * results back through YXHelper.HANDLER.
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
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专业认证
 */
public class ProfessionFragment extends YXBaseFragment implements View.OnClickListener {
    public static final String TAG = ProfessionFragment.class.getSimpleName();
    /**
     * Cached root view, kept across onCreateView calls so the bindings and the status request run
     * once per fragment instance.
     */
    private View view;
    private TextView tv_state_str;
    private ImageView iv_add_changdi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation inflates, binds and requests the status; later calls reuse the cached
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_changdi_renzheng, container, false);
            iv_add_changdi = (ImageView) view.findViewById(R.id.iv_add_changdi);
            tv_state_str = (TextView) view.findViewById(R.id.tv_state_str);
            view.findViewById(R.id.bt_submit).setOnClickListener(this);
            initTitleBar();
            getStatus();
        } else {
            // A reused view may still be attached to its previous container, and Android refuses
            // to add a view that already has a parent, so it is detached first.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }
        return view;
    }

    /**
     * Must run only after authorState is set, since every branch dereferences it; getStatus calls
     * it on success. For state "1" or "3" the listener is cleared so the picker cannot open, and
     * the first image URL, if any, is loaded with Picasso.
     */
    private void initData() {
        if (!"1".equals(authorState.state) && !"3".equals(authorState.state)) {
            iv_add_changdi.setOnClickListener(this);
        } else {
            iv_add_changdi.setOnClickListener(null);
            if (authorState.images != null && authorState.images.size() > 0) {
                Picasso.with(getActivity()).load(authorState.images.get(0)).into(iv_add_changdi);
            }
        }
        tv_state_str.setText(authorState.stateStr);
    }

    private ImageView action_back;
    private TextView action_title;
    @Override
    public void initTitleBar() {
        // These title-bar views live inside the cached view, so this runs once, from onCreateView.
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("专业认证");
        action_back.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // The keyboard is dismissed on every click, but the switch runs only when
        // NetWorkHelper.breakViewClick(v) returns false.
        if (!NetWorkHelper.breakViewClick(v))
            switch (v.getId()){
                case R.id.action_back:
                    getFragmentManager().popBackStack();
                    break;
                case R.id.iv_add_changdi:
                    selectPhoto();
                    break;
                case R.id.bt_submit:
                    upload();
                    break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the request code sent by selectPhoto are handled here; every other
        // result goes to the base implementation.
        if(resultCode == Activity.RESULT_OK && ProfessionFragment.REQUESTCODE_CHANGDI == requestCode){
            if(data != null){
                CameraSdkParameterInfo cameraSdkParameterInfo = (CameraSdkParameterInfo)data.getSerializableExtra("extra_camerasdk_parameter");
                Bitmap bitmap = null;
                String filePath =null;
                // Exactly one returned image is accepted, matching the single mode set in
                // selectPhoto; with zero or several images bitmap stays null and nothing changes.
                if(cameraSdkParameterInfo.getImage_list().size() == 1){
                    filePath = cameraSdkParameterInfo.getImage_list().get(0);
                    try {
                        bitmap = Bimp.revitionImageSize(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The preview and changdi_img_file change together, and only when decoding
                // produced a bitmap, so a failed decode keeps the previous choice.
                if(bitmap != null && filePath != null){
                    iv_add_changdi.setImageBitmap(bitmap);
                    changdi_img_file = filePath;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Request code 107 ties selectPhoto to the check in onActivityResult.
     */
    public static final int REQUESTCODE_CHANGDI = 107;
    private void upload() {
        // authorState stays null until getStatus succeeds; until then nothing is sent.
        if (authorState == null) {
            return;
        }
        // The toasts treat state "1" as pending review and "3" as approved; both stop a new
        // upload.
        if ("1".equals(authorState.state)) {
            T.showShort(getActivity(), "正在审核中，无需再次上传");
            return;
        }
        if ("3".equals(authorState.state)) {
            T.showShort(getActivity(), "审核中已通过，无需再次上传");
            return;
        }
        if (changdi_img_file == null) {
            T.showShort(getActivity(), "您还没有添加照片！");
        }
        // A missing or empty path stops here; otherwise a non-cancelable dialog stays up until the
        // finally block dismisses it.
        if (TextUtils.isEmpty(changdi_img_file)) {
            T.showShort(getActivity(), "您还没有添加照片！");
        } else {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("提示");
            dialog.setMessage("正在上传数据");
            dialog.setCancelable(false);
            dialog.show();
            // call.execute() blocks, so the request runs off the main thread, and all UI work is
            // posted back through YXHelper.HANDLER.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject();
                        JSONArray array = new JSONArray();
                        // The image is decoded again from the saved path rather than taken from
                        // the preview, then re-encoded as JPEG at quality 100.
                        Bitmap bm = Bimp.revitionImageSize(changdi_img_file);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        // 转为base64编码
                        byte[] imgBytes = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                        // Base64.DEFAULT inserts line breaks into long output; the string goes
                        // into a one-element array under pics, so the value field is
                        // {"pics":["..."]}.
                        String imgBytes64 = new String(imgBytes);
                        array.put(imgBytes64);
                        obj.put("pics", array);
                        // Type "23" matches the type that getStatus asks about.
                        RequestBody formBody = new FormEncodingBuilder()
                                .add("id", "" + SPUtils.getUid(YXApplication.getAppContext()))
                                .add("token", CompressUrl.getToken())
                                .add("os", "android")
                                .add("type", "23")
                                .add("value", obj.toString())
                                .build();
                        Request request = new Request.Builder().post(formBody).url(CompressUrl.getAuthorUrl()).build();
                        Call call = YXHelper.OK_HTTP_CLIENT.newCall(request);
                        Response response = null;
                        response = call.execute();
                        String resoponse = response.body().string();

                        JSONObject object = new JSONObject(resoponse);
                        final String code = object.optString("code");
                        // A code of "0" counts as success and pops back to the previous screen;
                        // any other code is shown to the user in the toast.
                        if ("0".equals(code)) {
                            YXHelper.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A posted runnable may run after the fragment is detached,
                                    // when getActivity() returns null, so each one checks
                                    // isAdded() first.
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
                        // Any exception, from decoding, the network call or JSON parsing, ends
                        // here and is reported with its message.
                        YXHelper.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                T.showShort(getActivity(), "上传失败！（" + e.getMessage() + "）");
                            }
                        });
                        // Returning here still runs the finally block, so the dialog is dismissed
                        // on every path.
                        return;
                    } finally {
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

    private void selectPhoto() {
        // Opens the camera SDK picker in single mode; the parameter object travels under the same
        // extra key that onActivityResult reads back.
        Intent add_changdi_renzheng = new Intent(getActivity(), CamerSDKActivity.class);
        add_changdi_renzheng.setAction("ACTION_PHOTO_PICK");
        CameraSdkParameterInfo add_cdrz_info = new CameraSdkParameterInfo();
        add_cdrz_info.setSingle_mode(true);
        add_changdi_renzheng.putExtra("extra_camerasdk_parameter", add_cdrz_info);
        startActivityForResult(add_changdi_renzheng, REQUESTCODE_CHANGDI);
    }

    /**
     * Null until getStatus succeeds; read by initData and upload.
     */
    private AuthorState authorState;
    /**
     * Local path of the picked photo, set only by onActivityResult and read by upload.
     */
    private String changdi_img_file;
    private void getStatus() {
        // Asks for the status of certification type "23" for the stored user id.
        RequestBody body = new FormEncodingBuilder()
                .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                .add("type", "23")
                .add("os", "android")
                .add("token", CompressUrl.getToken())
                .build();
        Request request = new Request.Builder()
                .url(CompressUrl.getAuthAuditUrl())
                .post(body)
                .build();
        Call call = YXHelper.OK_HTTP_CLIENT.newCall(request);
        call.enqueue(new GsonCallBack<DataResp<AuthorState>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<AuthorState> response) {
                // Only a successful response replaces authorState and refreshes the views; a
                // failure keeps the previous state and shows the server message.
                if (response.success()) {
                    authorState = response.data;
                    initData();
                } else {
                    Toast.makeText(YXApplication.getAppContext(), "获取状态失败（" + response.msg + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int statusCode, Request request, Exception e) {
                // Both error toasts use the application context, so they do not depend on the
                // fragment still being attached.
                Toast.makeText(YXApplication.getAppContext(), "获取状态失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
