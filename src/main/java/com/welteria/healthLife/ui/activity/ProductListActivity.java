/*
 * Shows a paged, filterable product list for the category passed in the launching Intent, with a
 * strip of subcategory tabs, sort tabs, a filter screen and a cart badge. onCreate reads the
 * extras, wires views and listeners, then initData fetches the child categories for the tab strip
 * and loads page 1. Every change of category, ordering or filter sets pageNumber to 1, clears the
 * shared products list and calls getProductList, which appends the server's page to that list. The
 * list and grid adapters share that one list, so switching layouts needs no reload. The badge
 * count comes from the server in onStart and from CartActivity's result, and goes up by one when
 * an adapter reports an add.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ProductListAdapter;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.DragFrameLayout;
import com.welteria.healthLife.view.MyGridView;
import com.welteria.healthLife.view.MyListView;
import com.welteria.healthLife.view.PullToRefreshView;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProductListActivity extends Activity implements View.OnClickListener  {

    private RelativeLayout layout_title;
    private ImageView iv_back,iv_style;
    private TextView tv_normal, tv_sales, tv_price, tv_title;
    private ImageView iv_sales, iv_price;
    private HorizontalScrollView hsv_category;
    private LinearLayout layout_category;
    private LinearLayout layout_normal, layout_price, layout_sales;
    private LinearLayout layout_select,layout_empty_data,layout_paixv;
    /**
     * Both adapters wrap the same products list: listAdapter, built with 0, is set on listView and
     * gridAdapter, built with 1, on gridView.
     */
    private ProductListAdapter listAdapter, gridAdapter;
    private MyListView listView;
    private MyGridView gridView;
    private PullToRefreshView ptrv;
    private ScrollView scrollView;

    /**
     * Filled once by initData with the visible child categories, sorted by order; each tab view's
     * tag is its index in this list.
     */
    private List<ProductCategory> productCategorys = new ArrayList<>();
    /**
     * The shared list behind both adapters; reset paths clear it and getProductList appends each
     * page to it.
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Badge count, overwritten by the server reply or CartActivity's result and raised by one on
     * each adapter cart change.
     */
    private int cartNum = 0;

    /**
     * True while listView is shown; iv_style flips it.
     */
    private boolean isList = true;

    private String title, productCategoryId, areaId, brandId; //标题，商品类目id，地区id和品牌id
    private String orderType = ""; // 综合排序
    private int pageNumber = 1; // 当前页码
    /**
     * Raised whenever a page 1 request starts, so replies to requests from an older filter or
     * ordering are ignored.
     */
    private int requestSeq = 0;
    /**
     * A negative value means no bound; getProductList sends a bound only when it is >= 0.
     */
    private float startPrice = -1f, endPrice = -1f; // 价格范围
    private RelativeLayout layout_all_category;
    /**
     * Top-level category from the Intent, restored by the all-categories tab while
     * productCategoryId follows the tapped subcategory.
     */
    private String allProductCategoryId;
    private DragFrameLayout layout_content;
    private TextView tv_cart_num;

    private ToastDialog dialog;

    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        
        // A missing extra gives null, which getProductList treats like empty through
        // TextUtils.isEmpty, so no id, areaId or brandId parameter is sent.
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        productCategoryId = intent.getStringExtra("productCategoryId");
        areaId = intent.getStringExtra("areaId");
        brandId = intent.getStringExtra("brandId");
        allProductCategoryId = productCategoryId;

        dialog = new ToastDialog(this);

        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_style = (ImageView) findViewById(R.id.iv_style);
        hsv_category = (HorizontalScrollView) findViewById(R.id.hsv_category);
        layout_category = (LinearLayout) findViewById(R.id.layout_category);
        layout_normal = (LinearLayout) findViewById(R.id.layout_normal);
        layout_sales = (LinearLayout) findViewById(R.id.layout_sales);
        layout_price = (LinearLayout) findViewById(R.id.layout_price);
        layout_select = (LinearLayout) findViewById(R.id.layout_select);
        tv_normal = (TextView) findViewById(R.id.tv_normal);
        tv_sales = (TextView) findViewById(R.id.tv_sales);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_sales = (ImageView) findViewById(R.id.iv_sales);
        iv_price = (ImageView) findViewById(R.id.iv_price);
        ptrv = (PullToRefreshView) findViewById(R.id.ptrv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        listView = (MyListView) findViewById(R.id.listView);
        gridView = (MyGridView) findViewById(R.id.gridView);
        layout_content = (DragFrameLayout) findViewById(R.id.layout_content);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        layout_all_category = (RelativeLayout) findViewById(R.id.layout_all_category);
        layout_empty_data=(LinearLayout) findViewById(R.id.layout_empty_data);
        layout_paixv=(LinearLayout) findViewById(R.id.layout_paixv);

        // Raises the local count instead of asking the server, so the badge updates at once;
        // onStart later replaces it with the server's number.
        listAdapter = new ProductListAdapter(this, products, 0, new ProductListAdapter.CartChangeListener() {
            @Override
            public void cartChange() {
                cartNum++;
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText(cartNum + "");
            }
        });
        listView.setAdapter(listAdapter);

        gridAdapter = new ProductListAdapter(this, products, 1, new ProductListAdapter.CartChangeListener() {
            @Override
            public void cartChange() {
                cartNum++;
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText(cartNum + "");
            }
        });
        gridView.setAdapter(gridAdapter);

        tv_title.setText(title);

        layout_title.setOnClickListener(this);
        layout_paixv.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_style.setOnClickListener(this);
        layout_select.setOnClickListener(this);
        layout_all_category.setOnClickListener(this);

        layout_normal.setOnClickListener(tabListener);
        layout_sales.setOnClickListener(tabListener);
        layout_price.setOnClickListener(tabListener);

        // Pull-down reload of page 1 without scrolling; because pageNumber is 1, the request
        // raises requestSeq and replies to older requests are dropped.
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNumber = 1;
                products.clear();
                getProductList(false);
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Moves to the next page and appends it without scrolling. A failed request steps
                // the page number back so the same page is asked for again.
                pageNumber++;
                getProductList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes products directly, which works because both adapters are backed
                // by that same list.
                Product product = products.get(position);
                Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = products.get(position);
                Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });
        // Request code 200 is matched in onActivityResult to read the cart count CartActivity
        // returns.
        layout_content.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(ProductListActivity.this, CartActivity.class);
                startActivityForResult(intent, 200);
            }
        });

        // Dismissed by the success or error callback of getProductList.
        dialog.show();

        // initData starts the category request and the first page request together; the product
        // list does not wait for the categories.
        initData();
    }

    /**
     * onStart runs after onCreate and on every return from another activity, so the badge is
     * fetched again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setCartNum();
    }

    /**
     * Sorts categories in ascending getOrder.
     */
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory pc1, ProductCategory pc2) {
            return pc1.getOrder() - pc2.getOrder();
        }
    };

    /**
     * Asks for the child categories of productCategoryId, then requests page 1 of products without
     * waiting for that reply. On an error or a type other than "success", showCategory is never
     * called and hsv_category keeps the visibility the layout gives it.
     */
    private void initData() {
        RequestParams params = new RequestParams("http://www.shop.example/app/product_category/index");
        params.addQueryStringParameter("id", productCategoryId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply is expected as {"type":"success","t":{"children":[...]}}, with
                    // children read as a string and parsed by Gson into a category list.
                    if ("success".equals(object.getString("type"))) {
                        JSONObject t = object.getJSONObject("t");
                        String children = t.getString("children");
                        List<ProductCategory> list = new Gson().fromJson(children, new TypeToken<List<ProductCategory>>() {
                        }.getType());
                        // Categories flagged isPullOff are always skipped; those flagged
                        // isAppIsPullOff are skipped only while MyApplication.isHide is true.
                        for(int i=0; i < list.size(); i++){
                            if(!list.get(i).isPullOff()){
                                // 隐藏模式下跳过在app中下架的类目
                                if(!(MyApplication.isHide && list.get(i).isAppIsPullOff())){
                                    productCategorys.add(list.get(i));
                                }
                            }
                        }
                        // For example, children with orders 3, 1, 2 end up as 1, 2, 3, which is
                        // the tab order from left to right.
                        Collections.sort(productCategorys, comparator);
                        showCategory();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
        getProductList(false);
    }

    /**
     * Adds one tab per category to layout_category, or hides the strip when none are visible. It
     * appends without clearing layout_category, so it relies on being called once.
     */
    private void showCategory() {
        if (productCategorys.size() > 0) {
            hsv_category.setVisibility(View.VISIBLE);
            for (int i = 0; i < productCategorys.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_category_h, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setText(productCategorys.get(i).getName());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // 30dp left margin between tabs, converted to pixels for this screen.
                params.setMargins(CommonUtils.dip2px(this, 30f), 0, 0, 0);
                view.setLayoutParams(params);
                // The tag carries the index back to the click handler, which looks up the category
                // id from productCategorys.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches to the tapped subcategory, reloads page 1 scrolled to the top,
                        // then paints every tab black with no indicator and highlights only the
                        // tapped one in red.
                        dialog.show();
                        int position = (int) v.getTag();
                        productCategoryId = productCategorys.get(position).getId();
                        pageNumber = 1;
                        products.clear();
                        getProductList(true);
                        for (int i = 0; i < layout_category.getChildCount(); i++) {
                            View childAt = layout_category.getChildAt(i);
                            TextView name = (TextView) childAt.findViewById(R.id.tv_name);
                            View indicator = childAt.findViewById(R.id.indicator);
                            name.setTextColor(Color.BLACK);
                            indicator.setVisibility(View.GONE);
                        }
                        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                        View indicator = v.findViewById(R.id.indicator);
                        tv_name.setTextColor(Color.parseColor("#df0000"));
                        indicator.setVisibility(View.VISIBLE);
                    }
                });
                layout_category.addView(view);
            }
        } else {
            hsv_category.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the count from t.num; zero or less hides the badge, any other value shows it as text.
     */
    private void setCartNum() {
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/cartNum");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        JSONObject t = object.getJSONObject("t");
                        cartNum = t.getInt("num");
                        if (cartNum > 0) {
                            tv_cart_num.setVisibility(View.VISIBLE);
                            tv_cart_num.setText(cartNum + "");
                        } else {
                            tv_cart_num.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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

    /**
     * Builds the page query, adding each optional filter only when set; pageSize is fixed at 20.
     * For example, category "5", page 2, priceAsc and startPrice 10 give id=5, pageNumber=2,
     * pageSize=20, orderType=priceAsc, startPrice=10.0, since a float prints with a decimal.
     */
    private void getProductList(final boolean isToTop) {
        RequestParams params = new RequestParams("http://www.shop.example/app/product/page");
        if (!TextUtils.isEmpty(productCategoryId)) {
            params.addQueryStringParameter("id", productCategoryId);
        }
        if (!TextUtils.isEmpty(areaId)) {
            params.addQueryStringParameter("areaId", areaId);
        }
        params.addQueryStringParameter("pageNumber", pageNumber + "");
        params.addQueryStringParameter("pageSize", "20");
        if (!"".equals(orderType)) {
            params.addQueryStringParameter("orderType", orderType);
        }
        if (startPrice >= 0) {
            params.addQueryStringParameter("startPrice", startPrice + "");
        }
        if (endPrice >= 0) {
            params.addQueryStringParameter("endPrice", endPrice + "");
        }
        if (!TextUtils.isEmpty(brandId)) {
            params.addQueryStringParameter("brandId", brandId);
        }

        // Only page 1 requests take a new number; later pages reuse the current one. For example,
        // tapping price (seq 3) then sales (seq 4) means the late price reply carries 3, fails the
        // check and is dropped, while a following footer request for page 2 carries 4 and is kept.
        final int seq = pageNumber == 1 ? ++requestSeq : requestSeq;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                // A dropped reply returns before touching products or the dialog, so the dialog
                // stays up until the current request answers.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        // Unlike the category reply, t here is parsed straight into a product
                        // list.
                        String t = object.getString("t");
                        List<Product> list = new Gson().fromJson(t, new TypeToken<List<Product>>() {
                        }.getType());
                        // In hidden mode, products flagged isAppIsPullOff are skipped, so a page
                        // can add fewer than 20 items.
                        if(MyApplication.isHide){
                            for(Product p:list){
                                if(!p.isAppIsPullOff()){
                                    products.add(p);
                                }
                            }
                        }else{
                            products.addAll(list);
                        }

                        listAdapter.notifyDataSetChanged();
                        gridAdapter.notifyDataSetChanged();

                        // Scrolls only for resets that asked for it, and only when there is
                        // something to show.
                        if (products.size() > 0 && isToTop) {
                            scrollView.smoothScrollTo(0, 0);
                        }
                        // Both completions are signalled whichever gesture started the request, so
                        // neither spinner stays stuck.
                        ptrv.onHeaderRefreshComplete();
                        ptrv.onFooterRefreshComplete();
                    } else {
                        ptrv.onHeaderRefreshComplete();
                        ptrv.onFooterRefreshComplete();
                    }
                    // The empty view reflects the whole accumulated list, not just this page, so
                    // an empty later page keeps earlier items visible.
                    if (products.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ptrv.onHeaderRefreshComplete();
                    ptrv.onFooterRefreshComplete();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (seq != requestSeq) {
                    return;
                }
                // Only later pages step back; a failed page 1 leaves pageNumber at 1 and the
                // cleared list as it is.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Resets all three sort tabs to grey with hidden arrows, then highlights the tapped one. The
     * normal tab reloads only when some ordering was active, the sales tab only when the ordering
     * was not already salesDesc, and the price tab always reloads.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tv_normal.setTextColor(Color.parseColor("#999999"));
            tv_sales.setTextColor(Color.parseColor("#999999"));
            tv_price.setTextColor(Color.parseColor("#999999"));

            iv_sales.setVisibility(View.INVISIBLE);
            iv_price.setVisibility(View.INVISIBLE);


                switch (v.getId()) {
                    case R.id.layout_normal:
                        tv_normal.setTextColor(Color.parseColor("#df0000"));
                        if (!"".equals(orderType)) {
                            orderType = "";
                            pageNumber = 1;
                            products.clear();
                            dialog.show();
                            getProductList(true);
                        }
                        break;
                    case R.id.layout_sales:
                        tv_sales.setTextColor(Color.parseColor("#df0000"));
                        iv_sales.setVisibility(View.VISIBLE);
                        // Sales always sorts descending; tapping it again while salesDesc is
                        // active only recolors the tab and shows the arrow, keeping its earlier
                        // down image.
                        if ("".equals(orderType) || "priceAsc".equals(orderType) || "priceDesc".equals(orderType)) {
                            iv_sales.setImageResource(R.drawable.ic_down);
                            orderType = "salesDesc";
                            pageNumber = 1;
                            products.clear();
                            dialog.show();
                            getProductList(true);
                        }

                        break;
                    case R.id.layout_price:
                        tv_price.setTextColor(Color.parseColor("#df0000"));
                        iv_price.setVisibility(View.VISIBLE);

                        // Price cycles through orderings: from none or a sales ordering it goes to
                        // priceAsc with an up arrow, from priceAsc to priceDesc with a down arrow,
                        // and from priceDesc back to priceAsc.
                        if ("".equals(orderType) || "salesAsc".equals(orderType) || "salesDesc".equals(orderType)) {
                            orderType = "priceAsc";
                            iv_price.setImageResource(R.drawable.ic_up);
                        } else if ("priceAsc".equals(orderType)) {
                            orderType = "priceDesc";
                            iv_price.setImageResource(R.drawable.ic_down);
                        } else {
                            orderType = "priceAsc";
                            iv_price.setImageResource(R.drawable.ic_up);
                        }

                        pageNumber = 1;
                        products.clear();
                        dialog.show();
                        getProductList(true);
                        break;
                }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_style:
                // Only visibility and the icon change; both views already show the same products,
                // so no request is made.
                if (isList) {
                    isList = false;
                    iv_style.setImageResource(R.drawable.ic_list);
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    isList = true;
                    iv_style.setImageResource(R.drawable.ic_grid);
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout_all_category:
                dialog.show();
                // Goes back to the category from the Intent, so the query covers the whole
                // top-level category again.
                productCategoryId = allProductCategoryId;
                pageNumber = 1;
                products.clear();
                getProductList(true);

                for (int i = 0; i < layout_category.getChildCount(); i++) {
                    View childAt = layout_category.getChildAt(i);
                    TextView name = (TextView) childAt.findViewById(R.id.tv_name);
                    View indicator = childAt.findViewById(R.id.indicator);
                    name.setTextColor(Color.BLACK);
                    indicator.setVisibility(View.GONE);
                }
                // v is layout_all_category itself, so its own tv_name and indicator are
                // highlighted after every subcategory tab is reset.
                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                View indicator = v.findViewById(R.id.indicator);
                tv_name.setTextColor(Color.parseColor("#df0000"));
                indicator.setVisibility(View.VISIBLE);

                break;
            case R.id.layout_select:
                // Opens the filter screen for the current category; its result arrives in
                // onActivityResult under request code 100.
                Intent intent = new Intent(this, ProductSelectActivity.class);
                intent.putExtra("id", productCategoryId);
                startActivityForResult(intent, 100);
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled filter screen, leave the filters and
        // badge unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Bundle bundle = data.getExtras();
                    // Bundle.getFloat returns 0 for a missing key, and getProductList sends 0 as a
                    // bound because it is >= 0; a negative value is needed to send no bound.
                    startPrice = bundle.getFloat("startPrice");
                    endPrice = bundle.getFloat("endPrice");
                    brandId = bundle.getString("brandId");
                    pageNumber = 1;
                    products.clear();
                    dialog.show();
                    getProductList(true);
                    break;
                case 200:
                    // A missing extra defaults to 0, which hides the badge.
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


}
