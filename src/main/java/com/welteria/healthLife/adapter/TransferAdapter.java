/*
 * Shows outgoing bank transfers, one row per Transfer, with creation time, status, bank name, the
 * last digits of the account, the amount and the bank logo. getView ignores the recycled view, so
 * it inflates a new row and looks up its views on every call.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Transfer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 转账流水列表
 */
public class TransferAdapter extends BaseAdapter {
    private Context mContext;
    private List<Transfer> data;

    public TransferAdapter(Context context, List<Transfer> data) {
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
        View convertView = View.inflate(mContext, R.layout.item_transfer, null);
        Transfer transfer = data.get(i);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_bankNumber = (TextView) convertView.findViewById(R.id.tv_bankNumber);
        ImageView iv_bank_img = (ImageView) convertView.findViewById(R.id.iv_bank_img);
        TextView tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);

        // Formatting a Long with SimpleDateFormat treats it as milliseconds since the epoch, shown
        // in the device's default time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String time = dateformat.format(Long.valueOf(transfer.getCreatedDate()));
        tv_time.setText(time);
        tv_status.setText(transfer.getStatusStr());
        tv_name.setText(transfer.getBank().getName());
        String bankNumber = transfer.getBank().getBankNumber();
        // Keeps the last four characters, so "6222001234" shows as "尾号1234". The bank number must
        // have at least four characters, or substring throws.
        tv_bankNumber.setText("尾号"+bankNumber.substring(bankNumber.length()-4));
        tv_amount.setText("转出"+transfer.getAmount()+"元");
        String image = transfer.getBank().getImage();
        // A logo URL ending in "null" is not loaded, and the image view keeps its layout default.
        // Otherwise xUtils shows the generic bank icon while loading or on failure and caches the
        // bitmap in memory.
        if (!image.endsWith("null")) {
            ImageOptions imgOpt = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.ic_other_bank)
                    .setFailureDrawableId(R.drawable.ic_other_bank)
                    .setUseMemCache(true).build();
            x.image().bind(iv_bank_img, transfer.getBank().getImage(), imgOpt);
        }

        return convertView;
    }
}
