/*
 * Drives the app's browsing screens under Robolectric against the backend server that AppTest
 * starts and reseeds before each test. Each test opens an activity, idles the main looper with
 * waitFor until the server's replies have filled the adapters, then checks rows, texts and the
 * Intents the screens start. Navigation is followed by capturing the Intent a click starts (click,
 * itemClick) and opening its target with open, so each hop is a new activity built from that
 * Intent. Results between activities are handed back with receiveResult. The static
 * MyApplication.isHide flag and the amap.location system property outlive a test and are put back
 * by restore.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.welteria.healthLife.db.DBHelper;
import com.welteria.healthLife.model.LocalArea;
import com.welteria.healthLife.ui.activity.ArticleListActivity;
import com.welteria.healthLife.ui.activity.BaseShowActivity;
import com.welteria.healthLife.ui.activity.BaseWebActivity;
import com.welteria.healthLife.ui.activity.BlankActivity;
import com.welteria.healthLife.ui.activity.CantEnterActivity;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity1;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity2;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity3;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity4;
import com.welteria.healthLife.ui.activity.CheckCityAcrivity;
import com.welteria.healthLife.ui.activity.LocalServiceActivity;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.MemberCenterActivity;
import com.welteria.healthLife.ui.activity.ProductListActivity;
import com.welteria.healthLife.ui.activity.ProductSelectActivity;
import com.welteria.healthLife.ui.activity.SearchActivity;
import com.welteria.healthLife.ui.activity.SearchPositionActivity;
import com.welteria.healthLife.ui.activity.SearchResultActivity;
import com.welteria.healthLife.ui.activity.SecondCategoryActivity;
import com.welteria.healthLife.ui.activity.TextActivity;
import com.welteria.healthLife.ui.fragment.CategoryFragment;
import com.welteria.healthLife.ui.fragment.HomeFragment;
import com.welteria.healthLife.view.PullToRefreshView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** B1 to B11: the home tab, articles, categories, product lists, search, local services, scan and
 * the static pages, from MainActivity or the Intent each caller builds. */
public class BrowseJobsTest extends AppTest {

    /**
     * Runs after each test: hiddenModeDropsPulledOffCategoriesAndAddsTheLocalServiceTile sets
     * isHide, and localServiceWhereNotOpenAsksToPickACity sets the location property. Both live
     * outside the activities AppTest closes, so without this the next test would start in hidden
     * mode or in that location.
     */
    @After
    public void restore() {
        MyApplication.isHide = false;
        System.clearProperty("amap.location");
    }

    // ---- B1 to B11 ---------------------------------------------------------------------------

    @Test
    public void b1HomeShowsTheCatalogueAndPagesGuessYouLike() {
        MainActivity main = open(MainActivity.class, new Intent());
        View home = fragment(main, HomeFragment.class).getView();
        AdapterView<?> likes = (AdapterView<?>) home.findViewById(R.id.listView);
        // The expected counts come from the seeded data: 20 guess-you-like rows, 4 list entries, 4
        // tiles, 10 category cells and 2 ticker items. Waiting for all of them together keeps the
        // assertions below from reading a section that is still empty.
        waitFor("home content", () -> likes.getAdapter().getCount() == 20 && count(home, R.id.lv_list) == 4
                && count(home, R.id.gv_grid) == 4 && count(home, R.id.gv_category) == 10
                && ((ViewGroup) home.findViewById(R.id.jdadver)).getChildCount() == 2
                && ((ViewGroup) home.findViewById(R.id.layout_banner_nav)).getChildCount() > 0);
        // rows joins every row's texts with newlines, so startsWith checks both the first two
        // categories and their order.
        assertTrue(rows(home.findViewById(R.id.gv_category)).startsWith("营养保健\n滋补养生\n"));
        assertFalse(rows(home.findViewById(R.id.gv_category)).contains("清仓特卖"));
        assertTrue(rows(home.findViewById(R.id.lv_list)).contains("营养保健 · 每日所需"));
        assertTrue(texts(home.findViewById(R.id.jdadver)).contains("健康生活本地服务新增杭州站"));
        // name builds row 0 through the adapter and reads its tv_name, so this checks the first
        // product of page 1.
        assertEquals("安达 维生素C咀嚼片 60片", name(likes, 0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_more_img).getVisibility());

        // The scroll view is laid out and moved to its end before the drag, the position from
        // which dragging up asks for the next page; scrollTo with a huge offset is clamped to the
        // bottom.
        ScrollView scrollView = (ScrollView) home.findViewById(R.id.scrollView);
        waitFor("layout", () -> scrollView.getHeight() > 0);
        scrollView.scrollTo(0, 1000000);
        pull((PullToRefreshView) home.findViewById(R.id.ptrv), -300);
        // The 20 rows of page 1 plus 20 of page 2 give 40; a count that stays at 20 means the drag
        // did not trigger a load.
        waitFor("page 2", () -> likes.getAdapter().getCount() == 40);
        assertTrue(rows(likes).contains("悦然 菊花枸杞茶 30包"));
    }

    @Test
    public void b2BannerOpensItsWebPageAndShareFindsNoClient() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        View home = fragment(main, HomeFragment.class).getView();
        ViewGroup banner = (ViewGroup) home.findViewById(R.id.vp_banner);
        // tagged(banner, 0) compares each child's tag with the Integer 0, so the wait lasts until
        // the first banner page has been built and tagged.
        waitFor("banners", () -> banner.getChildCount() > 0 && tagged(banner, 0) != null);
        // click empties the started-activity queue first, so the Intent returned here is the one
        // this banner tap started.
        Intent intent = click(main, tagged(banner, 0));
        assertEquals(BaseWebActivity.class.getName(), intent.getComponent().getClassName());

        BaseWebActivity web = open(BaseWebActivity.class, intent);
        assertEquals("春季健康节", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // Robolectric's WebView renders nothing, so the test checks the URL handed to loadUrl and
        // then fetches that URL from the server itself.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://www.shop.example/activity/spring.html", url);
        assertTrue(fetch(url).contains("spring"));
        web.findViewById(R.id.iv_share).performClick();
        // With no app installed to share to, the share is expected to end in the 分享失败 toast;
        // String.valueOf turns a missing toast into "null" rather than throwing.
        waitFor("share answer", () -> "分享失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void b3TickerOpensArticlesAndAnArticlePage() {
        MainActivity main = open(MainActivity.class, new Intent());
        View home = fragment(main, HomeFragment.class).getView();
        Intent intent = click(main, home.findViewById(R.id.layout_article));
        ArticleListActivity list = open(ArticleListActivity.class, intent);
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Six articles are seeded; rows then checks that the first two come in this order.
        waitFor("articles", () -> listView.getAdapter().getCount() == 6);
        assertTrue(rows(listView).startsWith("健康生活本地服务新增杭州站\n体检报告怎么看？一文读懂\n"));
        // The empty-data layout must stay hidden once the list has rows.
        assertEquals(View.GONE, list.findViewById(R.id.layout_empty_data).getVisibility());

        // The article page receives its HTML through loadDataWithBaseURL rather than a URL, so the
        // test reads the loaded data and looks for the title of the third article.
        Intent article = itemClick(list, listView, 2);
        BlankActivity page = open(BlankActivity.class, article);
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("儿童补钙的三个误区"));
    }

    @Test
    public void b4CategoryTabListsChildrenOfThePickedCategory() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.iv_category).performClick();
        // The tab's fragment is added and its view created only as the main looper runs, so both
        // must be non-null before the lists are read.
        waitFor("category tab", () -> fragment(main, CategoryFragment.class) != null
                && fragment(main, CategoryFragment.class).getView() != null);
        View tab = fragment(main, CategoryFragment.class).getView();
        ListView left = (ListView) tab.findViewById(R.id.lv_left);
        ListView right = (ListView) tab.findViewById(R.id.lv_right);
        // The left list holds 10 top categories; the right list starts with the 3 children of the
        // first one.
        waitFor("left and right", () -> left.getAdapter().getCount() == 10 && right.getAdapter().getCount() == 3);
        assertEquals("维生素矿物质", name(right, 0));
        View first = right.getAdapter().getView(0, null, right);
        // Each right-hand row has its own grid of grandchildren, read here by rows on the grid
        // inside a freshly built row view.
        assertEquals("维生素C\n复合维生素\n钙铁锌\n", rows(first.findViewById(R.id.gridView)));

        // 医疗器械's reply comes in but is handled only after 滋补养生 is tapped
        left.performItemClick(null, 2, 0);
        // Sleeping without idling gives the reply for the first tap time to arrive while the main
        // looper is not running, so it is handled only after the second tap; the checks below
        // require the list to match 滋补养生 in the end.
        Thread.sleep(300);
        left.performItemClick(null, 1, 0);
        // Waiting for at least 2 rows and asserting exactly 2 afterwards makes a wrong, longer
        // list fail on the assertion with both counts instead of timing out.
        waitFor("滋补养生 children", () -> right.getAdapter().getCount() >= 2 && "传统滋补".equals(name(right, 0)));
        assertEquals(2, right.getAdapter().getCount());
        View header = right.getAdapter().getView(1, null, right).findViewById(R.id.layout_category);
        // The header of the second child opens the product list for that child, passing its id and
        // name as extras.
        Intent intent = click(main, header);
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3830302", intent.getStringExtra("productCategoryId"));
        assertEquals("养生茶饮", intent.getStringExtra("title"));
    }

    @Test
    public void b5HomeGridOpensTheFourLandingPages() {
        MainActivity main = open(MainActivity.class, new Intent());
        View home = fragment(main, HomeFragment.class).getView();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gv_category);
        waitFor("category grid", () -> grid.getAdapter().getCount() == 10);
        // Grid positions 0 to 3 open CategoryHomeActivity2, 3, 4 and then 1, and each page must
        // show the product listed at the same index below.
        Class<?>[] pages = {CategoryHomeActivity2.class, CategoryHomeActivity3.class,
                CategoryHomeActivity4.class, CategoryHomeActivity1.class};
        String[] products = {"晨光 乳清蛋白粉 450g", "安达 即食冰糖燕窝 6瓶", "安达 上臂式电子血压计", "润和 婴儿配方奶粉1段 800g"};
        for (int i = 0; i < 4; i++) {
            Intent intent = itemClick(main, grid, i);
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity page = open((Class<Activity>) pages[i], intent);
            View root = page.getWindow().getDecorView();
            String product = products[i];
            // CategoryHomeActivity4 keeps its category grid under gv_category1; the other three
            // use gv_category.
            AdapterView<?> categories = (AdapterView<?>) page.findViewById(page instanceof CategoryHomeActivity4 ? R.id.gv_category1 : R.id.gv_category);
            // A page counts as loaded once its expected product appears anywhere in the window and
            // its category grid has an adapter with at least 2 cells.
            waitFor(pages[i].getSimpleName(), () -> texts(root).contains(product)
                    && categories.getAdapter() != null && categories.getAdapter().getCount() >= 2);
            // Each landing page takes its title from the "title" extra that the home grid put in
            // the Intent.
            assertEquals(intent.getStringExtra("title"), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        }
    }

    @Test
    public void b6SecondCategoryPageListsTheSubtreeAndAddsToCart() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        View home = fragment(main, HomeFragment.class).getView();
        AdapterView<?> tiles = (AdapterView<?>) home.findViewById(R.id.gv_grid);
        waitFor("tiles", () -> tiles.getAdapter().getCount() == 4);
        Intent intent = itemClick(main, tiles, 0);
        assertEquals(SecondCategoryActivity.class.getName(), intent.getComponent().getClassName());
        SecondCategoryActivity page = open(SecondCategoryActivity.class, intent);
        AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.listView);
        AdapterView<?> categories = (AdapterView<?>) page.findViewById(R.id.gv_category);
        // The first tile's category has 14 products and 3 subcategories in the seeded data.
        waitFor("products", () -> list.getAdapter().getCount() == 14 && categories.getAdapter().getCount() == 3);
        assertEquals("营养保健", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // getView with a null convertView builds a new row rather than the one on screen; clicking
        // its tv_add_cart runs whatever listener the adapter attached to it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_add_cart).performClick();
        TextView badge = (TextView) page.findViewById(R.id.tv_cart_num);
        waitFor("cart badge", () -> "1".equals(badge.getText().toString()));
        // The cart is also checked on the server: the store list must hold product 1001 and the
        // cart count must be 1, matching the badge.
        assertTrue(fetch("http://www.shop.example/app/cart/storelist").contains("\"productId\":\"1001\""));
        assertTrue(fetch("http://www.shop.example/app/cart/cartNum").contains("\"num\":1"));

        Intent next = itemClick(page, categories, 1);
        assertEquals("3830202", next.getStringExtra("productCategoryId"));
    }

    @Test
    public void b7ProductListSortsFiltersByPriceAndSwitchesToGrid() {
        // The Intent is built by hand with the extras a caller gives ProductListActivity: category
        // 38302 and its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("productCategoryId", "38302");
        intent.putExtra("title", "营养保健");
        ProductListActivity page = open(ProductListActivity.class, intent);
        AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.listView);
        ViewGroup strip = (ViewGroup) page.findViewById(R.id.layout_category);
        // The strip of subcategories has 4 children and the unfiltered list 14 products.
        waitFor("products", () -> list.getAdapter().getCount() == 14 && strip.getChildCount() == 4);

        page.findViewById(R.id.layout_price).performClick();
        // After the price tap the list holds the same 14 products, cheapest first.
        waitFor("price ascending", () -> list.getAdapter().getCount() == 14 && "悦然 菊粉膳食纤维 200g".equals(name(list, 0)));

        Intent select = click(page, page.findViewById(R.id.layout_select));
        assertEquals(ProductSelectActivity.class.getName(), select.getComponent().getClassName());
        // A start price of "." is expected to come back as -1 while "200" comes back as 200, and
        // the screen still answers RESULT_OK.
        ProductSelectActivity dot = open(ProductSelectActivity.class, select);
        ((EditText) dot.findViewById(R.id.et_start_price)).setText(".");
        ((EditText) dot.findViewById(R.id.et_end_price)).setText("200");
        dot.findViewById(R.id.tv_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dot).getResultCode());
        assertEquals(-1f, shadowOf(dot).getResultIntent().getFloatExtra("startPrice", 0), 0);
        assertEquals(200f, shadowOf(dot).getResultIntent().getFloatExtra("endPrice", 0), 0);
        // A second instance built from the same Intent carries the real range of 100 to 200 back
        // to the list.
        ProductSelectActivity filter = open(ProductSelectActivity.class, select);
        ((EditText) filter.findViewById(R.id.et_start_price)).setText("100");
        ((EditText) filter.findViewById(R.id.et_end_price)).setText("200");
        filter.findViewById(R.id.tv_commit).performClick();
        assertTrue(filter.isFinishing());
        // Robolectric does not pass results between activities by itself, so the filter's code and
        // Intent are delivered to the list as the answer to the select request.
        shadowOf(page).receiveResult(select, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Of the 14 products, 3 cost between 100 and 200.
        waitFor("price range", () -> list.getAdapter().getCount() == 3);
        assertEquals("润和 多种维生素矿物质片 100片", name(list, 0));

        // The style button only swaps visibility: the list goes GONE and the grid becomes VISIBLE.
        page.findViewById(R.id.iv_style).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.gridView).getVisibility());

        // Picking the strip child tagged 1 keeps the 100 to 200 range, and that subcategory has
        // nothing in it, so the empty view shows and the list has 0 rows.
        tagged(strip, 1).performClick();
        waitFor("蛋白营养 in the price range", () -> page.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void b8SearchKeepsHistoryAndShowsResults() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        Intent intent = click(main, fragment(main, HomeFragment.class).getView().findViewById(R.id.layout_search));
        SearchActivity search = open(SearchActivity.class, intent);
        AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.lv_hot);
        // The search page opens with 10 hot products.
        waitFor("hot products", () -> hot.getAdapter().getCount() == 10);

        search.findViewById(R.id.tv_search).performClick();
        // An empty query only raises a toast and starts no activity.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.et_search)).setText(" 维生素 ");
        // The query " 维生素 " is trimmed before use: the extra, the history row and the single
        // database row all hold 维生素 without spaces.
        Intent result = click(search, search.findViewById(R.id.tv_search));
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("维生素", result.getStringExtra("key"));
        assertEquals("维生素\n", rows(search.findViewById(R.id.lv_history)));
        // The history is also read straight from the app's SQLite table; the cursor is closed so
        // that the database is not left open.
        Cursor cursor = new DBHelper(search).getReadableDatabase().rawQuery("select name from searchHistory", null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        SearchResultActivity results = open(SearchResultActivity.class, result);
        AdapterView<?> grid = (AdapterView<?>) results.findViewById(R.id.gridView);
        // Six products match 维生素 in the seeded data.
        waitFor("results", () -> grid.getAdapter().getCount() == 6);
        assertTrue(rows(grid).contains("嘉康 男士复合维生素 60片"));
        assertEquals("维生素", ((TextView) results.findViewById(R.id.tv_title)).getText().toString());

        // the sales sort's reply comes in but is handled only after the price sort is tapped
        results.findViewById(R.id.layout_sales).performClick();
        // Same timing as in b4: the sales reply waits unhandled on the main looper until after the
        // price tap.
        Thread.sleep(300);
        results.findViewById(R.id.layout_price).performClick();
        // The price order is recognised by its last row, the dearest product, and checked by its
        // first, the cheapest; waiting for at least 6 rows and asserting exactly 6 keeps a longer
        // list from timing out.
        waitFor("price order", () -> grid.getAdapter().getCount() >= 6
                && "优品 液体钙软胶囊 60粒".equals(name(grid, grid.getAdapter().getCount() - 1)));
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("安达 维生素C咀嚼片 60片", name(grid, 0));
    }

    @Test
    public void b9LocalServicesFollowTheLocationAndThePickedDistrict() {
        // Location permissions are granted before the screen opens, so it can read the location
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class, new Intent());
        AdapterView<?> tiles = (AdapterView<?>) fragment(main, HomeFragment.class).getView().findViewById(R.id.gv_grid);
        waitFor("tiles", () -> tiles.getAdapter().getCount() == 4);
        Intent intent = itemClick(main, tiles, 1);
        assertEquals(LocalServiceActivity.class.getName(), intent.getComponent().getClassName());

        LocalServiceActivity local = open(LocalServiceActivity.class, intent);
        AdapterView<?> list = (AdapterView<?>) local.findViewById(R.id.listView);
        TextView title = (TextView) local.findViewById(R.id.tv_title);
        // With no amap.location property set, the screen ends up titled 天安门 with 9 services and 6
        // categories.
        waitFor("Beijing services", () -> list.getAdapter().getCount() == 9 && "天安门".equals(title.getText().toString())
                && ((AdapterView<?>) local.findViewById(R.id.gv_category)).getAdapter().getCount() == 6
                // the tiles' targets come with their pictures, which replace the layout's placeholder
                && shadowOf(((ImageView) local.findViewById(R.id.iv_local1)).getDrawable()).getCreatedFromResId()
                        != R.drawable.banner_default_img_big);
        // No not-open dialog appears here, unlike in localServiceWhereNotOpenAsksToPickACity.
        assertEquals(null, shown(R.id.tv_area));
        Intent tile = click(local, local.findViewById(R.id.iv_local1));
        // The picture tile carries category 4070201 and area 110100, the area of the Beijing
        // services shown.
        assertEquals("4070201", tile.getStringExtra("productCategoryId"));
        assertEquals("110100", tile.getStringExtra("areaId"));

        Intent pick = click(local, local.findViewById(R.id.layout_position));
        CheckCityAcrivity city = open(CheckCityAcrivity.class, pick);
        AdapterView<?> cities = (AdapterView<?>) city.findViewById(R.id.gv_city);
        AdapterView<?> districts = (AdapterView<?>) city.findViewById(R.id.gv_district);
        // The city picker shows 5 cities and 3 districts.
        waitFor("cities and districts", () -> cities.getAdapter().getCount() == 5 && districts.getAdapter().getCount() == 3);
        districts.performItemClick(null, 0, 0);
        // A district tap sets RESULT_OK at once; the test then hands that result to the service
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        shadowOf(local).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        // The list is filtered down to the 3 services of 东城区, which also becomes the title.
        waitFor("东城区 services", () -> list.getAdapter().getCount() == 3 && "东城区".equals(title.getText().toString()));
        assertTrue(rows(list).contains("上门抽血体检"));
    }

    @Test
    public void b10ScanAsksForTheCameraThenOpensTheScanner() {
        MainActivity main = open(MainActivity.class, new Intent());
        View scan = fragment(main, HomeFragment.class).getView().findViewById(R.id.iv_scan);
        // Without the camera permission the tap starts no activity and only asks for CAMERA.
        assertEquals(null, click(main, scan));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = click(main, scan);
        // Once the permission is granted, the same tap starts the scanner.
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        CaptureActivity capture = open(CaptureActivity.class, intent);
        // Under Robolectric the scanner is expected to finish at once with RESULT_CANCELED.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    @Test
    public void b11StaticPagesShowTheirTexts() throws Exception {
        MemberCenterActivity center = open(MemberCenterActivity.class, new Intent());
        WebView centerWeb = (WebView) center.findViewById(R.id.webView);
        String link = "http://www.shop.example/huiYuanQuanYi?title=%E4%BC%9A%E5%91%98%E6%9D%83%E7%9B%8A";
        // The WebViewClient returning true means the app handles the link itself and starts an
        // activity instead of loading it in place.
        assertTrue(shadowOf(centerWeb).getWebViewClient().shouldOverrideUrlLoading(centerWeb, link));
        BaseShowActivity show = open(BaseShowActivity.class, shadowOf(center).getNextStartedActivity());
        assertEquals("会员权益", ((TextView) show.findViewById(R.id.tv_title)).getText().toString());
        String page = shadowOf((WebView) show.findViewById(R.id.webView)).getLastLoadedUrl();
        // The started page is expected to load the .html page of the link's path, without the
        // query, and the server must serve it.
        assertEquals("http://www.shop.example/huiYuanQuanYi.html", page);
        assertTrue(fetch(page).contains("会员权益"));

        Intent text = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class).putExtra("text", "服务条款");
        // TextActivity shows the string passed in its "text" extra.
        assertTrue(texts(open(TextActivity.class, text).getWindow().getDecorView()).contains("服务条款"));
        CantEnterActivity closed = open(CantEnterActivity.class, new Intent());
        assertTrue(texts(closed.getWindow().getDecorView()).contains("该栏目暂未开放，敬请期待"));
        // The back arrow finishes the closed-section page.
        closed.findViewById(R.id.iv_back).performClick();
        assertTrue(closed.isFinishing());
    }

    // ---- rules these jobs rest on ------------------------------------------------------------

    @Test
    public void hiddenModeDropsPulledOffCategoriesAndAddsTheLocalServiceTile() {
        // Hidden mode is cleared by restore after this test.
        MyApplication.isHide = true;
        MainActivity main = open(MainActivity.class, new Intent());
        View home = fragment(main, HomeFragment.class).getView();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gv_category);
        AdapterView<?> likes = (AdapterView<?>) home.findViewById(R.id.listView);
        // In hidden mode the grid still has 10 cells but lv_list has 3 entries instead of 4.
        waitFor("home content", () -> grid.getAdapter().getCount() == 10 && likes.getAdapter().getCount() > 0
                && count(home, R.id.gv_grid) == 4 && count(home, R.id.lv_list) == 3);
        String names = rows(grid);
        assertFalse(names.contains("体检服务"));
        // 体检服务 is left out and 本地服务 takes the last cell, which position 9 then opens.
        assertTrue(names.endsWith("本地服务\n"));
        Intent intent = itemClick(main, grid, 9);
        assertEquals(LocalServiceActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void placeSearchHandsThePickedPlaceBackThroughTheCityPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The city picker is opened with an empty Intent, so it has no LocalArea extra to start
        // from.
        CheckCityAcrivity city = open(CheckCityAcrivity.class, new Intent());
        Intent intent = click(city, city.findViewById(R.id.layout_search));
        assertEquals(SearchPositionActivity.class.getName(), intent.getComponent().getClassName());
        SearchPositionActivity search = open(SearchPositionActivity.class, intent);
        AdapterView<?> places = (AdapterView<?>) search.findViewById(R.id.listView);
        // On opening, the place search lists the single place near the current location.
        waitFor("place near the location", () -> places.getAdapter().getCount() == 1);

        ((EditText) search.findViewById(R.id.et_search)).setText("海淀");
        // Waiting for the no-match image first ties the count of 1 below to the 东城 query rather
        // than to the list shown on opening.
        waitFor("no place", () -> search.findViewById(R.id.iv_no_area).getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.et_search)).setText("东城");
        waitFor("东城区", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        waitFor("place picked", search::isFinishing);
        // The search's result is handed to the city picker, which passes it on as its own result
        // and finishes.
        shadowOf(city).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        LocalArea area = (LocalArea) shadowOf(city).getResultIntent().getSerializableExtra("localArea");
        // The picked place comes back as a LocalArea named 天安门 in area 110100.
        assertEquals("天安门", area.getName());
        assertEquals("110100", area.getUseAreaId());
        assertTrue(city.isFinishing());
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "不存在的商品");
        SearchResultActivity results = open(SearchResultActivity.class, intent);
        waitFor("empty view", () -> results.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        // A key with no matches leaves the grid with 0 rows and shows the empty view.
        assertEquals(0, ((AdapterView<?>) results.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void localServiceWhereNotOpenAsksToPickACity() {
        // The property puts the device in 成都市, as the dialog below confirms; restore clears it.
        System.setProperty("amap.location", "30.657,104.066,四川省,成都市,锦江区,510104,028,春熙路");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocalServiceActivity local = open(LocalServiceActivity.class, new Intent());
        // The dialog and the no-product image appear together, both waited for before the dialog
        // is read.
        waitFor("not-open dialog", () -> shown(R.id.tv_area) != null
                && local.findViewById(R.id.iv_no_product).getVisibility() == View.VISIBLE);
        Dialog dialog = shown(R.id.tv_area);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("“成都市”"));
        // Going on from the dialog opens the city picker with a LocalArea for city 510100.
        Intent pick = click(local, dialog.findViewById(R.id.go_next));
        assertEquals(CheckCityAcrivity.class.getName(), pick.getComponent().getClassName());
        LocalArea area = (LocalArea) pick.getSerializableExtra("localArea");
        assertEquals("510100", area.getCityAreaId());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        // Returns the first fragment of that type in the manager, or null while none has been
        // added yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static String name(AdapterView<?> list, int position) {
        // Builds the row through the adapter with no convertView and reads its tv_name, so it
        // works for any list or grid whose rows hold that id.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    /** A dialog on screen that holds a view with this id, or null. */

    private static int count(View root, int id) {
        // Counts the adapter's items for an AdapterView found under any root view, such as a
        // fragment's view; throws if the id is missing or has no adapter.
        return ((AdapterView<?>) root.findViewById(id)).getAdapter().getCount();
    }

    /** The texts of every row the adapter makes, row after row. */
    private static View tagged(ViewGroup group, Object tag) {
        // Returns the first child whose tag equals the given one, or null. tag.equals is used, so
        // an Integer 0 matches only tags that are Integer 0.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tag.equals(group.getChildAt(i).getTag())) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the view and returns the last activity started since, or null. */
    private static Intent click(Activity activity, View view) {
        // Emptying the queue first keeps activities started earlier from being mistaken for this
        // click's.
        drain(activity);
        view.performClick();
        return drain(activity);
    }

    /** Drags the pull-to-refresh view by dy pixels (negative: up, to load the next page). */
    private static void pull(PullToRefreshView view, int dy) {
        // All four events share one timestamp. For dy = -300 the finger goes down at y 400, moves
        // to 300 (dy / 3 is -100) and then to 100, and lifts at 100.
        long t = SystemClock.uptimeMillis();
        float x = 100;
        float y = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy / 3, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

}
