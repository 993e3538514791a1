/*
 * Fills a list widget with one row per Product, showing its image, name, market price and member
 * price. Rows are inflated only when the list offers no recycled view. Each row keeps a ViewHolder
 * in its tag, so later calls to getView only rebind data to the cached child views. Images load in
 * the background through xUtils, with a default drawable shown while loading and on failure.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Product;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RecommendAdapter extends BaseAdapter {
    /**
     * Backing list, read directly by getCount and getView, so changes to it appear only after the
     * list redraws.
     */
    private List<Product> data;
    private Context mContext;

    public RecommendAdapter(Context mContext,List<Product> data) {
        this.mContext=mContext;
        this.data=data;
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
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its child views are found once. Otherwise the holder stored in the tag is used again.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(mContext,R.layout.item_recommend,null);
            holder.iv_product= (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price= (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_member_price= (TextView) convertView.findViewById(R.id.tv_member_price);

            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        Product product=data.get(position);

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        // A null image skips binding. A value starting with "http" is used as a full URL. Any
        // other value is treated as a relative path and appended to a fixed image host prefix.
        if(product.getImage()!=null){
            if(product.getImage().startsWith("http")){
                x.image().bind(holder.iv_product,product.getImage(),imageOptions);
            }else{
                x.image().bind(holder.iv_product,"https://img11.360buyimg.com/n7/"+product.getImage(),imageOptions);
            }
        }
        holder.tv_name.setText(product.getName());
        holder.tv_price.setText("市场价: ￥"+product.getPrice());
        // A member price of exactly 0 is treated as absent, so the member slot repeats the plain
        // price. For example, price 99 with member price 0 shows "￥99" in both price fields.
        if(product.getMemberPrice()==0f){
            holder.tv_member_price.setText("￥"+product.getPrice());
        }else{
            holder.tv_member_price.setText("￥"+product.getMemberPrice());
        }
        return convertView;
    }

    /**
     * Holds a row's child views; one instance is stored in each inflated row's tag.
     */
    class ViewHolder{
        public ImageView iv_product;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_member_price;
    }
}
