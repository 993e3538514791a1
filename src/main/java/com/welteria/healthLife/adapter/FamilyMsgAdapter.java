/*
 * Shows pending family binding requests as expandable rows, each with cancel and agree buttons
 * that are visible only while the row is open. Tapping a row's header opens it and closes every
 * other row by flipping the open flag on the shared FamilyMsg list and refreshing. Each button
 * opens a centred confirmation dialog, and confirming posts the request id to the server through
 * xUtils. A successful cancel removes the entry and updates the host's empty-data layout, while a
 * successful agree closes the host screen, so the context must be a FamilyMsgActivity.
 */
package com.welteria.healthLife.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.FamilyMsg;
import com.welteria.healthLife.ui.activity.FamilyMsgActivity;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 家人通知列表adapter
 */
public class FamilyMsgAdapter extends BaseAdapter {

    /**
     * Used for inflating views and, in the response handlers, cast to FamilyMsgActivity; a context
     * of any other type makes those casts throw.
     */
    private Context mContext;
    /**
     * Shared with the caller; entries are removed here after a successful cancel, and their open
     * flags are changed in place.
     */
    private List<FamilyMsg> data;

    public FamilyMsgAdapter(Context mContext, List<FamilyMsg> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the listeners set
        // below always belong to the current entry.
        View itemView = View.inflate(mContext, R.layout.item_family_msg, null);
        final FamilyMsg familyMsg = data.get(position);
        LinearLayout layout_open = itemView.findViewById(R.id.layout_open);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        final LinearLayout layout_btns = itemView.findViewById(R.id.layout_btns);
        TextView tv_cancle = itemView.findViewById(R.id.tv_cancle);
        TextView tv_agree = itemView.findViewById(R.id.tv_agree);
        tv_name.setText(familyMsg.getName());
        // Button visibility follows the model's open flag, so an expanded row stays expanded
        // across notifyDataSetChanged rerenders.
        if (familyMsg.isOpen()) {
            layout_btns.setVisibility(View.VISIBLE);
        } else {
            layout_btns.setVisibility(View.GONE);
        }
        layout_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accordion behaviour: the tapped entry toggles and every other entry is forced
                // closed, so at most one row is open afterwards. With three rows where row 0 is
                // open, tapping row 2 closes row 0 and opens row 2, and tapping row 2 again closes
                // it.
                for (int i = 0; i < data.size(); i++) {
                    if (i == position) {
                        if (familyMsg.isOpen()) {
                            familyMsg.setOpen(false);
                        } else {
                            familyMsg.setOpen(true);
                        }
                    } else {
                        // This local shadows the captured familyMsg, so only the other entries are
                        // changed here.
                        FamilyMsg familyMsg = data.get(i);
                        familyMsg.setOpen(false);
                    }
                }
                notifyDataSetChanged();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancleBind(familyMsg.getId(), familyMsg);
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreeBind(familyMsg.getId());
            }
        });
        return itemView;
    }

    /**
     * Builds a frameless, centred dialog 265 dp wide; only the confirm button sends the agree
     * request, and either button dismisses the dialog.
     */
    private void showAgreeBind(final String id) {
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_agree_bind, null);
        TextView tv_cancle = dialog_view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = dialog_view.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(dialog_view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = CommonUtils.dip2px(mContext, 265);
        window.setAttributes(params);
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
                agreeFamily(id);
                dialog.dismiss();
            }
        });
    }

    /**
     * Same dialog shape as showAgreeBind but inflated from the cancel layout; the FamilyMsg is
     * passed along so the matching entry can be removed from the list on success.
     */
    private void showCancleBind(final String id, final FamilyMsg familyMsg) {
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cancle_bind, null);
        TextView tv_cancle = dialog_view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = dialog_view.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(dialog_view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = CommonUtils.dip2px(mContext, 265);
        window.setAttributes(params);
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
                cannelFamily(id, familyMsg);
                dialog.dismiss();
            }
        });
    }

    /**
     * 同意家人绑定请求
     */
    private void agreeFamily(String id) {
        // Posts the request id as form field id and parses the reply as JSON with a type field;
        // the content field is shown as a toast in both outcomes.
        RequestParams params = new RequestParams("https://www.healthshop.example/app/member/family/agree");
        params.addBodyParameter("id",id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // Only the exact string success counts as accepted. On success the host
                    // activity is finished instead of the list being updated; any other type just
                    // shows the server's message.
                    if ("success".equals(type)) {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        ((FamilyMsgActivity)mContext).finish();
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures show a fixed toast and leave the list untouched.
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 取消家人绑定请求
     */
    private void cannelFamily(String id, final FamilyMsg familyMsg) {
        // Same request shape as agreeFamily, sent to the cancel endpoint.
        RequestParams params = new RequestParams("https://www.healthshop.example/app/member/family/cannel");
        params.addBodyParameter("id",id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    if ("success".equals(type)) {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        // List.remove(Object) matches the entry captured when the dialog opened by
                        // equals, not by its position, so earlier removals that shifted indexes do
                        // not matter.
                        data.remove(familyMsg);
                        notifyDataSetChanged();
                        // The host's empty-data layout is hidden while entries remain and is shown
                        // once the last one is removed.
                        if (data.size()>0) {
                            ((FamilyMsgActivity)mContext).layout_no_data.setVisibility(View.GONE);
                        } else {
                            ((FamilyMsgActivity)mContext).layout_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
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
