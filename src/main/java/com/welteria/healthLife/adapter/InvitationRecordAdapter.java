/*
 * Shows a list of family invitation records and lets the user delete one. getView builds a new row
 * on each call. It picks the status icon and the relation badge colour from the record's status
 * and masks the phone number. The row's delete text opens a confirmation dialog from
 * showDeleteRecord, and its confirm button calls deleteRecord. deleteRecord posts the record id to
 * the server. When the JSON reply has type "success", it removes the record from the shared list,
 * refreshes the list, and shows the activity's empty-state layout once nothing is left.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.FamilyMsg;
import com.welteria.healthLife.ui.activity.InvitationRecordActivity;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InvitationRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is held by reference, so removals made in deleteRecord also change the list the
     * caller passed in.
     */
    private List<FamilyMsg> data;

    public InvitationRecordAdapter(Context mContext, List<FamilyMsg> data) {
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
        View view = View.inflate(mContext, R.layout.item_invitation_record, null);
        final FamilyMsg familyMsg = data.get(position);
        TextView tv_relation = (TextView) view.findViewById(R.id.tv_relation);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        TextView tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        ImageView iv_status = (ImageView) view.findViewById(R.id.iv_status);
        // A status other than these three strings leaves the layout's default icon and badge
        // background in place.
        if ("agreed".equals(familyMsg.getStatus())) {
            iv_status.setImageResource(R.drawable.status_agreed);
            tv_relation.setBackgroundResource(R.drawable.bg_circle_orange);
        } else if ("onGoing".equals(familyMsg.getStatus())) {
            iv_status.setImageResource(R.drawable.status_ongoing);
            tv_relation.setBackgroundResource(R.drawable.bg_circle_orange);
        } else if ("cancelled".equals(familyMsg.getStatus())) {
            iv_status.setImageResource(R.drawable.status_cancelled);
            tv_relation.setBackgroundResource(R.drawable.bg_circle_grey);
        }
        tv_relation.setText(familyMsg.getRelation());
        tv_name.setText(familyMsg.getChildName());
        String childMobile = familyMsg.getChildMobile();
        // Keeps the first three characters and everything from the eighth on, hiding the four
        // between, so 12345678901 becomes 123****8901. The number needs at least seven characters,
        // or substring throws.
        String mobile = childMobile.substring(0, 3) + "****" + childMobile.substring(7, childMobile.length());
        tv_mobile.setText("手机:  " + mobile);

        // familyMsg and position are final so this listener can capture them; each newly inflated
        // row gets its own listener.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteRecord(familyMsg, position);
            }
        });


        return view;
    }

    /**
     * 显示删除记录弹窗
     *
     * @param familyMsg
     */
    private void showDeleteRecord(final FamilyMsg familyMsg, final int position) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_record, null);
        TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);

        // The window is centred and its width is set to CommonUtils.dip2px(mContext, 265). The
        // changed attributes only take effect once they are written back with setAttributes.
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(dialogView);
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
                // The request is started before the dialog closes, and nothing waits for the
                // reply, so the outcome appears later as a toast.
                deleteRecord(familyMsg, position);
                dialog.dismiss();
            }
        });
    }

    private void deleteRecord(final FamilyMsg msg, final int position) {
        // The server is sent only the record's id as a body parameter.
        RequestParams params = new RequestParams("https://www.healthcloud.example/app/member/family/deleteInfo");
        params.addBodyParameter("id", msg.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both branches show the server's content message, but only type "success"
                    // changes the list. A reply without type or content raises JSONException,
                    // which is printed and otherwise ignored, so the list is left as it was.
                    String type = jsonObject.getString("type");
                    if ("success".equals(type)) {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        // Removes by object, not by index, so the first element equal to msg is
                        // dropped even if the list has shifted since the row was drawn.
                        data.remove(msg);
                        notifyDataSetChanged();
                        // This cast requires the adapter's context to be an
                        // InvitationRecordActivity; its layout_no_data view is shown once the last
                        // record is gone.
                        if (data.size() <= 0) {
                            ((InvitationRecordActivity) mContext).layout_no_data.setVisibility(View.VISIBLE);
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
                // A request error shows a fixed retry message and leaves the list untouched.
                ex.printStackTrace();
                Toast.makeText(mContext, "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
