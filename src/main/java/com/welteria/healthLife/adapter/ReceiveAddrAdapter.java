/*
 * Lists a member's delivery addresses and lets each row toggle the default flag, delete the
 * address after a confirmation dialog, or open the edit screen. getView builds a new row and its
 * own delete dialog, then wires listeners that call editAddr or deleteAddr. Both methods post to
 * the server and change the shared data list only on a "success" reply, then call
 * notifyDataSetChanged. The context must be an Activity, because editing is started for a result.
 */
package com.welteria.healthLife.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.ui.activity.EditAddrActivity;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReceiveAddrAdapter extends BaseAdapter {

    private Context mContext;
    private List<Receiver> data;

    public ReceiveAddrAdapter(Context mContext, List<Receiver> data) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_receive_addr, null);
        final Receiver receiver = data.get(i);
        TextView tv_consignee = (TextView) contentView.findViewById(R.id.tv_consignee);
        TextView tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);
        TextView tv_addr = (TextView) contentView.findViewById(R.id.tv_addr);
        final ImageView iv_default = (ImageView) contentView.findViewById(R.id.iv_default);
        final ImageView iv_del_addr = (ImageView) contentView.findViewById(R.id.iv_del_addr);
        ImageView iv_edit_addr = (ImageView) contentView.findViewById(R.id.iv_edit_addr);

        tv_consignee.setText(receiver.getConsignee());
        tv_phone.setText(receiver.getPhone());
        // The area name and street address are joined with no separator.
        tv_addr.setText(receiver.getAreaName() + receiver.getAddress());
        if (receiver.isDefault()) {
            iv_default.setImageResource(R.drawable.ic_cart_check2);
        } else {
            iv_default.setImageResource(R.drawable.ic_cart_normal2);
        }

        // Each row builds its own dialog tied to that row's receiver, so confirming deletes
        // exactly that address.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_addr,null);
        TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog width is fixed at 265 dp, converted to device pixels with CommonUtils.dip2px.
        params.width = CommonUtils.dip2px(mContext, 265);
        window.setAttributes(params);
        iv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping toggles the flag: a default address is sent with isDefault false and any
                // other address with true. The local flag changes only after the server replies
                // with success.
                if (receiver.isDefault()) {
                    editAddr(receiver, false);
                } else {
                    editAddr(receiver, true);
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAddr(receiver,dialog);
            }
        });
        iv_del_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
        iv_edit_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EditAddrActivity.class);
                // The address id lets the edit screen find the address, and the result returns to
                // the hosting activity under request code 200.
                intent.putExtra("id",receiver.getId());
                ((Activity) mContext).startActivityForResult(intent, 200);
            }
        });
        return contentView;
    }

    /**
     * Posts the receiver id to the delete endpoint. On success it removes that same object from
     * data and refreshes the list. The dialog is dismissed after any reply and on error, but not
     * on cancellation.
     */
    private void deleteAddr(final Receiver receiver, final Dialog dialog) {
        RequestParams params = new RequestParams("https://www.healthshop.example/app/member/receiver/delete");
        params.addBodyParameter("id", receiver.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))){
                        Toast.makeText(mContext, jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                        data.remove(receiver);
                        ReceiveAddrAdapter.this.notifyDataSetChanged();
                    }else{
                        Toast.makeText(mContext, jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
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
     * Posts the receiver's current field values with isDefault replaced by the given flag.
     */
    private void editAddr(final Receiver receiver, final boolean isDefault) {
        RequestParams params = new RequestParams("https://www.healthshop.example/app/member/receiver/update");
        params.addBodyParameter("consignee", receiver.getConsignee());
        params.addBodyParameter("areaId", receiver.getAreaId());
        params.addBodyParameter("address", receiver.getAddress());
        params.addBodyParameter("zipCode", receiver.getZipCode());
        params.addBodyParameter("phone", receiver.getPhone());
        // The boolean is sent as the text "true" or "false".
        params.addBodyParameter("isDefault", isDefault + "");
        params.addBodyParameter("id", receiver.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))){
                        Toast.makeText(mContext, jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                        // The flag is cleared on every address first, so at most one stays default
                        // locally. Example: with A as the default, tapping B leaves A false and B
                        // true. Tapping A instead leaves all addresses false.
                        for (int i = 0; i < data.size(); i++) {
                            data.get(i).setDefault(false);
                        }
                        receiver.setDefault(isDefault);
                        ReceiveAddrAdapter.this.notifyDataSetChanged();
                    }else{
                        Toast.makeText(mContext, jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the local flags stay unchanged.
                Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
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
