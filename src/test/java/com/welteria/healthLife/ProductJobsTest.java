/*
 * Robolectric tests that walk through the product detail page, its second variant, the question,
 * booking and photo screens and the review centre. Each test seeds rows into the Backend.state()
 * tables and opens a screen with the Intent its caller builds. It then clicks views, waits with
 * waitFor for asynchronous loads, and checks both the screen and the stored rows. The helpers
 * product, completedOrder, review and cartItem set up or open things. click and itemClick capture
 * the Intent a tap starts, and the test opens the next screen from it, just as a user's path
 * would.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welteria.healthLife.model.ProductImage;
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.ui.activity.AppointOnlineActivity;
import com.welteria.healthLife.ui.activity.AskQuestionActivity;
import com.welteria.healthLife.ui.activity.ConfirmOrderActivity;
import com.welteria.healthLife.ui.activity.EvaluateCenterActivity;
import com.welteria.healthLife.ui.activity.EvaluateDetailActivity;
import com.welteria.healthLife.ui.activity.InterlocutionActivity;
import com.welteria.healthLife.ui.activity.LoginActivity;
import com.welteria.healthLife.ui.activity.PhotoPagerActivity;
import com.welteria.healthLife.ui.activity.ProductDetailActivity2;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
import com.welteria.healthLife.ui.activity.PublishEvaluateActivity;
import com.welteria.healthLife.ui.fragment.EvaluateFragment;
import com.welteria.healthLife.ui.fragment.HasEvaluateFragment;
import com.welteria.healthLife.ui.fragment.ImageTextFragment;
import com.welteria.healthLife.ui.fragment.NotEvaluateFragment;
import com.welteria.healthLife.ui.fragment.RecommendFragment;
import com.welteria.healthLife.view.StarBar;
import com.welteria.healthLife.view.ToastDialog;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.Backend;
import server.Json;

/** C1 to C11: the product page (cart, buy now, favourites, delivery area, tabs, questions, home
 * visits) and the review centre, from the Intent each caller builds. */
public class ProductJobsTest extends AppTest {

    // ---- C1 to C11 ---------------------------------------------------------------------------

    @Test
    public void c1ProductPageShowsTheProductAndARecommendationOpensTheSecondPage() {
        // product("1001") waits until the SN reads HL001001, so the price, SN and freight labels
        // are already filled. Reviews and questions load separately, hence the waitFor below.
        ProductDetailActivity page = product("1001");
        assertEquals("￥50.9", text(page, R.id.tv_member_price));
        assertEquals("市场价:￥57.8", text(page, R.id.tv_price));
        assertEquals("HL001001", text(page, R.id.tv_sn));
        assertEquals("8.0元", text(page, R.id.tv_fright));
        // Three banner-nav children, one per banner image of product 1001.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layout_banner_nav)).getChildCount());
        waitFor("reviews and questions", () -> "商品评价(3)".equals(text(page, R.id.tv_evaluate))
                && count(page, R.id.lv_evaluate) == 2 && count(page, R.id.lv_interlocution) == 2);
        assertTrue(rows(page.findViewById(R.id.lv_evaluate)).contains("李***娜\n"));
        assertTrue(rows(page.findViewById(R.id.lv_evaluate)).contains("味道不错"));
        AdapterView<?> questions = (AdapterView<?>) page.findViewById(R.id.lv_interlocution);
        assertEquals("保质期到什么时候？", text(questions.getAdapter().getView(0, null, questions), R.id.tv_content));
        // The recommendation tab is clicked only after loading() sees no ToastDialog showing.
        waitFor("loading over", () -> !loading());

        page.findViewById(R.id.layout_tab4).performClick();
        AdapterView<?> grid = (AdapterView<?>) fragmentView(page, RecommendFragment.class).findViewById(R.id.gridView);
        waitFor("recommendations", () -> size(grid) == 2);
        // itemClick returns the Intent started by tapping row 1, the second recommendation. That
        // Intent is what opens ProductDetailActivity2 next.
        Intent intent = itemClick(page, grid, 1);
        assertEquals(ProductDetailActivity2.class.getName(), intent.getComponent().getClassName());
        ProductDetailActivity2 second = open(ProductDetailActivity2.class, intent);
        waitFor("second page", () -> "禾泰 维生素C泡腾片 20片".equals(text(second, R.id.tv_name)));
        assertEquals("HL001002", text(second, R.id.tv_sn));
    }

    @Test
    public void c2AddsTheChosenQuantityToTheCart() {
        ProductDetailActivity page = product("1001");
        // Minus at quantity 1 leaves it at 1, so the count never drops below one. The two plus
        // clicks then make it 3, the quantity the cart row must hold.
        page.findViewById(R.id.iv_minus).performClick();
        assertEquals("1", text(page, R.id.tv_num));
        page.findViewById(R.id.iv_plus).performClick();
        page.findViewById(R.id.iv_plus).performClick();
        page.findViewById(R.id.tv_add_cart).performClick();
        waitFor("cart badge", () -> "3".equals(text(page, R.id.tv_cart_num)));
        // With nobody logged in, the cart row is stored under owner "guest".
        JsonObject item = Backend.state().cartItems("guest").get(0);
        assertEquals("1001", Json.str(item, "productId"));
        assertEquals(3, Json.lng(item, "quantity"));
    }

    @Test
    public void c3BuyNowMakesTheProductTheOrderInProgress() {
        // Seeds two of product 1001 into member 1's cart before login, so the badge starts at 2.
        // Buying 1002 now adds one, giving 3.
        Backend.state().table("cartItems").add(cartItem("1", "1001", 2));
        login("13800000001");
        ProductDetailActivity page = product("1002");
        waitFor("receiver and cart", () -> text(page, R.id.tv_area).startsWith("北京市北京市朝阳区")
                && "2".equals(text(page, R.id.tv_cart_num)));
        // "from" 3 and isNewAddr false are what the page puts in the ConfirmOrderActivity Intent
        // for buy now when a saved receiver exists.
        Intent intent = click(page, page.findViewById(R.id.tv_buy));
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("from", 0));
        assertFalse(intent.getBooleanExtra("isNewAddr", true));
        assertEquals("张伟", ((Receiver) intent.getSerializableExtra("receiver")).getConsignee());
        assertEquals("3", text(page, R.id.tv_cart_num));
        // Buy now keeps the earlier row but unchecks it, and appends 1002 checked, so the order
        // confirms only the new product.
        List<JsonObject> cart = Backend.state().cartItems("1");
        assertEquals(2, cart.size());
        assertFalse(Json.bool(cart.get(0), "checked"));
        assertEquals("1002", Json.str(cart.get(1), "productId"));
        assertTrue(Json.bool(cart.get(1), "checked"));
    }

    @Test
    public void c4FavouritesAndUnfavouritesTheProduct() {
        login("13800000002");
        ProductDetailActivity page = product("1001");
        ImageView icon = (ImageView) page.findViewById(R.id.iv_collect);
        // Logging in with 13800000002 makes the member id "2", so
        // where("favorites","memberId","2") holds only this favourite.
        page.findViewById(R.id.layout_collect).performClick();
        waitFor("favourite", () -> drawable(icon) == R.drawable.ic_detail_collect_on);
        List<JsonObject> mine = Backend.state().where("favorites", "memberId", "2");
        assertEquals(1, mine.size());
        assertEquals("1001", Json.str(mine.get(0), "productId"));

        // A freshly opened page reads the favourite state from the backend, so the icon starts on.
        // Clicking again removes the row.
        ProductDetailActivity again = product("1001");
        assertEquals(R.drawable.ic_detail_collect_on, drawable((ImageView) again.findViewById(R.id.iv_collect)));
        again.findViewById(R.id.layout_collect).performClick();
        waitFor("unfavourite", () -> drawable((ImageView) again.findViewById(R.id.iv_collect)) == R.drawable.ic_detail_collect_off);
        assertTrue(Backend.state().where("favorites", "memberId", "2").isEmpty());
    }

    @Test
    public void c5DeliveryAreaDecidesWhetherTheProductCanBeBought() {
        login("13800000001");
        // Product 1093's stock depends on the delivery area. With the saved Beijing receiver both
        // buy buttons stay enabled.
        ProductDetailActivity page = product("1093");
        waitFor("saved receiver and its stock", () -> text(page, R.id.tv_area).equals("北京市北京市朝阳区建外街道建外东社区建国路88号SOHO现代城1号楼1201")
                && !loading());
        assertTrue(page.findViewById(R.id.tv_add_cart).isEnabled());

        page.findViewById(R.id.layout_target).performClick();
        waitFor("address dialog", () -> shown(R.id.lv_addr) != null);
        Dialog dialog = shown(R.id.lv_addr);
        assertTrue(rows(dialog.findViewById(R.id.lv_addr)).startsWith("北京市北京市朝阳区建外街道建外东社区"));
        dialog.findViewById(R.id.tv_other_addr).performClick();
        // The area selector is the first child of layout_other_addr. pick() reaches its tab strip
        // and list by child position.
        ViewGroup selector = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.layout_other_addr)).getChildAt(0);
        String[] path = {"上海市", "上海市", "徐汇区", "天平路街道", "天平路西社区"};
        // Each level waits for its own tab before picking, so the five picks run from the top
        // level down to the community.
        for (int level = 0; level < path.length; level++) {
            pick(selector, level, path[level]);
        }
        // Picking the last level closes the dialog and checks stock for the new area. Without
        // stock, both buttons are disabled and a toast shows.
        waitFor("no stock there", () -> !page.findViewById(R.id.tv_add_cart).isEnabled());
        assertFalse(page.findViewById(R.id.tv_buy).isEnabled());
        assertEquals("商品暂无库存", ShadowToast.getTextOfLatestToast());
        assertEquals("上海市 上海市 徐汇区 天平路街道 天平路西社区", text(page, R.id.tv_area));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void c6TabsShowImageTextFilteredReviewsWithPhotosAndRecommendations() {
        ProductDetailActivity page = product("1001");
        // The WebView gets its HTML through loadDataWithBaseURL, which the shadow records. The
        // spec button reloads it with the spec content.
        page.findViewById(R.id.layout_tab2).performClick();
        View imageText = fragmentView(page, ImageTextFragment.class);
        WebView web = (WebView) imageText.findViewById(R.id.wv_introduce);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("维生素C咀嚼片 60片，营养保健精选好物"));
        imageText.findViewById(R.id.tv_spec_param).performClick();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("品牌"));

        page.findViewById(R.id.tv_all_evaluate).performClick();
        View reviews = fragmentView(page, EvaluateFragment.class);
        AdapterView<?> list = (AdapterView<?>) reviews.findViewById(R.id.listView);
        waitFor("all reviews", () -> size(list) == 3);
        // The tab counts work out as all 3 = 1 + 1 + 1, one review of each grade for product 1001.
        assertEquals("全部(3)好评(1)中评(1)差评(1)", text(reviews, R.id.tv_tab1) + text(reviews, R.id.tv_tab2)
                + text(reviews, R.id.tv_tab3) + text(reviews, R.id.tv_tab4));
        // Tab 4 filters the list to one review and tab 2 to another. size() reads the adapter, so
        // the wait sees the new rows before any layout pass.
        reviews.findViewById(R.id.tv_tab4).performClick();
        waitFor("negative reviews", () -> size(list) == 1);
        assertTrue(rows(list).contains("物流太慢了，等了一个星期。"));
        reviews.findViewById(R.id.tv_tab2).performClick();
        waitFor("positive reviews", () -> size(list) == 1 && rows(list).contains("味道不错"));

        // Row 0 is built straight from the adapter, and its inner grid holds that review's two
        // photos. Tapping photo 1 starts the pager at that index, which shows as 2/2.
        AdapterView<?> photos = (AdapterView<?>) list.getAdapter().getView(0, null, (ViewGroup) list).findViewById(R.id.gridView);
        assertEquals(2, size(photos));
        Intent intent = itemClick(page, photos, 1);
        assertEquals(PhotoPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((List<?>) intent.getSerializableExtra("photos")).size());
        PhotoPagerActivity pager = open(PhotoPagerActivity.class, intent);
        assertEquals("2/2", text(pager, R.id.tv_index));

        page.findViewById(R.id.layout_tab4).performClick();
        AdapterView<?> grid = (AdapterView<?>) fragmentView(page, RecommendFragment.class).findViewById(R.id.gridView);
        waitFor("recommendations", () -> size(grid) == 2);
        assertTrue(rows(grid).contains("禾泰 维生素C泡腾片 20片"));
    }

    @Test
    public void c7ReadsQuestionsAndAsksOne() {
        login("13800000001");
        ProductDetailActivity page = product("1001");
        // Member 1 is logged in, so the question submitted later carries memberId 1.
        waitFor("questions", () -> count(page, R.id.lv_interlocution) == 2);
        Intent intent = click(page, page.findViewById(R.id.tv_all_interlocution));
        InterlocutionActivity questions = open(InterlocutionActivity.class, intent);
        AdapterView<?> list = (AdapterView<?>) questions.findViewById(R.id.listView);
        waitFor("all questions", () -> size(list) == 2);
        // Row 0 has no answer and shows tv_no_repeat. Row 1 has an answer, hides it, and lists the
        // answer in its own nested listView.
        View unanswered = list.getAdapter().getView(0, null, (ViewGroup) list);
        assertEquals("保质期到什么时候？", text(unanswered, R.id.tv_content));
        assertEquals(View.VISIBLE, unanswered.findViewById(R.id.tv_no_repeat).getVisibility());
        View answered = list.getAdapter().getView(1, null, (ViewGroup) list);
        assertEquals("更新于2025-01-14", text(answered, R.id.tv_time));
        assertEquals(View.GONE, answered.findViewById(R.id.tv_no_repeat).getVisibility());
        assertTrue(rows(answered.findViewById(R.id.listView)).endsWith("孕期请遵医嘱服用，每日不超过2片。\n"));

        AskQuestionActivity ask = open(AskQuestionActivity.class, click(questions, questions.findViewById(R.id.tv_ask)));
        assertEquals("安达 维生素C咀嚼片 60片", text(ask, R.id.tv_name));
        // Submitting empty text only shows a toast and keeps the screen open. The second submit,
        // with text, finishes it.
        ask.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_content)).setText("一天吃几片？");
        ask.findViewById(R.id.tv_submit).performClick();
        waitFor("question sent", ask::isFinishing);
        assertEquals("提问成功，请等待回复", ShadowToast.getTextOfLatestToast());
        JsonObject asked = last(Backend.state().table("consultations"));
        assertEquals("一天吃几片？", Json.str(asked, "content"));
        assertEquals("1", Json.str(asked, "memberId"));

        // Reopening with the same Intent reloads from the backend. The new question comes first at
        // row 0, and the count grows from 2 to 3.
        InterlocutionActivity reloaded = open(InterlocutionActivity.class, intent);
        AdapterView<?> list2 = (AdapterView<?>) reloaded.findViewById(R.id.listView);
        waitFor("new question", () -> size(list2) == 3);
        assertEquals("一天吃几片？", text(list2.getAdapter().getView(0, null, (ViewGroup) list2), R.id.tv_content));
    }

    @Test
    public void c8BooksAHomeVisit() {
        login("13800000001");
        ProductDetailActivity page = product("1091");
        // Product 1091 is a visit booking: the appoint button shows and the bottom buy bar is
        // gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_appoint).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_bottom).getVisibility());
        Intent intent = click(page, page.findViewById(R.id.tv_appoint));
        assertEquals(AppointOnlineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1091", intent.getStringExtra("id"));

        AppointOnlineActivity appoint = open(AppointOnlineActivity.class, intent);
        AdapterView<?> days = (AdapterView<?>) appoint.findViewById(R.id.gridView);
        waitFor("this month", () -> size(days) > 0);
        appoint.findViewById(R.id.tv_next_month).performClick();
        // Day 1 is set before adding a month, so the date formatted below starts from the first of
        // next month. getActualMaximum then gives that month's length, for example 28 or 29 for
        // February.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        waitFor("days", () -> size(days) == next.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Each day cell yields its day number and then its slot label, one line each. Days 1 and 2
        // both start with five free slots.
        assertTrue(rows(days).startsWith("1\n余5\n2\n余5\n"));
        appoint.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());

        // Grid position 1 is day 2 of next month, since cell 0 is day 1. That is why next moves to
        // day 2 before the date check.
        days.performItemClick(null, 1, 0);
        ((EditText) appoint.findViewById(R.id.et_name)).setText("张伟");
        ((EditText) appoint.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) appoint.findViewById(R.id.et_address)).setText("朝阳区建国路88号");
        appoint.findViewById(R.id.tv_submit).performClick();
        waitFor("booked", appoint::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        next.set(Calendar.DAY_OF_MONTH, 2);
        JsonObject booked = last(Backend.state().table("appointments"));
        // Formatted as yyyy-MM-dd in the default time zone, the same way the seed in the full-day
        // test writes its dates.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()), Json.str(booked, "date"));
        assertEquals("1091", Json.str(booked, "itemId"));
        assertEquals("1", Json.str(booked, "memberId"));
    }

    @Test
    public void c9ReviewCentreListsBoughtItemsByState() {
        login("13800000002");
        // The arguments after the member id are pairs: 9101 with product 1001, and 9102 with 1002,
        // both in order 9001.
        completedOrder("2", "9101", "1001", "9102", "1002");
        // Item 9102 already has a review, so the centre counts one pending and one reviewed.
        review("2", "9102", "1002", 4, "泡腾片口感好");
        EvaluateCenterActivity centre = open(EvaluateCenterActivity.class, new Intent());
        View pending = fragmentView(centre, NotEvaluateFragment.class);
        AdapterView<?> list = (AdapterView<?>) pending.findViewById(R.id.listView);
        // The centre's counters are read through its public fields tv_not_evaluate and
        // tv_has_evaluate.
        waitFor("items to review", () -> size(list) == 1 && "待评价(1)".equals(centre.tv_not_evaluate.getText().toString()));
        assertEquals("已评价(1)", centre.tv_has_evaluate.getText().toString());
        assertTrue(rows(list).contains("安达 维生素C咀嚼片 60片"));

        centre.findViewById(R.id.layout_has_evaluate).performClick();
        AdapterView<?> done = (AdapterView<?>) fragmentView(centre, HasEvaluateFragment.class).findViewById(R.id.listView);
        waitFor("reviewed items", () -> size(done) == 1);
        assertTrue(rows(done).contains("禾泰 维生素C泡腾片 20片"));
    }

    @Test
    public void c10WritesAReviewWithAPhoto() throws Exception {
        login("13800000002");
        completedOrder("2", "9101", "1001");
        // The pending row's button opens the publish page for item 9101.
        PublishEvaluateActivity publish = open(PublishEvaluateActivity.class, reviewIntentFromCentre(NotEvaluateFragment.class));
        // With no score set, submit is refused before anything is sent.
        publish.findViewById(R.id.tv_submit).performClick();
        assertEquals("请对商品进行评分！", ShadowToast.getTextOfLatestToast());

        AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.gridView);
        // Grid cell 0 starts the photo picker for a result with PhotoPicker.REQUEST_CODE.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.REQUEST_CODE, picker.requestCode);
        String path = photo("a.png");
        // The picker reads image paths from the DATA column of the media store. The provider
        // registered under authority "media" answers queries with this one-row cursor, so the
        // picker lists just the file written by photo().
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        media.addRow(new Object[]{path});
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreHolding(media));
        PhotoPickerActivity pickerScreen = build(PhotoPickerActivity.class, picker.intent).get();
        View root = pickerScreen.getWindow().getDecorView();
        AdapterView<?> photos = findGrid(root);
        // Selecting the only photo makes the done button's text start with the prefix clickText
        // then looks for. The result Intent lists that single path.
        photos.performItemClick(null, 0, 0);
        assertTrue(texts(root).contains("完成(1/"));
        clickText(root, "完成(1/");
        assertEquals(Arrays.asList(path), shadowOf(pickerScreen).getResultIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS));
        // Feeding the picker's result back through the original Intent with RESULT_OK mirrors what
        // the system would deliver. After one photo the grid holds two cells.
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pickerScreen).getResultIntent());
        assertEquals(2, size(grid));
        ((StarBar) publish.findViewById(R.id.star_score)).setStarMark(5);
        ((EditText) publish.findViewById(R.id.et_content)).setText("效果不错，会回购");
        publish.findViewById(R.id.tv_submit).performClick();
        waitFor("review saved", publish::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        JsonObject saved = last(Backend.state().table("reviews"));
        assertEquals("9101", Json.str(saved, "orderItemId"));
        assertEquals(5, Json.lng(saved, "score"));
        JsonArray images = Json.array(saved, "images");
        assertEquals(1, images.size());
        // The stored image is a URL. Stripping the host prefix leaves the path under which
        // Backend.state().upload finds the uploaded file, so the check proves the file itself
        // reached the backend.
        assertNotNull(Backend.state().upload(images.get(0).getAsString().substring("http://www.shop.example".length())));
        // Order 9001 had only item 9101, so reviewing that item marks the whole order reviewed.
        assertTrue(Json.bool(Backend.state().find("orders", "9001"), "reviewed"));
    }

    @Test
    public void c11ShowsMyReview() {
        login("13800000002");
        completedOrder("2", "9101", "1001");
        JsonObject mine = review("2", "9101", "1001", 2, "有点酸");
        // Adds one image to the stored review so the detail page has a photo to open.
        Json.array(mine, "images").add("http://www.shop.example/resources/app/img/p/1001_1.png");
        EvaluateDetailActivity detail = open(EvaluateDetailActivity.class, reviewIntentFromCentre(HasEvaluateFragment.class));
        waitFor("my review", () -> "有点酸".equals(text(detail, R.id.tv_content)));
        assertEquals("安达 维生素C咀嚼片 60片", text(detail, R.id.tv_name));
        // The score of 2 passed to review() shows as two stars, compared with zero tolerance.
        assertEquals(2f, ((StarBar) detail.findViewById(R.id.star_score)).getStarMark(), 0f);
        AdapterView<?> photos = (AdapterView<?>) detail.findViewById(R.id.gridView);
        assertEquals(1, size(photos));
        Intent intent = itemClick(detail, photos, 0);
        assertEquals("http://www.shop.example/resources/app/img/p/1001_1.png",
                ((ProductImage) ((List<?>) intent.getSerializableExtra("photos")).get(0)).getSource());
    }

    // ---- rules these jobs rest on ------------------------------------------------------------

    @Test
    public void favouritesAndBuyNowAskAGuestToLogIn() {
        // Takes the favourites count first; the guest's clicks must leave it unchanged.
        int favorites = Backend.state().table("favorites").size();
        ProductDetailActivity page = product("1001");
        // A guest tapping favourite or buy now is sent to LoginActivity instead, and no cart row
        // is created.
        assertEquals(LoginActivity.class.getName(), click(page, page.findViewById(R.id.layout_collect)).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(page, page.findViewById(R.id.tv_buy)).getComponent().getClassName());
        assertEquals(favorites, Backend.state().table("favorites").size());
        assertTrue(Backend.state().table("cartItems").isEmpty());
    }

    @Test
    public void unknownProductShowsTheServerMessageAndAMemberWithoutReceiversSeesThePage() {
        // Product 999999 is unknown. The page shows the server's message as a toast and closes its
        // loading dialog.
        ProductDetailActivity missing = open(ProductDetailActivity.class, new Intent().putExtra("productId", "999999"));
        waitFor("message", () -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()) && !loading());

        // Member 3 has no saved receivers, so the area label prompts the user to choose an
        // address.
        login("13800000003");
        ProductDetailActivity page = product("1001");
        waitFor("loading over", () -> !loading());
        assertEquals("请选择收货地址", text(page, R.id.tv_area));
    }

    @Test
    public void secondPageReloadedFromTheCartShowsOneDotPerImage() {
        ProductDetailActivity2 page = open(ProductDetailActivity2.class, new Intent().putExtra("productId", "1001"));
        waitFor("product", () -> "安达 维生素C咀嚼片 60片".equals(text(page, R.id.tv_name)));
        Intent cart = click(page, page.findViewById(R.id.layout_cart));
        // Returning from the cart with productId 1003 reloads the page with that product. The
        // banner dots are rebuilt, one per image, so there are three rather than the old dots plus
        // new ones.
        shadowOf(page).receiveResult(cart, Activity.RESULT_OK, new Intent().putExtra("productId", "1003"));
        waitFor("other product", () -> "HL001003".equals(text(page, R.id.tv_sn)));
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layout_banner_nav)).getChildCount());
    }

    @Test
    public void aFullDayCannotBeBookedAndAReviewIsWrittenOnce() {
        login("13800000001");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // Five appointments on next month's day 1 use up its five slots, as c8 shows, so that cell
        // reads as full.
        for (int i = 0; i < 5; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("itemId", "1091");
            a.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()));
            Backend.state().table("appointments").add(a);
        }
        AppointOnlineActivity appoint = open(AppointOnlineActivity.class, new Intent().putExtra("id", "1091"));
        AdapterView<?> days = (AdapterView<?>) appoint.findViewById(R.id.gridView);
        waitFor("this month", () -> size(days) > 0);
        appoint.findViewById(R.id.tv_next_month).performClick();
        // More than 27 cells means next month has loaded, since the shortest month has 28 days.
        waitFor("days", () -> size(days) > 27);
        assertTrue(rows(days).startsWith("1\n约满\n2\n余5\n"));
        // Tapping the full day at position 0 does not select it, so submit still asks for a date.
        days.performItemClick(null, 0, 0);
        appoint.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());

        login("13800000002");
        completedOrder("2", "9101", "1001");
        // The same Intent opens the publish page twice. The second submit is refused with a toast,
        // the page stays open, and only one review row exists for 9101.
        Intent intent = reviewIntentFromCentre(NotEvaluateFragment.class);
        PublishEvaluateActivity first = open(PublishEvaluateActivity.class, intent);
        ((StarBar) first.findViewById(R.id.star_score)).setStarMark(3);
        ((EditText) first.findViewById(R.id.et_content)).setText("还行");
        first.findViewById(R.id.tv_submit).performClick();
        waitFor("first review", first::isFinishing);
        PublishEvaluateActivity second = open(PublishEvaluateActivity.class, intent);
        ((StarBar) second.findViewById(R.id.star_score)).setStarMark(3);
        ((EditText) second.findViewById(R.id.et_content)).setText("还行");
        second.findViewById(R.id.tv_submit).performClick();
        waitFor("refused", () -> "该商品已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        assertEquals(1, Backend.state().where("reviews", "orderItemId", "9101").size());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static void login(String mobile) {
        // Finds the seeded member by mobile and makes it the logged-in member. In these tests
        // 13800000001, 13800000002 and 13800000003 act as members 1, 2 and 3.
        Backend.state().login(Backend.state().member(mobile));
    }

    /** The product page as its callers open it, once the product shows. */
    private static ProductDetailActivity product(String id) {
        ProductDetailActivity page = open(ProductDetailActivity.class, new Intent().putExtra("productId", id));
        // The SN is HL00 followed by the id, so 1001 gives HL001001. Waiting for it means the
        // product request has finished filling the page.
        String sn = "HL00" + id;
        waitFor("product " + id, () -> sn.equals(text(page, R.id.tv_sn)));
        return page;
    }

    /** The row's button of the review centre tab (not reviewed / reviewed), and the Intent it starts. */
    private static Intent reviewIntentFromCentre(Class<? extends Fragment> tab) {
        // Opens a new centre on each call. The pending tab shows by default, while the reviewed
        // tab needs a click.
        EvaluateCenterActivity centre = open(EvaluateCenterActivity.class, new Intent());
        if (tab == HasEvaluateFragment.class) {
            centre.findViewById(R.id.layout_has_evaluate).performClick();
        }
        AdapterView<?> list = (AdapterView<?>) fragmentView(centre, tab).findViewById(R.id.listView);
        // Exactly one row must show, so callers seed a single order item for the chosen tab.
        waitFor("row", () -> size(list) == 1);
        View row = list.getAdapter().getView(0, null, (ViewGroup) list);
        return click(centre, row.findViewById(R.id.layout_evaluate));
    }

    /** A completed order of the member with items (orderItemId, productId, ...), id 9001. */
    private static void completedOrder(String memberId, String... items) {
        // The items alternate order item id and product id, so their count must be even; an odd
        // count makes items[i + 1] throw ArrayIndexOutOfBoundsException. For example,
        // ("9101","1001") yields one item.
        JsonArray orderItems = new JsonArray();
        for (int i = 0; i < items.length; i += 2) {
            JsonObject product = Backend.state().product(items[i + 1]);
            JsonObject item = new JsonObject();
            item.addProperty("id", items[i]);
            item.addProperty("productId", items[i + 1]);
            // Name, thumbnail and price are copied from the product record, so the centre shows
            // the real product name.
            item.add("name", product.get("name"));
            item.add("thumbnail", product.get("image"));
            item.add("price", product.get("price"));
            item.addProperty("quantity", 1);
            orderItems.add(item);
        }
        JsonObject order = new JsonObject();
        // Always uses id 9001. The review test reads this id back to check the reviewed flag.
        order.addProperty("id", "9001");
        order.addProperty("sn", "2025011500001");
        order.addProperty("memberId", memberId);
        order.addProperty("status", "completed");
        order.addProperty("reviewed", false);
        order.addProperty("createDate", 1736899200000L);
        order.add("orderItems", orderItems);
        Backend.state().table("orders").add(order);
    }

    private static JsonObject review(String memberId, String orderItemId, String productId, int score, String content) {
        JsonObject r = new JsonObject();
        // Takes its id from Backend.state().nextId(), the same counter cartItem uses.
        r.addProperty("id", Backend.state().nextId());
        r.addProperty("productId", productId);
        r.addProperty("memberId", memberId);
        r.addProperty("orderItemId", orderItemId);
        r.addProperty("score", score);
        r.addProperty("content", content);
        r.add("images", new JsonArray());
        // Images start empty. The returned object lets callers add photos afterwards, as c11 does.
        r.addProperty("createdDate", System.currentTimeMillis());
        Backend.state().table("reviews").add(r);
        return r;
    }

    private static JsonObject cartItem(String owner, String productId, int quantity) {
        // Returned without being stored; the caller adds it to cartItems. skuId equals productId,
        // and checked starts true so c3 can see buy now uncheck it.
        JsonObject item = new JsonObject();
        item.addProperty("id", Backend.state().nextId());
        item.addProperty("owner", owner);
        item.addProperty("productId", productId);
        item.addProperty("skuId", productId);
        item.addProperty("quantity", quantity);
        item.addProperty("checked", true);
        return item;
    }

    /** The device's media store holding the given images. */
    public static class MediaStoreHolding extends ContentProvider {
        /**
         * Returned for every query, whatever the uri, projection, selection or order.
         */
        private final Cursor images;

        MediaStoreHolding(Cursor images) {
            this.images = images;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return images;
        }

        @Override
        public String getType(Uri uri) {
            // getType gives null and the write methods change nothing; the picker only reads from
            // this provider.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static AdapterView<?> findGrid(View view) {
        // Searches depth first and the root itself counts. The first AdapterView found is
        // returned, or null if there is none.
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean clickText(View view, String prefix) {
        // performClick returns false when no listener ran. In that case the search carries on to
        // later siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A picture on the device, as the photo picker hands back its path. */
    private static String photo(String name) throws Exception {
        // Written to the Robolectric app's cache directory as a 40x30 ARGB PNG; PNG compression
        // ignores the quality of 100.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Picks the place of that name on the given level of the address selector. */
    private static void pick(ViewGroup selector, int level, String name) {
        // Relies on child positions: selector child 0 wraps the tab strip and child 2 wraps the
        // list.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) selector.getChildAt(0)).getChildAt(0);
        ListView list = (ListView) ((ViewGroup) selector.getChildAt(2)).getChildAt(0);
        // There is one tab per level reached, so level 2 waits for three tabs as well as for the
        // name's row in the list.
        waitFor("level " + level, () -> tabs.getChildCount() == level + 1 && rows(list).contains(name + "\n"));
        for (int i = 0; i < size(list); i++) {
            // The row text must equal the name plus a newline. If nothing matches, nothing is
            // clicked and the next level's wait never passes.
            if (texts(list.getAdapter().getView(i, null, list)).equals(name + "\n")) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
    }

    /** Whether a loading dialog is on screen. */
    private static boolean loading() {
        // Only a ToastDialog counts as the loading dialog. The shown-dialog list may still hold
        // dismissed dialogs, so isShowing is checked too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ToastDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        // Waits both for the fragment to be attached and for its view to exist, since a tab click
        // adds the fragment before its view is created.
        waitFor(type.getSimpleName(), () -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type).getView();
    }

    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of that type. Null entries in the list fail isInstance and
        // are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** How many rows the adapter holds now (AdapterView.getCount lags until the next layout). */
    private static int size(View adapterView) {
        return ((AdapterView<?>) adapterView).getAdapter().getCount();
    }

    private static int drawable(ImageView view) {
        // The shadow records the resource id the drawable was made from, so icon state can be
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static JsonObject last(List<JsonObject> table) {
        // The newest row is the last one. An empty table throws IndexOutOfBoundsException.
        return table.get(table.size() - 1);
    }

    /** The texts of every row the adapter makes, row after row. */
    /** Clicks the view and returns the last activity started since, or null. */
    private static Intent click(Activity activity, View view) {
        // Draining first means the wait below needs an activity started by this click, not one
        // queued earlier.
        drain(activity);
        view.performClick();
        waitFor("a screen started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return drain(activity);
    }
}
