/*
 * Shows the user's invitation page. The invitation code from the starting intent is printed twice
 * and turned into three logo-centred QR images: the invitation link, a sentence carrying the code,
 * and a fixed download page. Each image sits under one of three collapsible panels, and opening
 * any panel collapses the other two. Long-pressing either of the first two images opens a confirm
 * dialog that saves that bitmap to the gallery. The three share buttons first check storage-write
 * permission; the first two fetch share text from the server before opening a share board for the
 * invitation link, the third shares the download page directly, and both paths report through one
 * shared listener.
 */
package com.welteria.healthLife.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.QrcodeBitmapUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Also acts as the click listener for every tappable view registered in onCreate, dispatching by
 * view id in onClick.
 */
public class MyInvitationActivity extends Activity implements View.OnClickListener {


    private ImageView iv_back;
    private TextView tv_wdtz, tv_share, tv_share2, tv_share3, tv_code_h5, tv_code_app;
    private ImageView iv_open_h5, iv_open_app, iv_open_download, iv_qrcode_h5, iv_qrcode_app, iv_qrcode_download, iv_invitation_rule;
    private LinearLayout layout_h5, layout_app, layout_download, layout_h5_content, layout_app_content, layout_download_content;
    /**
     * Open or closed state of the three panels. It starts with the H5 panel open and the other two
     * closed, and onClick keeps each flag in step with its content view's visibility and arrow
     * icon.
     */
    private boolean isH5Open = true, isAppOpen = false, isDownloadOpen = false;

    /**
     * Both come from intent extras and stay null if the caller did not supply them. code is shown
     * as text and embedded in a QR image; codeUrl is both a QR image and the link that getTxt
     * shares.
     */
    private String code, codeUrl;
    /**
     * Built once in onCreate and kept so that the save dialog writes the same bitmap that is on
     * screen. downloadBitmap is only displayed, because its image view gets no long-click handler.
     */
    private Bitmap codeBitmap, codeUrlBitmap, downloadBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitation);

        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        codeUrl = intent.getStringExtra("codeUrl");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_wdtz = (TextView) findViewById(R.id.tv_wdtz);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_share2 = (TextView) findViewById(R.id.tv_share2);
        tv_share3 = (TextView) findViewById(R.id.tv_share3);
        layout_h5 = (LinearLayout) findViewById(R.id.layout_h5);
        layout_app = (LinearLayout) findViewById(R.id.layout_app);
        layout_download = (LinearLayout) findViewById(R.id.layout_download);
        iv_open_h5 = (ImageView) findViewById(R.id.iv_open_h5);
        iv_open_app = (ImageView) findViewById(R.id.iv_open_app);
        iv_open_download = (ImageView) findViewById(R.id.iv_open_download);
        layout_h5_content = (LinearLayout) findViewById(R.id.layout_h5_content);
        layout_app_content = (LinearLayout) findViewById(R.id.layout_app_content);
        layout_download_content = (LinearLayout) findViewById(R.id.layout_download_content);
        iv_qrcode_h5 = (ImageView) findViewById(R.id.iv_qrcode_h5);
        iv_qrcode_app = (ImageView) findViewById(R.id.iv_qrcode_app);
        iv_qrcode_download = (ImageView) findViewById(R.id.iv_qrcode_download);
        tv_code_h5 = (TextView) findViewById(R.id.tv_code_h5);
        tv_code_app = (TextView) findViewById(R.id.tv_code_app);
        iv_invitation_rule = (ImageView) findViewById(R.id.iv_invitation_rule);

        // String concatenation turns a missing code extra into the literal text null rather than
        // failing.
        tv_code_h5.setText("我的邀请码:  " + code);
        tv_code_app.setText("我的邀请码:  " + code);

            // All three QR images are generated synchronously during onCreate. Each is 250dp
            // square, converted to pixels, and the same logo resource is decoded afresh for every
            // call.
            codeUrlBitmap = QrcodeBitmapUtil.createQRCodeWithLogo(codeUrl, CommonUtils.dip2px(this, 250), BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_update));
            // Unlike the other two images, this one encodes a sentence ending in the invitation
            // code rather than a link.
            codeBitmap = QrcodeBitmapUtil.createQRCodeWithLogo("请使用健康呵护中心APP扫一扫进行邀请，邀请码是:" + code, CommonUtils.dip2px(this, 250), BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_update));
            downloadBitmap = QrcodeBitmapUtil.createQRCodeWithLogo("http://www.health-app.example/android.html", CommonUtils.dip2px(this, 250), BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_update));
            iv_qrcode_h5.setImageBitmap(codeUrlBitmap);
            iv_qrcode_app.setImageBitmap(codeBitmap);
            iv_qrcode_download.setImageBitmap(downloadBitmap);

        // Returning true consumes the long press, so no ordinary click follows it; index 0 makes
        // showSaveImg pick codeUrlBitmap.
        iv_qrcode_h5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveImg(0);
                return true;
            }
        });
        // Any index other than 0 makes showSaveImg pick codeBitmap.
        iv_qrcode_app.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveImg(1);
                return true;
            }
        });

        iv_back.setOnClickListener(this);
        tv_wdtz.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_share2.setOnClickListener(this);
        tv_share3.setOnClickListener(this);
        layout_h5.setOnClickListener(this);
        layout_app.setOnClickListener(this);
        layout_download.setOnClickListener(this);
        iv_invitation_rule.setOnClickListener(this);
    }

    /**
     * Builds and shows a centred confirm dialog. flag picks the bitmap: 0 for the invitation-link
     * QR, any other value for the code QR. Confirm shows a success toast only when that bitmap
     * exists and the save returns true, and a failure toast otherwise; cancel just dismisses.
     */
    private void showSaveImg(final int flag) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_img, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        final Dialog dialog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The fixed dialog width of 265dp is converted to pixels for the window.
            layoutParams.width = CommonUtils.dip2px(this, 265);
        // The edited attributes must be written back to the window, or the new width is not
        // applied.
        window.setAttributes(layoutParams);
        dialog.show();
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 0) {
                    // A null bitmap goes straight to the failure toast without calling the save
                    // helper.
                    if (codeUrlBitmap != null) {
                        // The helper's boolean result alone decides which toast appears.
                        if (QrcodeBitmapUtil.saveImageToGallery(MyInvitationActivity.this, codeUrlBitmap)) {
                            Toast.makeText(MyInvitationActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyInvitationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyInvitationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (codeBitmap != null) {
                        if (QrcodeBitmapUtil.saveImageToGallery(MyInvitationActivity.this, codeBitmap)) {
                            Toast.makeText(MyInvitationActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyInvitationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyInvitationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after either branch, so the dialog closes whether or not the save worked.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each of the nine views registered in onCreate has a case here.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_wdtz:
                startActivity(new Intent(MyInvitationActivity.this, MyShareActivity.class));
                break;
            case R.id.iv_invitation_rule:
                startActivity(new Intent(MyInvitationActivity.this, InvitationRuleActivity.class));
                break;
            // Accordion toggle: an open panel simply collapses with a down arrow. A closed panel
            // expands with an up arrow and then collapses the other two. Example: H5 is open and
            // the App header is tapped; App becomes visible, and H5 and Download are set to GONE
            // with down arrows.
            case R.id.layout_h5:
                if (isH5Open) {
                    isH5Open = false;
                    layout_h5_content.setVisibility(View.GONE);
                    iv_open_h5.setImageResource(R.drawable.ic_invitation_down);
                } else {
                    isH5Open = true;
                    layout_h5_content.setVisibility(View.VISIBLE);
                    iv_open_h5.setImageResource(R.drawable.ic_invitation_up);

                    // Both other panels are closed together even if only one was open; setting an
                    // already hidden panel to GONE again changes nothing visible.
                    if (isAppOpen || isDownloadOpen) {
                        isAppOpen = false;
                        layout_app_content.setVisibility(View.GONE);
                        iv_open_app.setImageResource(R.drawable.ic_invitation_down);

                        isDownloadOpen = false;
                        layout_download_content.setVisibility(View.GONE);
                        iv_open_download.setImageResource(R.drawable.ic_invitation_down);
                    }
                }
                break;
            // Same accordion rule as the H5 case, with the App panel taking the open role.
            case R.id.layout_app:
                if (isAppOpen) {
                    isAppOpen = false;
                    layout_app_content.setVisibility(View.GONE);
                    iv_open_app.setImageResource(R.drawable.ic_invitation_down);
                } else {
                    isAppOpen = true;
                    layout_app_content.setVisibility(View.VISIBLE);
                    iv_open_app.setImageResource(R.drawable.ic_invitation_up);

                    if (isH5Open || isDownloadOpen) {
                        isH5Open = false;
                        layout_h5_content.setVisibility(View.GONE);
                        iv_open_h5.setImageResource(R.drawable.ic_invitation_down);

                        isDownloadOpen = false;
                        layout_download_content.setVisibility(View.GONE);
                        iv_open_download.setImageResource(R.drawable.ic_invitation_down);
                    }
                }
                break;
            // Same accordion rule as the H5 case, with the Download panel taking the open role.
            case R.id.layout_download:
                if (isDownloadOpen) {
                    isDownloadOpen = false;
                    layout_download_content.setVisibility(View.GONE);
                    iv_open_download.setImageResource(R.drawable.ic_invitation_down);
                } else {
                    isDownloadOpen = true;
                    layout_download_content.setVisibility(View.VISIBLE);
                    iv_open_download.setImageResource(R.drawable.ic_invitation_up);

                    if (isH5Open || isAppOpen) {
                        isH5Open = false;
                        layout_h5_content.setVisibility(View.GONE);
                        iv_open_h5.setImageResource(R.drawable.ic_invitation_down);

                        isAppOpen = false;
                        layout_app_content.setVisibility(View.GONE);
                        iv_open_app.setImageResource(R.drawable.ic_invitation_down);
                    }
                }
                break;
            case R.id.tv_share:
                // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, the whole array is
                // requested under request code 123 and the click ends without sharing, so sharing
                // starts only on a tap made while that permission is already granted.
                String[] permis = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS,

                };
                if (ActivityCompat.checkSelfPermission(MyInvitationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyInvitationActivity.this, permis, 123);
                    return;
                } else {
                    // The share board opens later, from getTxt's network callback, not here.
                    getTxt();
                }
                break;
            // Same permission gate and the same server-backed share as tv_share.
            case R.id.tv_share2:
                String[] permis2 = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS,

                };
                if (ActivityCompat.checkSelfPermission(MyInvitationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyInvitationActivity.this, permis2, 123);
                    return;
                } else {
                    getTxt();
                }
                break;
            // Same permission gate, but this button shares the fixed download page directly, with
            // a local title, thumbnail and description, and makes no server request.
            case R.id.tv_share3:
                String[] permis3 = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS,

                };
                if (ActivityCompat.checkSelfPermission(MyInvitationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyInvitationActivity.this, permis3, 123);
                    return;
                } else {
                    UMWeb web = new UMWeb("http://www.health-app.example/android.html");
                    web.setTitle("健康呵护中心");//标题
                    // The thumbnail is decoded from the app icon resource on every share.
                    web.setThumb(new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.icon)));//本地缩略图
                    web.setDescription("分享健康呵护中心APP");//描述

                    //如果试图在activity中启动，则传入activity对象
                    new ShareAction(this)
                            .withMedia(web)
                            .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                            .setCallback(shareListener).open();
                }
                break;
        }
    }

    /**
     * One listener serves both share paths. The start callback is empty, and success, failure and
     * cancel each show a long toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MyInvitationActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyInvitationActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyInvitationActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Requests the share text with query parameter name=share. Only when the reply's type is
     * success does it open the share board for codeUrl, using the content field of object t as the
     * description. Any other type ends silently, and a malformed reply only prints a stack trace.
     */
    private void getTxt() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/read");
        params.addQueryStringParameter("name", "share");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The raw reply is logged before it is parsed.
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("t");
                        // The shared link is codeUrl from the intent, the same value the first QR
                        // image encodes.
                        UMWeb web = new UMWeb(codeUrl);
                        web.setTitle("邀请好友");//标题
                        web.setThumb(new UMImage(MyInvitationActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.icon)));//本地缩略图
                        web.setDescription(jsonObject1.getString("content"));//描述

                        //如果试图在activity中启动，则传入activity对象
                        new ShareAction(MyInvitationActivity.this)
                                .withMedia(web)
                                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                                .setCallback(shareListener).open();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors surface as a short failure toast; the cancel and finish
                // callbacks are left empty.
                Toast.makeText(MyInvitationActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

        });
    }
}
