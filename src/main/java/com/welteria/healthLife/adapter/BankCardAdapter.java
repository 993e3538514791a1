/*
 * List adapter for the user's saved bank cards, with delete support. getView shows the bank name,
 * the last four digits of the card number and, where available, a bank logo loaded by xUtils.
 * Tapping delete opens a confirmation dialog, and only a positive answer calls deleteBank.
 * deleteBank posts the card id and removes the card from the shared list when the server reply has
 * type "success". A reply with any other type shows the server's content message in a toast.
 * Network errors and unparseable replies show a generic failure toast and leave the list
 * unchanged.
 */
package com.welteria.healthLife.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.BankCard;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 银行卡列表
 */
public class BankCardAdapter extends BaseAdapter {
    private Context mContext;
    private List<BankCard> data;

    public BankCardAdapter(Context context, List<BankCard> data) {
        mContext = context;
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = View.inflate(mContext, R.layout.item_bank_card, null);
        // Declared final so the click listeners created below can capture this exact card for
        // deletion.
        final BankCard bankCard = data.get(i);
        ImageView iv_bank_img = (ImageView) convertView.findViewById(R.id.iv_bank_img);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_bankNumber = (TextView) convertView.findViewById(R.id.tv_bankNumber);
        TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);

        tv_name.setText(bankCard.getName());
        String bankNumber = bankCard.getBankNumber();
        // Shows "ending in" plus the last four characters, e.g. "6222021234567890" gives "ending
        // in 7890". bankNumber must be non-null and at least four characters long, or substring
        // throws.
        tv_bankNumber.setText("尾号" + bankNumber.substring(bankNumber.length() - 4));
        String image = bankCard.getImage();
        // image must be non-null. A string ending in "null" skips loading, so the layout's own
        // drawable stays in place. Otherwise the fallback drawable is shown while the logo loads
        // and again if loading fails.
        if (!image.endsWith("null")) {
            ImageOptions imgOpt = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.ic_other_bank)
                    .setFailureDrawableId(R.drawable.ic_other_bank)
                    .setUseMemCache(true).build();
            x.image().bind(iv_bank_img, image, imgOpt);
        }
        // Deletion happens only after the dialog's positive button; the negative button just
        // closes the dialog.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setMessage("确定删除该银行卡吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteBank(bankCard);
                            }
                        }).show();
            }
        });
        return convertView;
    }

    /**
     * Sends the card id in a POST body. The reply is JSON carrying a "type" field and, on failure,
     * a "content" message.
     */
    private void deleteBank(final BankCard bankCard) {
        RequestParams params = new RequestParams("https://www.health-app.example/app/member/withdrawal/deleteBank");
        params.addBodyParameter("id", bankCard.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only the exact string "success" counts as success. A missing "type" key
                    // throws JSONException and ends in the generic failure toast.
                    if ("success".equals(jsonObject.getString("type"))) {
                        // BankCard does not override equals, so this removes this exact object
                        // from the list the adapter shares with its owner. notifyDataSetChanged
                        // then redraws the list without that card.
                        data.remove(bankCard);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Covers network or HTTP errors; the list is left unchanged.
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }

            // Cancellation and completion need no handling; nothing is held open between request
            // and reply.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
