/*
 * Lists SignGood entries, one row each showing name, serial number, price, rebate scale text and
 * category name. Each call to getView inflates a new row and copies the model's values straight
 * into its five text views.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.SignGood;

import java.util.List;

public class SignedGoodAdapter extends BaseAdapter {
    private List<SignGood> data;
    private Context mContext;

    public SignedGoodAdapter(Context mContext, List<SignGood> data) {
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
        // convertView is not used, so a new row is inflated for every position shown.
        View view = View.inflate(mContext, R.layout.item_sign_good,null);
        SignGood signGood = data.get(position);
        TextView tvName = (TextView)view.findViewById(R.id.tv_name);
        TextView tvSn = (TextView)view.findViewById(R.id.tv_sn);
        TextView tvPrice = (TextView)view.findViewById(R.id.tv_price);
        TextView tvRebateScale = (TextView)view.findViewById(R.id.tv_rebateScale);
        TextView tvCategoryName = (TextView)view.findViewById(R.id.tv_categoryName);

        tvName.setText(signGood.getName());
        tvSn.setText(signGood.getSn());
        // Price and rebate scale go to setText with no formatting in this adapter, so their
        // display format depends entirely on what the SignGood getters return.
        tvPrice.setText(signGood.getPrice());
        tvRebateScale.setText(signGood.getRebateScaleStr());
        tvCategoryName.setText(signGood.getCategoryName());
        return view;
    }
}
