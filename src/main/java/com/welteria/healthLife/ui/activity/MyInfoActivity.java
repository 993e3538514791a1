/*
 * Shows the signed-in member's profile, lets the user edit it, and sends the changes to the
 * server. On create it fetches the member record, parses it with Gson into the shared user field,
 * and fills the views. Tapping a field row opens ModifyInfoActivity, and the edited text comes
 * back through onActivityResult. Submit checks the fields and then posts them. A new avatar goes
 * through a chain of results: camera or gallery, then the cropper, then a saved bitmap in
 * avatarFile, then a multipart upload. Each step is started from the previous step's
 * onActivityResult branch.
 */
package com.welteria.healthLife.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.IOSDialogUtil;
import com.welteria.healthLife.utils.IdCardUtil;
import com.welteria.healthLife.utils.ImageUtil;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.CircleImageView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also acts as the click listener for every tappable row, so all clicks go through one switch on
 * the view id.
 */
public class MyInfoActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private CircleImageView iv_avatar;
    private LinearLayout layout_avatar, layout_username, layout_realname, layout_email;
    private TextView tv_submit;
    private TextView tv_username, tv_realname, tv_phone, tv_email;
    private EditText et_idcard;
    /**
     * Request codes for the avatar chain. They must stay distinct from 100, 200 and 300, which
     * onActivityResult uses for the text-field edits.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int TAKE_CROP = 3;
    /**
     * Set only when the cropper returns a bitmap. uploadIcon reads it, and it is deleted after the
     * server accepts the upload.
     */
    private File avatarFile;
    /**
     * Stays null until getUserInfo parses a success response. Submit clicks are ignored while it
     * is null, and the upload error handler checks it before restoring the old avatar.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        iv_back = findViewById(R.id.iv_back);
        layout_avatar = findViewById(R.id.layout_avatar);
        iv_avatar = findViewById(R.id.iv_avatar);
        layout_username = findViewById(R.id.layout_username);
        tv_username = findViewById(R.id.tv_username);
        layout_realname = findViewById(R.id.layout_realname);
        tv_realname = findViewById(R.id.tv_realname);
        et_idcard = findViewById(R.id.et_idcard);
        tv_phone = findViewById(R.id.tv_phone);
        layout_email = findViewById(R.id.layout_email);
        tv_email = findViewById(R.id.tv_email);
        tv_submit = findViewById(R.id.tv_submit);

        iv_back.setOnClickListener(this);
        layout_avatar.setOnClickListener(this);
        layout_username.setOnClickListener(this);
        layout_realname.setOnClickListener(this);
        layout_email.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // The request is asynchronous, so the views must already be bound before it starts; its
        // callback writes straight into them.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/login/get_member");
        x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The response is logged raw before parsing, so failed parses can still be
                        // inspected in the log.
                        Log.i("info", result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // Only a "success" type fills the form. Any other type leaves the
                            // views blank and user null, with no message shown.
                            if ("success".equals(jsonObject.getString("type"))) {
                                jsonObject.getString("t");
                                Gson gson = new Gson();
                                // The member data sits at t.member. Its text is handed to Gson,
                                // which maps it onto the User fields read below.
                                user = gson.fromJson(jsonObject.getJSONObject("t").getString("member"), User.class);
                                tv_username.setText(user.getUsername());
                                tv_realname.setText(user.getName());
                                tv_phone.setText(user.getMobile());
                                tv_email.setText(user.getEmail());
                                // The ID card number is read from the first custom attribute value
                                // and placed in an editable field, not a TextView.
                                et_idcard.setText(user.getAttributeValue0());
                                // With no icon URL the bundled default drawable is shown;
                                // otherwise xUtils loads the image from the URL into the circular
                                // view.
                                if (TextUtils.isEmpty(user.getIcon())) {
                                    iv_avatar.setImageResource(R.drawable.ic_avatar);
                                } else {
                                    x.image().bind(iv_avatar, user.getIcon());
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed. The user sees nothing, and submit
                            // stays disabled because user remains null.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Fires on network or HTTP failure. The form stays empty and no retry is
                        // made.
                        Toast.makeText(MyInfoActivity.this, "获取用户信息失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, and the avatar row opens the photo sheet. Each of the three text
        // rows starts ModifyInfoActivity with its own request code, and submit runs validation.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_avatar:
                showPhotoWindow();
                break;
            case R.id.layout_username:
                // Each edit screen gets a title and the current text as "content". It is expected
                // to return the new text under the same "content" key, which onActivityResult
                // reads by request code.
                Intent usernameIntent = new Intent(MyInfoActivity.this, ModifyInfoActivity.class);
                usernameIntent.putExtra("title", "用户名");
                usernameIntent.putExtra("content", tv_username.getText().toString());
                startActivityForResult(usernameIntent, 100);
                break;
            case R.id.layout_realname:
                Intent nicknameIntent = new Intent(MyInfoActivity.this, ModifyInfoActivity.class);
                nicknameIntent.putExtra("title", "姓名");
                nicknameIntent.putExtra("content", tv_realname.getText().toString());
                startActivityForResult(nicknameIntent, 200);
                break;
            case R.id.layout_email:
                Intent emailIntent = new Intent(MyInfoActivity.this, ModifyInfoActivity.class);
                emailIntent.putExtra("title", "电子邮箱");
                emailIntent.putExtra("content", tv_email.getText().toString());
                startActivityForResult(emailIntent, 300);
                break;
            case R.id.tv_submit:
                // Prevents submitting before the profile has loaded, which would otherwise
                // overwrite server data with blank fields.
                if (user == null) {
                    break;
                }
                String userName = tv_username.getText().toString();
                String realName = tv_realname.getText().toString();
                String IDCARD = et_idcard.getText().toString();
                String email = tv_email.getText().toString();
                // Checks run in this order: username, then ID card, then email. Only the first
                // failure shows a toast, and nothing is sent. Empty fields skip their check and
                // are posted as empty strings, and the real name is never checked. For example,
                // username "12345" stops at the first toast even if the email is also invalid.
                if (!TextUtils.isEmpty(userName) && CommonUtils.isNumeric(userName)) {
                    Toast.makeText(MyInfoActivity.this, "用户名不能输入纯数字", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(IDCARD) && !IdCardUtil.verify(IDCARD)) {
                    Toast.makeText(MyInfoActivity.this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(email) && !CommonUtils.isEmail(email)) {
                    Toast.makeText(MyInfoActivity.this, "请输入正确的电子邮箱", Toast.LENGTH_SHORT).show();
                } else {
                    updateInfo(userName, realName, IDCARD, email);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用上传头像接口
     */
    private void uploadIcon() {
        // The upload is multipart, with the saved avatar file under the "file" part.
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/member/uploadIcon");
        params.setMultipart(true);
        params.addBodyParameter("file", avatarFile);
        x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // On success the server's own message is shown and the local copy is
                            // removed. The view already shows the cropped bitmap, and user's icon
                            // URL is left unchanged.
                            if ("success".equals(jsonObject.getString("type"))) {
                                String content = jsonObject.getString("content");
                                Toast.makeText(MyInfoActivity.this, content, Toast.LENGTH_SHORT).show();
                                if (avatarFile.exists()) {
                                    avatarFile.delete();
                                }
                            } else {
                                // On a rejected upload the server message is shown. The local file
                                // and the new bitmap in the view are both kept.
                                String content = jsonObject.getString("content");
                                Toast.makeText(MyInfoActivity.this, content, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(MyInfoActivity.this, "头像上传失败，请检查网络", Toast.LENGTH_SHORT).show();
                        // onActivityResult shows the new bitmap before the upload finishes, so a
                        // network failure puts back the previous avatar, or the default one if
                        // none is known.
                        if (user == null || TextUtils.isEmpty(user.getIcon())) {
                            iv_avatar.setImageResource(R.drawable.ic_avatar);
                        } else {
                            x.image().bind(iv_avatar, user.getIcon());
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    /**
     * 完善个人信息
     */
    private void updateInfo(final String username, final String name, final String IDCARD, final
    String email) {
        // The parameters are final so the success callback can read IDCARD after the request
        // returns.
        RequestParams params = new RequestParams("https://www.health-app.example/app/member/member/updateInfo");
        params.addBodyParameter("username", username);
        params.addBodyParameter("name", name);
        params.addBodyParameter("IDCARD", IDCARD);
        params.addBodyParameter("email", email);
        x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            if ("success".equals(jsonObject.getString("type"))) {
                                String content = jsonObject.getString("content");
                                Toast.makeText(MyInfoActivity.this, content, Toast.LENGTH_SHORT).show();
                                // The ID card is cached locally only when non-empty, so an empty
                                // submit does not clear a number that was stored earlier.
                                if (!TextUtils.isEmpty(IDCARD)) {
                                    SharedPreferenceUtils.put(MyInfoActivity.this, "idcard", IDCARD);
                                }
                                // After a successful save it opens MainActivity. This screen is
                                // not finished here, so it stays in the back stack.
                                Intent intent = new Intent(MyInfoActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                String content = jsonObject.getString("content");
                                Toast.makeText(MyInfoActivity.this, content, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(MyInfoActivity.this, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    /**
     * 拍照、本地获取照片
     */
    private void showPhotoWindow() {
        // Opens an action sheet with two choices: take a photo or pick an existing image. Either
        // choice ends in onActivityResult, and tapping outside just dismisses the sheet.
        new IOSDialogUtil(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", IOSDialogUtil.SheetItemColor.Black,
                        new IOSDialogUtil.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Uri imageUri;
                                // The camera writes to avatar.jpg inside this directory, so the
                                // directory must exist first.
                                File path = new File(ImageUtil.filePath);
                                if (!path.exists()) {
                                    path.mkdirs();
                                }
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                String[] perms = {Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                // Both camera and storage permissions are needed. If either is
                                // missing, the request is made with code 100, and
                                // onPermissionsGranted below repeats the same camera launch once
                                // the user grants them.
                                if (EasyPermissions.hasPermissions(MyInfoActivity.this, perms)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        imageUri = FileProvider.getUriForFile
                                                (MyInfoActivity.this, "com.welteria.healthLife" +
                                                        ".fileProvider", new File(ImageUtil
                                                        .filePath, "avatar.jpg"));
                                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                        openCameraIntent.addFlags(Intent
                                                .FLAG_GRANT_READ_URI_PERMISSION);
                                        //添加这一句表示对目标应用临时授权该Uri所代表的文件写入权限
                                        openCameraIntent.addFlags(Intent
                                                .FLAG_GRANT_WRITE_URI_PERMISSION);
                                    } else {
                                        imageUri = Uri.fromFile(new File(ImageUtil.filePath,
                                                "avatar.jpg"));
                                    }
                                    // With EXTRA_OUTPUT set, the camera saves the full image to
                                    // that file and returns no bitmap. That is why the TAKE_PHOTO
                                    // result reads the file instead of the returned intent.
                                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    startActivityForResult(openCameraIntent, TAKE_PHOTO);
                                } else {
                                    EasyPermissions.requestPermissions(MyInfoActivity.this, "请开启相机权限！", 100, perms);
                                }
                            }
                        }
                ).addSheetItem("本地获取", IOSDialogUtil.SheetItemColor.Black,
                new IOSDialogUtil.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The gallery returns the chosen image's content URI in the result
                        // intent's data, and the TAKE_PICTURE branch passes it to the cropper.
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media
                                .EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(i, TAKE_PICTURE);
                    }
                }
        ).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions turns the raw result into the granted or denied callback. The granted
        // path builds the same camera intent as showPhotoWindow, so changes to the photo file or
        // provider must be made in both places.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new
                EasyPermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                        Uri imageUri;
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile
                                    (MyInfoActivity.this, "com.welteria.healthLife" +
                                            ".fileProvider", new File(ImageUtil
                                            .filePath, "avatar.jpg"));
                            //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            openCameraIntent.addFlags(Intent
                                    .FLAG_GRANT_READ_URI_PERMISSION);
                            //添加这一句表示对目标应用临时授权该Uri所代表的文件写入权限
                            openCameraIntent.addFlags(Intent
                                    .FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            imageUri = Uri.fromFile(new File(ImageUtil.filePath, "avatar.jpg"));
                        }
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(openCameraIntent, TAKE_PHOTO);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                        // A refusal only shows a toast; the photo sheet is not shown again.
                        Toast.makeText(MyInfoActivity.this, "请开启相机权限！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
                            permissions, @NonNull int[] grantResults) {
                    }
                }

        );
    }

    /**
     * 裁剪图片
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Sends the image to the system crop action. aspectX and aspectY of 1 force a square, and
        // outputX and outputY set its pixel size; with size 250 the result is 250×250. Because
        // return-data is true, the cropped bitmap comes back in the result extras under "data",
        // which the TAKE_CROP branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The source may be a FileProvider content URI, so the cropper needs read and write
            // grants to open it on N and above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, TAKE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. If the user cancels at any step, the avatar chain or field
        // edit ends quietly and the screen is unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    //获取本地图片
                    case TAKE_PICTURE:
                        // A gallery pick goes straight to cropping at 250 pixels, but only while
                        // external storage is mounted.
                        if (Environment.getExternalStorageState().equals(Environment
                                .MEDIA_MOUNTED)) {
                            startPhotoZoom(data.getData(), 250);
                        }
                        break;
                    //拍照
                    case TAKE_PHOTO:
                        if (Environment.getExternalStorageState().equals(Environment
                                .MEDIA_MOUNTED)) {
                            Uri photoUri;
                            String photoName = "avatar.jpg";
                            // Builds the path by joining ImageUtil.filePath and the photo name,
                            // and passes both to ImageUtil.bitmap2File. It then works with the
                            // file name that call returns.
                            String path = ImageUtil.filePath + photoName;
                            String fileName = ImageUtil.bitmap2File(path, photoName);
                            File photoFile = new File(fileName);
                            // Makes sure a file exists at that path before a URI is built for the
                            // cropper. Any error while creating it is ignored.
                            if (!photoFile.exists()) {
                                try {
                                    photoFile.createNewFile();
                                } catch (Exception e) {
                                }
                            }
                            // Uses the same split as the camera launch: a content URI from N on, a
                            // plain file URI before.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile
                                        (MyInfoActivity.this, "com.welteria.healthLife" +
                                                ".fileProvider", photoFile);
                                startPhotoZoom(photoUri, 250);
                            } else {
                                photoUri = Uri.fromFile(photoFile);
                                startPhotoZoom(photoUri, 250);
                            }
                        }
                        break;
                    //裁剪之后
                    case TAKE_CROP:
                        if (Environment.getExternalStorageState().equals(Environment
                                .MEDIA_MOUNTED)) {
                            // The extras hold the cropped bitmap because startPhotoZoom asked for
                            // return-data. If the extras or the bitmap are missing, nothing is
                            // saved or uploaded.
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Bitmap bitmap = extras.getParcelable("data");
                                if (null != bitmap) {
                                    // The bitmap is saved as avatar.jpg and its file goes into
                                    // avatarFile before uploadIcon reads it. The upload runs in
                                    // the background, so the new avatar appears at once, and the
                                    // upload error handler may later revert it.
                                    avatarFile = ImageUtil.saveImag(bitmap, "avatar.jpg");
                                    uploadIcon();
                                    iv_avatar.setImageBitmap(bitmap);
                                }
                            }
                        }
                        break;

                    // The three field-edit results only update the on-screen text. Nothing reaches
                    // the server until submit, which reads these views.
                    case 100:   //修改用户名
                        String userName = data.getStringExtra("content");
                        tv_username.setText(userName);
                        break;

                    case 200:   //修改姓名
                        String name = data.getStringExtra("content");
                        tv_realname.setText(name);
                        break;

                    case 300:   //修改邮箱
                        String email = data.getStringExtra("content");
                        tv_email.setText(email);
                        break;
                }
                break;
            default:
                break;
        }

    }
}
