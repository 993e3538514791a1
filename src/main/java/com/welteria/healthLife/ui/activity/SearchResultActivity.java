/*
 * Shows a paged product search for the keyword passed in the intent extra "key" as a grid with
 * pull-to-refresh. products backs the adapter, and initData fetches the page in pageNumber with
 * the current orderType and appends the parsed items. A header pull reloads from page 1 and a
 * footer pull loads the next page. The sort tabs change orderType and restart from page 1.
 * requestSeq lets only the newest response touch the list. The cart badge is fetched on every
 * onStart, bumped locally when the adapter reports an add, and replaced by the count the cart
 * screen returns.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.SearchProductAdapter;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.view.DragFrameLayout;
import com.welteria.healthLife.view.PullToRefreshView;
import com.welteria.healthLife.view.ToastDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchResultActivity extends Activity implements View.OnClickListener{
    private RelativeLayout layout_title;
    private ImageView iv_back;
    private TextView tv_normal,tv_sales,tv_price,tv_cart_num,tv_title;
    private LinearLayout layout_paixv,layout_normal,layout_sales,layout_price,layout_empty_data;
    private ImageView iv_sales,iv_price;
    private PullToRefreshView ptrv;
    private GridView gridView;
    private DragFrameLayout layout_content;
    private SearchProductAdapter adapter;
    private List<Product> products = new ArrayList<>();
    /**
     * Badge value with three writers: the adapter callback, the server count in setCartNum, and
     * the cart screen's result.
     */
    private int cartNum = 0;
    /**
     * An empty string asks for default order. The tabs otherwise set "salesDesc", "priceAsc" or
     * "priceDesc".
     */
    private String orderType ="";
    /**
     * Page number sent to the server, counting from 1. It is raised before a footer load and
     * lowered again when that load fails.
     */
    private int pageNumber = 1;
    private String key;
    private ToastDialog dialog;
    /**
     * Raised by each initData call. A response only applies when its captured number still equals
     * this.
     */
    private int requestSeq = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        key = getIntent().getStringExtra("key");
        dialog = new ToastDialog(this);
        layout_title = (RelativeLayout)findViewById(R.id.layout_title);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout)findViewById(R.id.layout_empty_data);
        tv_title = (TextView)findViewById(R.id.tv_title);
        ptrv = (PullToRefreshView)findViewById(R.id.ptrv);
        gridView = (GridView)findViewById(R.id.gridView);
        layout_content = (DragFrameLayout)findViewById(R.id.layout_content);
        tv_cart_num =(TextView)findViewById(R.id.tv_cart_num);
        layout_paixv=(LinearLayout)findViewById(R.id.layout_paixv);
        layout_normal=(LinearLayout)findViewById(R.id.layout_normal);
        layout_sales=(LinearLayout)findViewById(R.id.layout_sales);
        layout_price=(LinearLayout)findViewById(R.id.layout_price);
        tv_normal = (TextView)findViewById(R.id.tv_normal);
        tv_sales = (TextView)findViewById(R.id.tv_sales);
        tv_price = (TextView)findViewById(R.id.tv_price);
        iv_sales = (ImageView)findViewById(R.id.iv_sales);
        iv_price = (ImageView)findViewById(R.id.iv_price);
        adapter = new SearchProductAdapter(this, products, new SearchProductAdapter.CartChangeListener() {
            @Override
            public void cartChange() {
                // Counts locally with no server call. The next onStart replaces it with the
                // server's count.
                cartNum++;
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText(cartNum+"");
            }
        });
        gridView.setAdapter(adapter);
        tv_title.setText(key);
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The grid empties before the reload starts. No loading dialog is shown and no
                // scroll to top happens here.
                pageNumber = 1;
                products.clear();
                adapter.notifyDataSetChanged();
                initData(false);
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Moves ahead before requesting. A failed or unsuccessful response moves it back,
                // so the next pull retries the same page.
                pageNumber++;
                initData(false);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Product product = products.get(i);
                Intent intent = new Intent(SearchResultActivity.this,ProductDetailActivity.class);
                intent.putExtra("productId",product.getId());
                startActivity(intent);
            }
        });
        layout_content.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(SearchResultActivity.this,CartActivity.class);
                startActivityForResult(intent,100);
            }
        });
        layout_title.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        layout_paixv.setOnClickListener(this);
        layout_normal.setOnClickListener(tabListener);
        layout_sales.setOnClickListener(tabListener);
        layout_price.setOnClickListener(tabListener);
        // The first load shows the loading dialog, which the response callbacks dismiss.
        dialog.show();
        initData(false);
    }
    /**
     * Every tap greys all three labels and hides both arrows, then highlights only the tapped tab.
     * Default reloads only when a sort is active. Sales reloads only when switching from another
     * order, so a second tap on it just re-highlights. Price always reloads and toggles: "" goes
     * to priceAsc, priceAsc to priceDesc, and priceDesc back to priceAsc.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tv_normal.setTextColor(Color.parseColor("#999999"));
            tv_sales.setTextColor(Color.parseColor("#999999"));
            tv_price.setTextColor(Color.parseColor("#999999"));
            iv_sales.setVisibility(View.INVISIBLE);
            iv_price.setVisibility(View.INVISIBLE);
            switch (view.getId()){
                case R.id.layout_normal:
                    tv_normal.setTextColor(Color.parseColor("#df0000"));
                    if(!"".equals(orderType)){
                        orderType = "";
                        pageNumber = 1;
                        products.clear();
                        adapter.notifyDataSetChanged();
                        dialog.show();
                        initData(true);
                    }
                    break;
                case R.id.layout_sales:
                    tv_sales.setTextColor(Color.parseColor("#df0000"));
                    iv_sales.setVisibility(View.VISIBLE);
                    if("".equals(orderType)||"priceAsc".equals(orderType)||"priceDesc".equals(orderType)){
                        iv_sales.setImageResource(R.drawable.ic_down);
                        orderType = "salesDesc";
                        pageNumber = 1;
                        products.clear();
                        adapter.notifyDataSetChanged();
                        dialog.show();
                        initData(true);
                    }
                    break;
                case R.id.layout_price:
                    tv_price.setTextColor(Color.parseColor("#df0000"));
                    iv_price.setVisibility(View.VISIBLE);
                    if("".equals(orderType)||"salesAsc".equals(orderType)||"salesDesc".equals(orderType)){
                        orderType = "priceAsc";
                        iv_price.setImageResource(R.drawable.ic_up);
                    }else if("priceAsc".equals(orderType)){
                        orderType = "priceDesc";
                        iv_price.setImageResource(R.drawable.ic_down);
                    }else {
                        orderType = "priceAsc";
                        iv_price.setImageResource(R.drawable.ic_up);
                    }
                    pageNumber = 1;
                    products.clear();
                    adapter.notifyDataSetChanged();
                    dialog.show();
                    initData(true);
                    break;
            }
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the screen, including coming back from the cart, so the badge
        // follows the server.
        setCartNum();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and data is read without a null check. Request code 100 is
        // the cart screen opened from the drag layout.
        if(resultCode== RESULT_OK) {
            switch (requestCode) {
                case 100:
                    cartNum = data.getIntExtra("cartNum", 0);
                    if (cartNum > 0) {
                        tv_cart_num.setVisibility(View.VISIBLE);
                        tv_cart_num.setText(cartNum + "");
                    } else {
                        tv_cart_num.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
    /**
     * Fetches the cart count and shows the badge only when it is above 0. A reply whose type is
     * not "success", a parse error, or a failed request leaves the badge as it was.
     */
    private void setCartNum(){
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/cartNum");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject object = new JSONObject(s);
                    if("success".equals(object.getString("type"))){
                        cartNum = object.getJSONObject("t").getInt("num");
                        if (cartNum > 0) {
                            tv_cart_num.setVisibility(View.VISIBLE);
                            tv_cart_num.setText("" + cartNum);
                        } else {
                            tv_cart_num.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * The argument is true only for tab changes and then scrolls the grid to the top after new
     * items arrive. Callers reset pageNumber and clear products themselves when starting over,
     * because this method only appends.
     */
    private void initData(final boolean isToTop){
        RequestParams params = new RequestParams("http://www.shop.example/app/product/search");
        params.addQueryStringParameter("pageNumber",pageNumber+"");
        params.addQueryStringParameter("pageSize","20");
        params.addQueryStringParameter("keyword",key);
        params.addQueryStringParameter("orderType",orderType);
        // The type parameter is "100" or "200", chosen by MyApplication.isHide.
        if(MyApplication.isHide){
            params.addQueryStringParameter("type","100");
        }else{
            params.addQueryStringParameter("type","200");
        }
        // Captured per request. If a tab is tapped during a footer load, the older response sees a
        // mismatch and is ignored.
        final int seq = ++requestSeq;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A stale response returns before touching the list or the refresh views, leaving
                // those to the newer request's callback.
                if(seq != requestSeq){
                    return;
                }
                Log.i("info",s);
                try {
                    JSONObject object = new JSONObject(s);
                    if("success".equals(object.getString("type"))){
                        String products_str = object.getString("t");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Product>>(){}.getType();
                        List<Product> moreProduct = gson.fromJson(products_str,type);
                        products.addAll(moreProduct);
                        adapter.notifyDataSetChanged();
                        if(products.size()>0 && isToTop){
                            gridView.smoothScrollToPosition(0);
                        }
                    }else if(pageNumber>1){
                        pageNumber--;
                    }
                    // The empty view depends on the whole list, not just this page, so a later
                    // page that returns nothing keeps the earlier items shown.
                    if(products.size()>0){
                        layout_empty_data.setVisibility(View.GONE);
                    }else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSON error is only printed, and execution still reaches here. Both refresh
                // indicators are completed whichever one started, and the dialog is closed if it
                // is open.
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if(seq != requestSeq){
                    return;
                }
                // Same rollback as an unsuccessful reply, so a failed load does not skip a page.
                if(pageNumber>1){
                    pageNumber--;
                }
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button has a case, which closes the screen.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
