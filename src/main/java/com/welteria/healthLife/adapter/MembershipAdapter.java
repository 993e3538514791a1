/*
 * Shows a fixed list of five membership benefits with no backing data. getCount always returns 5,
 * and getView takes each row's icon, title and description from hard-coded values chosen by
 * position.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class MembershipAdapter extends BaseAdapter {
    private Context mContext;

    public MembershipAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // This count must match the branches in getView; a position without a branch would render
        // the layout's empty defaults.
        return 5;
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
        View view = View.inflate(mContext, R.layout.item_membership, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

        // In order, the rows are credit authorization, partnership operation, equity investment,
        // employment opportunity and startup support. Each pairs a drawable with a title and a
        // one-sentence description.
        if (position == 0) {
            img.setImageResource(R.drawable.ic_xinyongshouquan);
            tv_title.setText("信用授权");
            tv_content.setText("获得中国健康云的信用授权，享有相关支付、担保、借款等信用支持服务。");
        } else if (position == 1) {
            img.setImageResource(R.drawable.ic_hehuojingying);
            tv_title.setText("合伙经营");
            tv_content.setText("参与中国健康云项目公司的经营管理，享有该项目公司的利润分红。");
        } else if (position == 2) {
            img.setImageResource(R.drawable.ic_guquantouzi);
            tv_title.setText("股权投资");
            tv_content.setText("参与中国健康云控股子公司的股权投资，享有利润分红及资本溢价收益。");
        } else if (position == 3) {
            img.setImageResource(R.drawable.ic_jiuyejihui);
            tv_title.setText("就业机会");
            tv_content.setText("获得中国健康云健康呵护中心的就业机会资格，享有相应的工作推荐和指导服务。");
        } else if (position == 4) {
            img.setImageResource(R.drawable.ic_chuangyefuchi);
            tv_title.setText("创业扶持");
            tv_content.setText("获得中国健康云提供的资金、资源、项目、管理、培训等方面的创业支持。");
        }

        return view;
    }
}
