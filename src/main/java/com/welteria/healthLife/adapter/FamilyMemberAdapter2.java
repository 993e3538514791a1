/*
 * Fills a list with family members, one freshly inflated row per entry, showing the name and a
 * masked mobile number. Rows are never recycled, so each getView call builds a new view from
 * item_family_member2.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.FamilyAccount;

import java.util.List;

/**
 * 各家成员列表adapter
 */
public class FamilyMemberAdapter2 extends BaseAdapter {

    private List<FamilyAccount> data;
    private Context mContext;

    public FamilyMemberAdapter2(Context mContext, List<FamilyAccount> data) {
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
        View itemView = View.inflate(mContext, R.layout.item_family_member2, null);
        FamilyAccount familyAccount = data.get(position);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        TextView tv_mobile = itemView.findViewById(R.id.tv_mobile);
        tv_name.setText(familyAccount.getName());
        String mobile = familyAccount.getMobile();
        // Keeps the first three characters and everything from the eighth character on, and puts
        // four asterisks in place of characters four to seven. The mobile must be non-null and at
        // least seven characters long; for example 13812345678 becomes 138****5678.
        String substring = mobile.substring(0,3);
        String substring2 = mobile.substring(7, mobile.length());
        String phoneStr = substring +"****"+substring2;
        tv_mobile.setText("手机:  "+phoneStr);
        return itemView;
    }
}
