/*
 * Shows the current user's profile (mobile, nickname, car type, driving distance, avatar) and lets
 * the user edit it. Nickname and distance are edited in an input dialog whose submit builds
 * parameters with UserApi.setInfo and passes them to Utility.requestData along with handler and a
 * message code. The avatar is picked from the gallery or taken with the camera; either result goes
 * to a crop activity, and its 120x120 bitmap is rounded, shown, then saved and uploaded on a
 * worker thread. On success the user's logo is updated and stored in preferences. Car type is
 * edited in CarTypeActivity, and onResume refreshes its label.
 */
package com.ralmelio.car.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.android.utils.FileHelper;
import com.ralmelio.android.utils.FileShareProvider;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.ImageLoadHandler;
import com.ralmelio.car.handlers.UserInfoHandler;
import com.ralmelio.car.models.UploadLogoInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.models.UserInfoOption;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.LeftRightView;
import com.ralmelio.httpclient.HttpClientHelper;
import com.ralmelio.utils.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyUserInfoActivity extends BaseActivity implements View.OnClickListener {
    UserInfoHandler handler;
    LeftRightView myNickname;
    LeftRightView myPhone;
    LeftRightView myCartype;
    LeftRightView myDrive;
    ImageView imgLogo;
    RelativeLayout rlLogo;

    /**
     * Request codes that route onActivityResult: 1 for a gallery pick, 2 for a crop result, 3 for
     * a camera capture. Codes 1 and 3 both end by starting a crop with code 2.
     */
    private final int RequestCode_UploadLogo = 1;
    private final int RequestCode_CutLogo = 2;
    private final int RequestCode_CAMERA = 3;

    TextView tvTitle;
    /**
     * Set by each setUserInfo call to the widgets of the newest edit dialog; the submit listener
     * reads them when clicked, not when built.
     */
    EditText etContent;
    AlertDialog infoDialog;
    /**
     * Static, so the name outlives this instance, and kept in the saved state, which outlives the
     * process. onActivityResult uses it to rebuild the photo path when fileCamera is null.
     */
    static String fileNameCamera;
    /**
     * Set by newFile just before the camera starts. It is null when the activity was recreated
     * while the camera was in front, and onActivityResult then falls back to fileNameCamera.
     */
    File fileCamera;
    /**
     * Passed to AsyncImageLoader.loadDrawable together with ImageLoadHandler.WHAT_LOAD when the
     * stored avatar is loaded.
     */
    ImageLoadHandler logoHandler = new ImageLoadHandler();
    /**
     * The photo source picker; both options and its cancel button dismiss it through this field.
     */
    Dialog dialog;

    private String[] items = new String[]{"选择本地图片", "拍照"};

    /**
     * Restores fileNameCamera before anything else so a camera result that arrives after the
     * activity was recreated can still find the photo.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fileNameCamera = savedInstanceState.getString("fileNameCamera");
        }
        this.handler = new UserInfoHandler(this);
        setContentView(R.layout.activity_my_userinfo);
        myNickname = (LeftRightView) findViewById(R.id.myNickname);
        myPhone = (LeftRightView) findViewById(R.id.myPhone);
        myCartype = (LeftRightView) findViewById(R.id.myCartype);
        myDrive = (LeftRightView) findViewById(R.id.myDrive);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        rlLogo = (RelativeLayout) findViewById(R.id.rlLogo);
        rlLogo.setOnClickListener(this);

        // The mobile number is shown as stored, while nickname, car type and distance fall back to
        // placeholder text when empty.
        myPhone.getTvRight().setText(UserInfo.currentUser(this).getMobile());
        String nickname = UserInfo.currentUser(this).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "未设置";
        }
        myNickname.getTvRight().setText(nickname);

        String cartype = UserInfo.currentUser(this).getCartype();
        if (TextUtils.isEmpty(cartype)) {
            cartype = "未选择";
        }
        myCartype.getTvRight().setText(cartype);

        String driveDistance = UserInfo.currentUser(this).getDrive_distance();
        if (TextUtils.isEmpty(driveDistance)) {
            driveDistance = "未设置";
        } else {
            // Strips any unit suffix, then appends one, so both "1200" and "1200公里" display as
            // "1200公里".
            driveDistance = driveDistance.replace("公里", "") + "公里";
        }
        myDrive.getTvRight().setText(driveDistance);

        myNickname.setOnClickListener(this);
        myCartype.setOnClickListener(this);
        myDrive.setOnClickListener(this);
        // The avatar is loaded only when the user has a logo; a non-null drawable from
        // loadDrawable is set at once, otherwise the view keeps what it has.
        if (!TextUtils.isEmpty(UserInfo.currentUser(this).getLogo())) {
            Drawable logo = AsyncImageLoader.loadDrawable(this, imgLogo, UserInfo.currentUser(this).getLogo(), logoHandler, ImageLoadHandler.WHAT_LOAD, R.drawable.user_center_default_avatar);
            if (logo != null) {
                imgLogo.setImageDrawable(logo);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file name across recreation; onCreate reads it back under the same key.
        outState.putString("fileNameCamera", fileNameCamera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the label follows the current user's car type after returning
        // from CarTypeActivity.
        String cartype = UserInfo.currentUser(this).getCartype();
        if (TextUtils.isEmpty(cartype)) {
            cartype = "未选择";
        }
        myCartype.getTvRight().setText(cartype);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlLogo:
                UploadLogo();
                break;
            case R.id.myNickname:
                setUserInfo(UserInfoOption.Nickname);
                break;
            case R.id.myCartype:
                // Car type is not edited in the dialog; it opens CarTypeActivity, and onResume
                // picks up the result.
                Intent intent = new Intent(this, CarTypeActivity.class);
                startActivity(intent);
                Utility.InAnim(this);
                break;
            case R.id.myDrive:
                setUserInfo(UserInfoOption.DriveDistance);
                break;

            default:
                break;
        }
    }

    private void UploadLogo() {
        showDialog();
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_pic_select, null);
        TextView tvOne = (TextView) view.findViewById(R.id.tvOne);
        TextView tvTwo = (TextView) view.findViewById(R.id.tvTwo);
        // Gallery option: ACTION_GET_CONTENT restricted to images; the chosen image's URI comes
        // back under RequestCode_UploadLogo.
        tvOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, RequestCode_UploadLogo);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Camera option, allowed only when external storage is writable. The target file
                // is created first and handed to the camera as EXTRA_OUTPUT through a
                // FileShareProvider URI, so the photo is written to that file and later read from
                // there.
                if (FileHelper.isExternalStorageWritable()) {
                    fileCamera = newFile();
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileShareProvider.getUri(MyUserInfoActivity.this, fileCamera.getPath()));
                    startActivityForResult(intentFromCapture, RequestCode_CAMERA);
                } else {
                    Utility.showToast(MyUserInfoActivity.this, getString(R.string.sd_card_is_invisable));
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The picker has only a cancel button; the two options live in the inflated view and close
        // the dialog themselves.
        dialog = DialogHelper.showAlertDialog(this, getString(R.string.personsetting_photo_select), null, true, null,
                null, getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, view);
    }

    /**
     * Builds a DCIM file named from the quoted literal plus the date and time to the second, with
     * a ".jpg" ending. As a side effect it stores that name in the static fileNameCamera for
     * recovery after recreation.
     */
    private File newFile() {
        File dir_dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        fileNameCamera = new SimpleDateFormat("'TRWL'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        if (!dir_dcim.exists()) {
            dir_dcim.mkdirs();
        }
        return new File(dir_dcim, fileNameCamera);
    }

    private File getFile() {
        return fileCamera;
    }

    /**
     * Builds and shows the edit dialog for one option. For options other than Nickname and
     * DriveDistance, what stays 1 and name stays empty.
     */
    private void setUserInfo(final UserInfoOption option) {
        View view = getLayoutInflater().inflate(R.layout.dialog_userinfo, null);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        etContent = (EditText) view.findViewById(R.id.etContent);
        int what = 1;
        String name = "";
        switch (option) {
            case Nickname:
                what = UserInfoHandler.WHAT_NICKNAME;
                name = "昵称";
                tvTitle.setText("设置昵称");
                etContent.setHint("请输入昵称");
                etContent.setInputType(InputType.TYPE_CLASS_TEXT);
                etContent.setText(UserInfo.currentUser(this).getNickname());

                // Nicknames are capped at 24 characters.
                etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
                break;
            case DriveDistance:
                what = UserInfoHandler.WHAT_DRIVEDISTANCE;
                name = "公里数";
                tvTitle.setText("设置公里数");
                etContent.setHint("请输入公里数");
                etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Distance accepts digits only, up to 6 of them. The extra filter drops any
                // inserted text that starts with "0" at position 0, so typing "0" into an empty
                // field inserts nothing, while "10" typed as "1" then "0" is kept because the
                // second insert is at position 1. Returning null keeps the input unchanged.
                etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.toString().startsWith("0") && dstart == 0) {
                            return "";
                        }
                        return null;
                    }
                }});
                // Pre-fills the stored distance with the unit text removed, so only digits reach
                // the numeric field.
                if (UserInfo.currentUser(this).getDrive_distance() != null) {
                    etContent.setText(UserInfo.currentUser(this).getDrive_distance().replace("公里", ""));
                }
                break;

            default:
                break;
        }
        // Final copies so the anonymous submit listener can capture them.
        final int what_new = what;
        final String name_new = name;
        View.OnClickListener submit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast asking for the field name, and the dialog stays
                // open; otherwise the request is queued and then the dialog closes.
                if (infoDialog != null && etContent != null && tvTitle != null) {
                    String content = etContent.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Utility.showToast(MyUserInfoActivity.this, "请输入" + name_new);
                    } else {
                        // Sends the option's value and the raw text; the result is delivered to
                        // handler under what_new.
                        Map<String, Object> parms = UserApi.setInfo(UserInfo.currentUser(MyUserInfoActivity.this).getToken(), option.getValue(), content);
                        Utility.requestData(MyUserInfoActivity.this.handler, what_new, parms, true);
                        infoDialog.dismiss();
                    }
                }
            }
        };
        infoDialog = DialogHelper.showAlertDialog(this, null, null, true, getString(R.string.submit), submit, getString(R.string.cancel), cancel, view);
        // Clearing these flags lets the EditText inside the AlertDialog take focus and receive
        // keyboard input; the next line then asks for the keyboard to be shown.
        infoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); //设置可以获取到焦点
        infoDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //显示软键盘
    }

    /**
     * Shared by every edit dialog; it dismisses whichever dialog infoDialog points to at click
     * time.
     */
    View.OnClickListener cancel = new View.OnClickListener() {
        public void onClick(View v) {
            if (infoDialog != null) {
                infoDialog.dismiss();
            }
        }
    };

    /**
     * Results that are not RESULT_OK, or that have other request codes, fall through to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode_UploadLogo) {
                Uri uri = data.getData();
                // Crop request: a 1:1 aspect ratio, 120x120 output and return-data true, so the
                // cropped bitmap comes back in the "data" extra read under RequestCode_CutLogo.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 120);
                intent.putExtra("outputY", 120);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, RequestCode_CutLogo);
                return;
            } else if (requestCode == RequestCode_CutLogo) {
                // The rounded bitmap is shown right away on the UI thread, before any upload.
                final Bitmap thePic = data.getExtras().getParcelable("data");
                final Bitmap roundPic = Utility.toRoundBitmap(thePic);
                ImageView picView = (ImageView) findViewById(R.id.imgLogo);
                picView.setImageBitmap(roundPic);

                // File writes and the network upload run on a new thread to keep them off the UI
                // thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 has no effect; the same
                            // bytes are written locally and uploaded.
                            roundPic.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            // The image is saved locally as logo.png, and the user's logo points
                            // at it before the upload starts.
                            String fileSavePath = AsyncImageLoader.getImgSavePath(MyUserInfoActivity.this, "logo.png");
                            FileHelper.write(fileSavePath, baos.toByteArray());
                            UserInfo.currentUser(MyUserInfoActivity.this).setLogo("logo.png");

                            InputStream in = new ByteArrayInputStream(baos.toByteArray());
                            String url = Utility.getAPIUrl("/upload");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("appkey", "YOUR_APP_KEY");
                            // The upload file name is the user's mobile number with ".png"
                            // appended.
                            params.put("fileName", UserInfo.currentUser(MyUserInfoActivity.this).getMobile() + ".png");
                            String content = HttpClientHelper.instance().upload(url, in, params, "utf-8");
                            UploadLogoInfo uploadInfo = JsonHelper.fromJson(content,
                                    new TypeToken<UploadLogoInfo>() {
                                    });
                            // A code of 1 means success. The raw response goes to handler as
                            // WHAT_LOGO_UPLOAD, the image is saved again under the returned URL's
                            // path, the user's logo is set to that URL, the user is written to
                            // preferences as "userinfo", and the temporary logo.png is deleted.
                            if (uploadInfo.getCode() == 1) {
                                Message msg = handler.obtainMessage(UserInfoHandler.WHAT_LOGO_UPLOAD);
                                msg.obj = content;
                                handler.sendMessage(msg);
                                //将图片存到本地sdcard
                                fileSavePath = AsyncImageLoader.getImgSavePath(MyUserInfoActivity.this, uploadInfo.getUrl());
                                FileHelper.write(fileSavePath, baos.toByteArray());
                                UserInfo.currentUser(MyUserInfoActivity.this).setLogo(uploadInfo.getUrl());
                                PreferencesHelper.putDefault(MyUserInfoActivity.this, "userinfo", JsonHelper.toJson(UserInfo.currentUser(MyUserInfoActivity.this)));
                                //删除原来的logo.png图片
                                FileHelper.delete(AsyncImageLoader.getImgSavePath(MyUserInfoActivity.this, "logo.png"));
                            } else {
                                // A non-success code is turned into an exception carrying the
                                // response, so it reaches the same catch as network and parse
                                // errors.
                                throw new IOException(content);
                            }
                        } catch (Exception e) {
                            // Any failure is printed and told to the user. The preview stays and
                            // the stored user is left as it was.
                            e.printStackTrace();
                            // Posted through handler so the toast runs on the thread that handler
                            // serves, not on this worker.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showToast(MyUserInfoActivity.this, "上传失败！");
                                }
                            });
                        }
                    }
                }).start();
            } else if (requestCode == RequestCode_CAMERA) {
                // When fileCamera is null, the path is rebuilt from DCIM and fileNameCamera. If
                // that file is missing, a toast is shown and the method returns without calling
                // super.
                Uri uri;
                if (getFile() == null) {
                    File dir_dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
                    File f = new File(dir_dcim, fileNameCamera);
                    if (!f.exists()) {
                        Utility.showToast(this, "获取照片失败，请重试！");
                        return;
                    }
                    uri = FileShareProvider.getUri(this, f.getPath());
                } else {
                    uri = FileShareProvider.getUri(this, getFile().getPath());
                }
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                // Grants the crop app read access to the provider URI; without it the crop could
                // not open the photo.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("crop", "true");

                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 120);
                intent.putExtra("outputY", 120);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, RequestCode_CutLogo);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
