/*
 * Runs an identity-verification screen: the user enters a real name and an ID card number, picks
 * three photos (front, back and handheld) through the camera SDK, and submits them. On creation
 * the fragment asks the server for the current verification state; the state is kept in
 * authorStatePic and drives both the form's editability and whether upload sends anything. Photo
 * picks come back through onActivityResult, which stores each file path in its own field. upload
 * reads those fields and sends one form POST on a background thread, with the photos
 * Base64-encoded inside a JSON value. UI updates from that thread go through YXHelper.HANDLER.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.AuthorStatePic;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.upload.Bimp;

import com.baidu.navisdk.util.common.FileUtils;
import com.muzhi.camerasdk.CamerSDKActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.muzhi.mtools.utils.T;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责人认证
 */
public class IdentityFragment extends YXBaseFragment implements View.OnClickListener {
    private static final String TAG = IdentityFragment.class.getSimpleName();
    private TextView action_title;
    private ImageView action_back;
    private Button bt_submit;
    private ImageView ivz_photo, ivf_photo, ivsz_photo;
    /**
     * Each path stays null until onActivityResult accepts a picked photo for that slot. It then
     * holds either the cache copy or, if copying failed, the picked file. upload sends nothing
     * unless all three are set.
     */
    private String zhengmianFile, fanmianFile, shouchiFile;
    /**
     * The request code tells onActivityResult which of the three slots a returned photo belongs
     * to.
     */
    private static final int PHOTO_REQUEST_PICKPHOTO_ZHENGMIAN = 101;// 正面
    private static final int PHOTO_REQUEST_PICKPHOTO_FANMIAN = 102;// 反面
    private static final int PHOTO_REQUEST_PICKPHOTO_SHOUCHI = 103;// 手持

    private Bitmap bitmap;
    private View view;
    private EditText id_realname, id_personid;
    /**
     * Null until getStatus gets a successful response. upload returns early while it is null, so
     * no submission is possible before the state is known.
     */
    private AuthorStatePic authorStatePic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because initTitleBar, initData and the upload success
        // callback look up child views through it.
        view = inflater.inflate(R.layout.activity_fuzeren_renzheng, container, false);
        action_back = (ImageView) view.findViewById(R.id.action_back);
        id_realname = (EditText) view.findViewById(R.id.id_realname);
        id_personid = (EditText) view.findViewById(R.id.id_personid);
        bt_submit = (Button) view.findViewById(R.id.bt_submit);
        ivz_photo = (ImageView) view.findViewById(R.id.ivz_photo);
        ivf_photo = (ImageView) view.findViewById(R.id.ivf_photo);
        ivsz_photo = (ImageView) view.findViewById(R.id.ivsz_photo);
        ivz_photo.setOnClickListener(this);
        ivf_photo.setOnClickListener(this);
        ivsz_photo.setOnClickListener(this);
        action_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        initTitleBar();
        // The status request starts only after every view is bound, because its success path calls
        // initData, which touches those views.
        getStatus();
        return view;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // When NetWorkHelper.breakViewClick returns true, the click is dropped before any action
        // runs.
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        if (v.getId() == R.id.action_back) {
            this.getFragmentManager().popBackStack();
        } else if (R.id.bt_submit == v.getId()) {
            upload();
        } else {
            // This branch handles any other clicked view, which in practice means the three photo
            // views. Each opens the SDK picker in single-image, cropping mode. The switch picks
            // the request code; an unmatched ID builds the intent but starts nothing.
            Intent intent = new Intent(getActivity(), CamerSDKActivity.class);
            intent.setAction("ACTION_PHOTO_PICK");
            CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
            cameraSdkParameterInfo.setCroper_image(true);
            cameraSdkParameterInfo.setSingle_mode(true);
            intent.putExtra("extra_camerasdk_parameter", cameraSdkParameterInfo);
            switch (v.getId()) {
                case R.id.ivz_photo:
                    startActivityForResult(intent, PHOTO_REQUEST_PICKPHOTO_ZHENGMIAN);
                    break;
                case R.id.ivf_photo:
                    startActivityForResult(intent, PHOTO_REQUEST_PICKPHOTO_FANMIAN);
                    break;
                case R.id.ivsz_photo:
                    startActivityForResult(intent, PHOTO_REQUEST_PICKPHOTO_SHOUCHI);
                    break;
                default:
                    break;
            }
        }

    }

    public void upload() {
        // State "1" is shown as under review and "3" as passed, and both block a new upload. Any
        // other state, or none, goes on to validation. authorStatePic is only assigned when
        // getStatus succeeds; until then nothing is sent.
        if (authorStatePic == null) {
            return;
        }
        if ("1".equals(authorStatePic.state)) {
            T.showShort(getActivity(), "正在审核中，无需再次上传");
        } else if ("3".equals(authorStatePic.state)) {
            T.showShort(getActivity(), "审核中已通过，无需再次上传");
        } else {
            final String userName = id_realname.getText().toString();
            final String cardId = id_personid.getText().toString();

            if (TextUtils.isEmpty(userName)) {
                T.showShort(getActivity(), "真实姓名不能为空");
            } else if (TextUtils.isEmpty(cardId) || (cardId.length() != 15 && cardId.length() != 18)) {
                T.showShort(getActivity(), "身份证的长度为15或18位");
            } else {
                if (zhengmianFile != null && fanmianFile != null && shouchiFile != null) {
                    final File[] picFiles = {new File(zhengmianFile), new File(fanmianFile), new File(shouchiFile)};
                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setTitle("提示");
                    dialog.setMessage("正在上传");
                    dialog.show();
                    // Because the dialog is not cancelable, it stays up until the success path or
                    // onError dismisses it.
                    dialog.setCancelable(false);

                    // The work runs on a plain thread because execute() below blocks. Every UI
                    // change is posted back through YXHelper.HANDLER.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            JSONArray pics = new JSONArray();
                            try {
                                //图片转为Base64
                                for (File picFile : picFiles) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The photos are processed in picFiles order (front, back,
                                    // handheld), so pics keeps that order. Each is reloaded
                                    // through Bimp.revitionImageSize, written as JPEG at quality
                                    // 100 and encoded with Base64.DEFAULT, which inserts line
                                    // breaks.
                                    Bitmap bitmap = Bimp.revitionImageSize(picFile.toString());
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] _encode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                                    String image = new String(_encode);
                                    pics.put(image);
                                }
                                JSONObject valueJson = new JSONObject();
                                valueJson.put("boss", userName);
                                valueJson.put("cardID", cardId);
                                valueJson.put("pics", pics);
                                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                                // id carries the stored uid. value carries the JSON holding boss,
                                // cardID and the pics array.
                                RequestBody requesbody = formEncodingBuilder.add("id", "" + SPUtils.getUid(YXApplication.getAppContext()))
                                        .add("token", CompressUrl.getToken())//token
                                        .add("os", "android")//平台
                                        .add("type", "21")//类型
                                        .add("value", valueJson.toString()) //图片经过BASE64后的数据
                                        .build();
                                Request request = new Request.Builder().url(CompressUrl.getAuthorUrl()).post(requesbody).build();

                                // This blocks until the whole body has been read as a string. Any
                                // failure here or in JSON parsing, such as an IOException or a
                                // non-JSON body, lands in the catch block and so in onError.
                                String result = YXHelper.OK_HTTP_CLIENT.newCall(request).execute().body().string();
                                JSONObject obj = new JSONObject(result);
                                // opt returns the raw value, so only the string "0" counts as
                                // success. A numeric 0 in the response fails equals and goes to
                                // onError.
                                if ("0".equals(obj.opt("code"))) {
                                    YXHelper.HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the fragment is no longer added when this runs,
                                            // all UI work is skipped, including dismissing the
                                            // dialog, showing the toast and popping the back
                                            // stack.
                                            if (!isAdded()) return;
                                            dialog.dismiss();
                                            ((TextView) view.findViewById(R.id.tv_state)).setText("审核中");
                                            T.showShort(getActivity(), "上传成功");
                                            IdentityFragment.this.getFragmentManager().popBackStack();
                                        }
                                    });
                                } else {
                                    onError();
                                }
                            } catch (Exception e) {
                                onError();
                            }
                        }

                        // This is shared by the non-"0" code path and the exception path, so both
                        // show the same retry toast on the main thread.
                        private void onError() {
                            YXHelper.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    dialog.dismiss();
                                    T.showShort(getActivity(), "上传失败，请重试");
                                }
                            });
                        }
                    }).start();

                } else {
                    T.showShort(getActivity(), "照片不完整");
                }
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are passed to super. An OK result with null data is ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }
        // The SDK returns its parameter object under the same key that onClick used. A bitmap is
        // produced only when image_list holds exactly one entry; with any other count, bitmap
        // stays null and no slot changes.
        CameraSdkParameterInfo info = (CameraSdkParameterInfo) data.getSerializableExtra("extra_camerasdk_parameter");
        Bitmap bitmap = null;
        String path = null;
        if (info.getImage_list().size() == 1) {
            path = info.getImage_list().get(0);
            try {
                bitmap = Bimp.revitionImageSize(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // For a handled code, the preview is shown and the picked file is copied to a fixed cache
        // name. If the copy succeeds, the original is deleted and the cache path is stored;
        // otherwise the original path is kept. Picking again for the same slot overwrites the same
        // cache file. The return keeps handled codes away from super.
        if (requestCode == PHOTO_REQUEST_PICKPHOTO_ZHENGMIAN) {
            if (bitmap != null) {
                ivz_photo.setImageBitmap(bitmap);
                File oldF = new File(path);
                File newf = new File(YXApplication.getAppContext().getCacheDir() + "/tmp_zhemgmianfile");
                if (FileUtils.copyFile(oldF, newf)) {
                    oldF.delete();
                    zhengmianFile = newf.toString();
                } else {
                    zhengmianFile = oldF.toString();
                }
            }
            return;
        } else if (requestCode == PHOTO_REQUEST_PICKPHOTO_FANMIAN) {
            if (bitmap != null) {
                ivf_photo.setImageBitmap(bitmap);
                File oldF = new File(path);
                File newf = new File(YXApplication.getAppContext().getCacheDir() + "/tmp_fanmianfile");
                if (FileUtils.copyFile(oldF, newf)) {
                    oldF.delete();
                    fanmianFile = newf.toString();
                } else {
                    fanmianFile = oldF.toString();
                }
            }
            return;
        } else if (requestCode == PHOTO_REQUEST_PICKPHOTO_SHOUCHI) {
            if (bitmap != null) {
                ivsz_photo.setImageBitmap(bitmap);
                File oldF = new File(path);
                File newf = new File(YXApplication.getAppContext().getCacheDir() + "/tmp_shouchifile");
                if (FileUtils.copyFile(oldF, newf)) {
                    oldF.delete();
                    shouchiFile = newf.toString();
                } else {
                    shouchiFile = oldF.toString();
                }
            }
            return;
        }
        // OK results with any other request code go to super.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 判断是否有sdcard
     */
    private boolean hasSdcard() {
        // Returns true only when the state equals MEDIA_MOUNTED. A read-only mount reports a
        // different state, so it gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only from getStatus's success path, so authorStatePic is set here. For states "1" and
     * "3", the photo views stop reacting to taps and the text fields are filled from the server;
     * any other state restores the photo listeners.
     */
    private void initData() {
        if ("1".equals(authorStatePic.state) || "3".equals(authorStatePic.state)) {
            ivz_photo.setOnClickListener(null);
            ivf_photo.setOnClickListener(null);
            ivsz_photo.setOnClickListener(null);
            id_personid.setEnabled(false);
            if (authorStatePic.images != null) {
                // The entries at indexes 0 to 2 map to the front, back and handheld views. The
                // list must hold at least three entries, or get(i) throws.
                ImageView[] ivs = {ivz_photo, ivf_photo, ivsz_photo};
                for (int i = 0; i < ivs.length; i++) {
                    Picasso.with(getActivity()).load(authorStatePic.images.get(i)).into(ivs[i]);
                }
            }
            id_realname.setText(authorStatePic.userName);
            id_realname.setEnabled(false);
            id_personid.setText(authorStatePic.cardId);
            id_realname.setEnabled(false);
        } else {
            ivz_photo.setOnClickListener(this);
            ivf_photo.setOnClickListener(this);
            ivsz_photo.setOnClickListener(this);
            id_personid.setEnabled(true);
        }

        // The server's state text is shown whichever branch ran above.
        TextView stateView = (TextView) view.findViewById(R.id.tv_state);
        stateView.setText(authorStatePic.stateStr);
    }

    @Override
    public void initTitleBar() {

        // This finds the same back view already bound in onCreateView and sets the fixed title
        // text.
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("身份认证");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void getStatus() {
        // The status request sends the same os, type and token fields as the upload, with the uid
        // under the key uid, to the audit URL.
        String uid = SPUtils.getUid(YXApplication.getAppContext());
        RequestBody body = new FormEncodingBuilder()
                .add("uid", uid)
                .add("os", "android")
                .add("type", "21")
                .add("token", CompressUrl.getToken())
                .build();
        Request request = new Request.Builder().url(CompressUrl.getAuthAuditUrl())
                .post(body)
                .build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<AuthorStatePic>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<AuthorStatePic> response) {
                // On a failed response, authorStatePic keeps its previous value, so before any
                // success it stays null and upload keeps returning early.
                if (response.success()) {
                    authorStatePic = response.data;
                    initData();
                } else {
                    Toast.makeText(YXApplication.getAppContext(), "获取状态失败（" + response.msg + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, Request request, Exception exception) {
                // The application context is used for the toast, so no Activity is needed here
                // even if the fragment has been detached.
                Toast.makeText(YXApplication.getAppContext(), "获取状态失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
