/*
 * List adapter for the delivery-address picker in the product-detail dialog. Each row shows one
 * Receiver's area name followed directly by its street address.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Receiver;

import java.util.List;

/**
 * 商品详情选择配送地址弹框的地址列表
 */
public class DialogAddrAdapter extends BaseAdapter {

    private Context mContext;
    private List<Receiver> data;

    public DialogAddrAdapter(Context mContext, List<Receiver> data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = View.inflate(mContext, R.layout.item_dialog_addr, null);
        TextView tv_addr = (TextView) itemView.findViewById(R.id.tv_addr);
        Receiver receiver = data.get(position);
        // The two parts are joined with no separator, e.g. "Area A" and "Street 1" give "Area
        // AStreet 1". A null part appears as the text "null".
        tv_addr.setText(receiver.getAreaName() + receiver.getAddress());
        return itemView;
    }
}
