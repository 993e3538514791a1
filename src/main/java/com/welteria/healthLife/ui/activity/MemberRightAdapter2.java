/*
 * Supplies a fixed list of nine rows, each an icon and a caption picked by position, to whatever
 * list or grid view it is attached to. getCount sets the size at nine, and getView builds a new
 * row on every call and fills it through a chain of position checks. getItem and getItemId return
 * null and 0 for every position, so a click handler cannot recover row data from them.
 */
package com.welteria.healthLife.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class MemberRightAdapter2 extends BaseAdapter {

    private Context mContext;

    public MemberRightAdapter2(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count must match the position branches in getView: if it were raised to 10, position
        // 9 would match no branch and show the row layout's default image and text.
        return 9;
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
        // convertView is never reused, so every scroll inflates a fresh row. With a null root the
        // row's own root layout parameters from XML are not applied against the parent.
        View view = View.inflate(mContext, R.layout.item_member_right2, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        // Drawables are numbered one above the position: position 3 shows member_right4 with the
        // fourth caption.
        if (position == 0) {
            image.setImageResource(R.drawable.member_right1);
            tv_name.setText("健康呵护中心会员\n消费享受会员价");
        } else if (position == 1) {
            image.setImageResource(R.drawable.member_right2);
            tv_name.setText("免费为会员创建\n完整的健康档案");
        } else if (position == 2) {
            image.setImageResource(R.drawable.member_right3);
            tv_name.setText("免费为会员进行\n健康数据分析");
        } else if (position == 3) {
            image.setImageResource(R.drawable.member_right4);
            tv_name.setText("为会员全年定制\n营养膳食方案");
        } else if (position == 4) {
            image.setImageResource(R.drawable.member_right5);
            tv_name.setText("由多学科专家团队\n为您会诊、评估");
        } else if (position == 5) {
            image.setImageResource(R.drawable.member_right6);
            tv_name.setText("可享有健康呵护中心\n的所有合作机构服务");
        } else if (position == 6) {
            image.setImageResource(R.drawable.member_right7);
            tv_name.setText("全面深度的为会员\n进行医疗健康计划");
        } else if (position == 7) {
            image.setImageResource(R.drawable.member_right8);
            tv_name.setText("享受全国优质医\n疗资源服务保障");
        } else if (position == 8) {
            image.setImageResource(R.drawable.member_right9);
            // This is the only caption with no explicit line break, so where it wraps depends on
            // the TextView's width.
            tv_name.setText("让您跟您的家庭享受医疗团队全程生命管理");
        }
        return view;
    }

}
