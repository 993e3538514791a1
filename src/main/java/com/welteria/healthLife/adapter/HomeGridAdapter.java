/*
 * Renders a grid of image-only cells. Each cell is inflated from its own layout and shows the
 * BaseTxt image name for its position, appended to a fixed icon base URL. The image is loaded
 * through xUtils, with a placeholder drawable shown while it loads and if it fails.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.BaseTxt;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeGridAdapter extends BaseAdapter {

    private Context mContext;

    private List<BaseTxt> data;

    public HomeGridAdapter(Context mContext, List<BaseTxt> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of throwing.
        return data == null ? 0 : data.size();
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
        // Every call inflates a new cell and ignores convertView, so the returned view never
        // carries state from an earlier position.
        View itemView = View.inflate(mContext, R.layout.item_home_grid, null);

        final BaseTxt txt = data.get(position);

        ImageView img = (ImageView) itemView.findViewById(R.id.img);

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.banner_default_img_big)//加载中默认显示图片
                .setFailureDrawableId(R.drawable.banner_default_img_big)//加载失败后默认显示图片
                .setUseMemCache(true)//使用内存缓存
                .build();

        // The image name is appended to the base path as it is. With the memory-cache option, a
        // repeated bind of the same URL can be served from memory.
        x.image().bind(img, "http://healthlife.example/resources/app/img/icon/sy/" + txt.getImage(), imageOptions);

        return itemView;
    }
}
