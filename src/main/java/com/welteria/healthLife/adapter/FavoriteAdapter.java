/*
 * Lists the member's favourite products with image, name and price, and lets each row remove its
 * product from favourites. A tap on a row's cancel button posts the product id to the server. On
 * success the entry is removed from the shared list, the list is refreshed, and the empty-data
 * layout handed in by the caller is shown once nothing remains.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Favorite;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FavoriteAdapter extends BaseAdapter {

    private Context mContext;
    private List<Favorite> data;
    /**
     * Owned by the caller's screen; this adapter only toggles its visibility after removals.
     */
    private LinearLayout layout_empty_data;

    public FavoriteAdapter(Context mContext, List<Favorite> data, LinearLayout layout_empty_data) {
        this.mContext = mContext;
        this.data = data;
        this.layout_empty_data = layout_empty_data;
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
        // A fresh row is built on each call, so a product without an image keeps whatever the
        // layout defines and nothing carries over from a previous product.
        View itemView = View.inflate(mContext, R.layout.item_favorite, null);
        final Favorite favorite = data.get(position);
        ImageView iv_product = itemView.findViewById(R.id.iv_product);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        TextView tv_price = itemView.findViewById(R.id.tv_price);
        TextView tv_cancle_favorite = itemView.findViewById(R.id.tv_cancle_favorite);

        LinearLayout layout_price = itemView.findViewById(R.id.layout_price);
        TextView tv_member_price = itemView.findViewById(R.id.tv_member_price);
        TextView tv_original_price = itemView.findViewById(R.id.tv_original_price);

        if (favorite.getProductImage() != null) {
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.default_img)
                    .setFailureDrawableId(R.drawable.default_img)
                    .setUseMemCache(true)
                    .build();

            // Values that already start with http are used as full URLs; anything else is treated
            // as a relative path and appended to a fixed image base URL.
            if(favorite.getProductImage().startsWith("http")){
                x.image().bind(iv_product, favorite.getProductImage(), options);
            }else {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + favorite.getProductImage(), options);
            }

        }
        tv_name.setText(favorite.getProductName());
        // tv_price and tv_original_price both show the product price; which one is visible depends
        // on the member price below.
        tv_price.setText("￥" + favorite.getProductPrice());

        tv_member_price.setText("￥" + favorite.getMemberPrice());
        tv_original_price.setText("市场价: ￥" + favorite.getProductPrice());

        // A member price of 0 means there is no member price, so only the plain price is shown.
        // Otherwise the member price is shown with the product price as the market price; for
        // example member 88 and product 99 show ￥88 and 市场价: ￥99.
        if(favorite.getMemberPrice() == 0){
            tv_price.setVisibility(View.VISIBLE);
            layout_price.setVisibility(View.GONE);
        }else {
            tv_price.setVisibility(View.GONE);
            layout_price.setVisibility(View.VISIBLE);
        }

        tv_cancle_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleFavorite(favorite);
            }
        });
        return itemView;
    }

    /**
     * 取消收藏
     */
    private void cancleFavorite(final Favorite favorite) {
        RequestParams params = new RequestParams("http://www.healthshop.example/app/member/favorite/delete");
        // The product id, not a favourite record id, is sent as the id field.
        params.addBodyParameter("id", favorite.getProductId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // Any type other than success leaves the list as it is and shows the server's
                    // content message.
                    if ("success".equals(type)) {
                        data.remove(favorite);
                        notifyDataSetChanged();
                        if (data.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unparseable replies also show a fixed failure toast and leave the list
                    // unchanged.
                    e.printStackTrace();
                    Toast.makeText(mContext, "取消收藏失败", Toast.LENGTH_SHORT).show();
                }
            }

            // Transport errors, cancellation and completion are ignored, so a failed request
            // leaves the row in place with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
