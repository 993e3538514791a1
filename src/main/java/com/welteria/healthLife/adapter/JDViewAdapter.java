/*
 * Feeds a scrolling two-line headline view. It reports three groups whenever any articles exist
 * and identifies each group by its index as a string. setItem parses that index back and fills the
 * group's two text lines with article titles, wrapping around the list.
 */
package com.welteria.healthLife.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Article;
import com.welteria.healthLife.view.JDAdverView;

import java.util.List;

public class JDViewAdapter {

    private List<Article> mDatas;

    public JDViewAdapter(List<Article> mDatas) {
        this.mDatas = mDatas;
    }


    /**
     * 返回要显示的组数
     */
    public int getCount() {
        // The count is three whatever the list size, and zero when the list is empty, so callers
        // that respect getCount never reach the modulo by zero in setItem.
        return mDatas.size() == 0 ? 0 : 3;
    }

    /**
     * 返回每一组内容的唯一标识
     */
    public String getItem(int position) {
        return position + "";
    }

    /**
     * 返回每一组内容的布局view
     */
    public View getView(JDAdverView rootView) {
        View view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_jdview, null);
        return view;
    }

    /**
     * 根据每一组的唯一性标识给View赋值
     */
    public void setItem(View view, String position) {
        int index = Integer.parseInt(position);
        TextView tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
        TextView tv_name2 = (TextView) view.findViewById(R.id.tv_name2);

        int size = mDatas.size();

        // Group n shows titles 2n and 2n+1 modulo size. With 5 articles, group 2 shows items 4 and
        // 0; with one article, both lines repeat item 0.
        tv_name1.setText(mDatas.get((index * 2) % size).getTitle());
        tv_name2.setText(mDatas.get((index * 2 + 1) % size).getTitle());

    }
}
