/*
 * Lists a member's family accounts and lets each be unbound. Each row shows relation, name and a
 * masked mobile number; tapping its unbind label opens a centred confirmation dialog, and
 * confirming posts the account id to the server. On a success reply the same FamilyAccount object
 * is removed from the shared list, the list is redrawn, and the host MyFamilyAccountActivity's
 * family section is shown or hidden by whether any members remain. Replies and errors are reported
 * with toasts.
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
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.FamilyAccount;
import com.welteria.healthLife.ui.activity.MyFamilyAccountActivity;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 家庭成员适配器
 */

public class FamilyMemberAdapter extends BaseAdapter{
    private Context mContext;
    private List<FamilyAccount> data;

    public FamilyMemberAdapter(Context mContext, List<FamilyAccount> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Inflates a fresh row. The bound member is captured for the unbind flow.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = View.inflate(mContext, R.layout.item_family_member, null);
        final FamilyAccount familyAccount = data.get(position);
        TextView tv_relation = (TextView) itemView.findViewById(R.id.tv_relation);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        TextView tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
        TextView tv_unbind = (TextView) itemView.findViewById(R.id.tv_unbind);
        tv_relation.setText(familyAccount.getRelation());
        tv_name.setText(familyAccount.getName());
        String mobile = familyAccount.getMobile();
        // Keeps the first three characters and everything from index 7 on, so an 11-digit number
        // such as 12345678901 shows as 123****8901; a number shorter than 7 characters throws
        // here.
        mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
        tv_mobile.setText("手机:  " + mobile);
        tv_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member captured here is removed from the list after the server confirms.
                showUnbind(familyAccount);
            }
        });
        return itemView;
    }

    /**
     * 解除绑定弹窗
     */
    private void showUnbind(final FamilyAccount familyAccount) {
        View unbindView = LayoutInflater.from(mContext).inflate(R.layout.dialog_unbind, null);
        TextView tv_cancle = (TextView) unbindView.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) unbindView.findViewById(R.id.tv_confirm);
        // 加载布局
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(unbindView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 265dp converted to pixels by CommonUtils.dip2px, so the dialog keeps the
        // same physical size across screen densities.
        lp.width = CommonUtils.dip2px(mContext, 265);
        dialogWindow.setAttributes(lp);
        dialog.show();
        // 取消
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 确定
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed right after the request is sent, without waiting for the
                // server's answer.
                deleteFamily(familyAccount.getId(), familyAccount);
                dialog.dismiss();
            }
        });
    }

    /**
     * 根据id-删除家庭成员账户
     */
    private void deleteFamily(String id, final FamilyAccount target) {
        // The account id goes in the form body as memberId.
        RequestParams params = new RequestParams("https://www.healthapp.example/app/member/family/deleteFamily");
        params.addBodyParameter("memberId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply is JSON with a type and a content message; content is shown as a
                    // toast in both branches, and getString throws if either key is missing.
                    String type = jsonObject.getString("type");
                    if("success".equals(type)){
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        // Removes the member that was requested for deletion, then refreshes.
                        // mContext must be a MyFamilyAccountActivity, whose family section is
                        // hidden once the last member is gone.
                        data.remove(target);
                        notifyDataSetChanged();
                        // Removing by object relies on equals, so the first element equal to
                        // target is the one dropped.
                        if(data.size() > 0){
                            ((MyFamilyAccountActivity)mContext).layout_family_member.setVisibility(View.VISIBLE);
                        } else {
                            ((MyFamilyAccountActivity)mContext).layout_family_member.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks a key is only logged; the user sees
                    // no message and the list is unchanged.
                    e.printStackTrace();
                }
            }

            // Network errors show a toast; cancellation and completion are ignored. A failed
            // request leaves the dialog closed and the list as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "解除绑定失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
