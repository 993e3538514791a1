/*
 * Asks the server whether a newer app version exists and, if so, shows a centred dialog whose
 * confirm button opens the download page. checkVersion sends the installed version as a query
 * parameter, and a t.state value of 1 in the JSON reply triggers the dialog. A manual check also
 * tells the user when no update is available, while an automatic check stays silent. Network
 * errors and malformed replies produce no message in either case.
 */
package com.welteria.healthLife.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 检查版本更新
public class UpdateManager {

    private static final String DOWNLOAD_URL = "http://www.health-app.example/android.html";

    private Context mContext;
    private boolean isManual;   // true: 手动检查，已是最新版本时提示

    public UpdateManager(Context context, boolean isManual) {
        this.mContext = context;
        this.isManual = isManual;
    }

    public void checkVersion() {
        RequestParams params = new RequestParams(UrlAccessUtil.updateVersion);
        // Sends the installed version as reported by CommonUtils.getVersion.
        params.addQueryStringParameter("version", CommonUtils.getVersion(mContext));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Logs the raw reply under the tag info.
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply whose type is not success is ignored, with no message even for
                    // manual checks.
                    if ("success".equals(object.getString("type"))) {
                        int state = object.getJSONObject("t").getInt("state");
                        // Only state 1 means an update is available; any other value counts as up
                        // to date.
                        if (state == 1) {
                            showUpdateDialog();
                        } else if (isManual) {
                            Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A reply missing type, t or state ends here without any message.
                    e.printStackTrace();
                }
            }

            // Network failures, cancellation and completion are all ignored, so a failed check
            // shows nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showUpdateDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_update_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_update_confirm);
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed width of 265dp, converted to pixels and centred on screen.
        lp.width = CommonUtils.dip2px(mContext, 265);
        window.setAttributes(lp);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the page address to whichever app handles it; the dialog
                // closes after launching it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL));
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
