/*
 * Lists products. Each row shows the name, keyword, a price with a currency sign, and a nested
 * grid of the product's images built by ProductImageAdapter. Tapping the row itself or any image
 * in its grid opens ProductDetailActivity with the same product id.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
import com.welteria.healthLife.view.MyGridView;

import java.util.List;

public class HotProductAdapter extends BaseAdapter {

    private Context mContext;

    private List<Product> products;

    public HotProductAdapter(Context mContext, List<Product> products) {
        this.mContext = mContext;
        this.products = products;
    }

    @Override
    public int getCount() {
        // There is no null check here, unlike the home adapters, so products must be non-null
        // before the list asks for its count.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = View.inflate(mContext, R.layout.item_hot_product, null);

        final Product product = products.get(position);

        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        TextView tv_key = (TextView) itemView.findViewById(R.id.tv_key);
        TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        MyGridView gridView = (MyGridView) itemView.findViewById(R.id.gridView);

        tv_name.setText(product.getName());
        tv_key.setText(product.getKeyword());
        // The price is concatenated without formatting, so it appears in whatever form its string
        // conversion produces.
        tv_price.setText("￥" + product.getPrice());

        ProductImageAdapter adapter = new ProductImageAdapter(mContext, product.getProductImages());
        gridView.setAdapter(adapter);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                mContext.startActivity(intent);
            }
        });

        // Image cells report taps through the grid's own item listener. That listener ignores
        // which image was tapped and sends the row's product id, so both paths lead to the same
        // detail screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                mContext.startActivity(intent);
            }
        });

        return itemView;
    }
}
