/*
 * Exercises the order screens under Robolectric as logged-in members: the order tabs, order
 * detail, shipments, returns, orders a family member asked them to pay, examination bookings and
 * favourites. Each test opens a screen from an Intent these helpers build and waits for its list
 * or fields to load. It then acts through buttons and dialogs and checks both the screen and the
 * Backend state rows the action changed. The list helpers first wait for the pager or fragment
 * view to exist, because tabs and fragments come up after the activity opens. The rules tests at
 * the end check which buttons each order state shows and which requests are refused.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welteria.healthLife.model.OrderItem;
import com.welteria.healthLife.ui.activity.AppointDetailActivity;
import com.welteria.healthLife.ui.activity.EditRefundReplaceActivity;
import com.welteria.healthLife.ui.activity.LogisticListActivity;
import com.welteria.healthLife.ui.activity.MyAppointActivity;
import com.welteria.healthLife.ui.activity.MyFavoriteActivity;
import com.welteria.healthLife.ui.activity.MyOrderActivity;
import com.welteria.healthLife.ui.activity.OrderDetailActivity;
import com.welteria.healthLife.ui.activity.OrderDetailActivity2;
import com.welteria.healthLife.ui.activity.OrderPayActivity;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
import com.welteria.healthLife.ui.activity.RefundReplaceActivity;
import com.welteria.healthLife.ui.activity.SubstituteOrderActivity;
import com.welteria.healthLife.ui.fragment.AppointItemFragment;
import com.welteria.healthLife.ui.fragment.AppointRecordFragment;
import com.welteria.healthLife.ui.fragment.SubstituteAllOrderFragment;
import com.welteria.healthLife.ui.fragment.SubstitutePendingPaymentFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.Json;

/** E1 to E8: my orders by state, acting on an order, its detail, its shipments, returns, orders a
 * family member asked me to pay, appointments and favourites; then the rules they rest on. */
public class OrderJobsTest extends AppTest {

    @Test
    public void e1OrdersByState() {
        logIn("13800000001");
        // Extra position 1 opens the pending-payment tab.
        MyOrderActivity activity = open(MyOrderActivity.class, orderIntent(1));
        ListView list = orderList(activity, 1);
        waitFor("pending payment", () -> list.getAdapter().getCount() == 2);
        // sns joins the two serial numbers with no separator: 202503020001 comes before
        // 202503010001.
        assertEquals("202503020001202503010001", sns(list));
        // the pager loaded the all tab beside this one; coming back to it loads it again
        ListView preloaded = orderList(activity, 0);
        waitFor("all tab preloaded", () -> preloaded.getAdapter().getCount() == 8);

        ((ViewPager) activity.findViewById(R.id.vp_order)).setCurrentItem(4);
        // Tab 4 holds completed orders.
        ListView complete = orderList(activity, 4);
        waitFor("complete tab", () -> complete.getAdapter().getCount() == 2);
        assertEquals("202503070001202503060001", sns(complete));

        ((ViewPager) activity.findViewById(R.id.vp_order)).setCurrentItem(0);
        ListView all = orderList(activity, 0);
        waitFor("all tab", () -> all.getAdapter().getCount() == 8);
        // The first row of the all tab is a cancelled order.
        assertTrue(texts(row(all, 0)).contains("已取消"));
    }

    @Test
    public void e2CancelAnOrderAfterChangingMyMindOnce() {
        logIn("13800000001");
        MyOrderActivity activity = open(MyOrderActivity.class, orderIntent(1));
        ListView list = orderList(activity, 1);
        waitFor("pending payment", () -> list.getAdapter().getCount() == 2);
        // Row 1 is the older pending order, 202503010001.
        View row = row(list, 1);
        assertEquals("202503010001", text(row, R.id.tv_sn));

        row.findViewById(R.id.tv_cancle_order).performClick();
        // tv_cancle in the dialog backs out, so the backend status stays pendingPayment.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertEquals("pendingPayment", status("202503010001"));

        row.findViewById(R.id.tv_cancle_order).performClick();
        // The confirm button cancels the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // row(list, 1) is called inside the wait, so each check reads the current row.
        waitFor("cancelled", () -> "已取消".equals(text(row(list, 1), R.id.tv_order_status)));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled order loses its pay button.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_pay).getVisibility());
        assertEquals("cancelled", status("202503010001"));
    }

    @Test
    public void e3OrderDetailConfirmsReceipt() {
        logIn("13800000001");
        // snIntent puts the serial number in the sn extra; this order is shipped and has two
        // items.
        OrderDetailActivity detail = open(OrderDetailActivity.class, snIntent(OrderDetailActivity.class, "202503050001"));
        waitFor("detail", () -> text(detail, R.id.tv_sn).equals("202503050001"));
        assertEquals("已发货", text(detail, R.id.tv_order_status));
        // The address joins province, city, district, street, community and detail with no spaces.
        assertEquals("北京市北京市朝阳区建外街道建外东社区建国路88号SOHO现代城1号楼1201", text(detail, R.id.tv_addr));
        assertEquals("￥868.8", text(detail, R.id.tv_amount_payable));
        assertEquals(2, ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount());

        detail.findViewById(R.id.tv_confirm_receive).performClick();
        // Confirms through the dialog; the backend status becomes received too.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor("received", () -> text(detail, R.id.tv_order_status).equals("已收货"));
        // The confirm button disappears once the order is received.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_confirm_receive).getVisibility());
        assertEquals("received", status("202503050001"));
    }

    @Test
    public void e4ShipmentsAndTheirTraces() {
        logIn("13800000001");
        LogisticListActivity activity = open(LogisticListActivity.class, snIntent(LogisticListActivity.class, "202503050001"));
        ListView ships = (ListView) activity.findViewById(R.id.lv_ship);
        ListView trace = (ListView) activity.findViewById(R.id.lv_logistic);
        // Waits for both shipments and for the trace list to have an adapter.
        waitFor("shipments", () -> ships.getAdapter().getCount() == 2 && trace.getAdapter() != null);
        assertTrue(texts(row(ships, 0)).contains("顺丰速运"));
        assertTrue(texts(row(ships, 0)).contains("SF1402837465"));
        // The trace starts on the first shipment, with three events.
        assertEquals(3, trace.getAdapter().getCount());
        assertTrue(texts(row(trace, 0)).contains("北京朝阳建外营业点派件中"));

        // Selecting shipment 1 swaps the trace to its two events.
        click(ships, 1);
        assertEquals(2, trace.getAdapter().getCount());
        assertTrue(texts(row(trace, 0)).contains("快件已发往 北京转运中心"));
        assertTrue(texts(row(trace, 0)).contains("2025-03-06 22:40:11"));
    }

    @Test
    public void e5ApplyForAReturnThenEditIt() {
        logIn("13800000001");
        OrderDetailActivity detail = open(OrderDetailActivity.class, snIntent(OrderDetailActivity.class, "202503060001"));
        ListView items = (ListView) detail.findViewById(R.id.listView);
        waitFor("received order", () -> items.getAdapter() != null);
        // The item has no return request yet, so the button starts RefundReplaceActivity.
        row(items, 0).findViewById(R.id.tv_refund_replace).performClick();
        Intent apply = started(detail);
        assertEquals(RefundReplaceActivity.class.getName(), apply.getComponent().getClassName());

        RefundReplaceActivity refund = open(RefundReplaceActivity.class, apply);
        // The quantity starts at the item's 3.
        assertEquals("3", text(refund, R.id.et_quantity));
        refund.findViewById(R.id.tv_submit).performClick();
        // Submitting without a service type is refused first.
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        refund.findViewById(R.id.layout_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refund).performClick();
        // A quantity above the item's 3 is refused as wrong.
        type(refund, R.id.et_quantity, "99999999999");
        refund.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast());
        type(refund, R.id.et_quantity, "2");
        type(refund, R.id.et_memo, "包装破损");
        type(refund, R.id.et_logistic_company, "顺丰速运");
        type(refund, R.id.et_logistic_no, "SF0001");
        // pickArea chooses the five levels of the return address.
        pickArea(refund, R.id.layout_addr, "广东省", "广州市", "天河区", "石牌街道", "石牌东社区");
        type(refund, R.id.et_detail_addr, "天河路100号");
        refund.findViewById(R.id.tv_submit).performClick();
        waitFor("applied", refund::isFinishing);
        // The request is the first row of returnProducts; a refund is stored as type returns.
        JsonObject request = Backend.state().table("returnProducts").get(0);
        assertEquals("returns", Json.str(request, "type"));
        assertEquals(2, Json.lng(request, "quantity"));
        assertEquals("SF0001", Json.str(request, "customerTrackingNo"));

        OrderDetailActivity again = open(OrderDetailActivity.class, snIntent(OrderDetailActivity.class, "202503060001"));
        ListView rows = (ListView) again.findViewById(R.id.listView);
        waitFor("received order", () -> rows.getAdapter() != null);
        // Now that a request exists, the same button starts EditRefundReplaceActivity.
        row(rows, 0).findViewById(R.id.tv_refund_replace).performClick();
        Intent edit = started(again);
        assertEquals(EditRefundReplaceActivity.class.getName(), edit.getComponent().getClassName());

        EditRefundReplaceActivity editor = open(EditRefundReplaceActivity.class, edit);
        waitFor("request shown", () -> text(editor, R.id.et_quantity).equals("2"));
        assertEquals("退款", text(editor, R.id.tv_type));
        assertEquals("包装破损", text(editor, R.id.et_memo));
        // The editor shows the stored area with its five levels separated by spaces.
        assertEquals("广东省 广州市 天河区 石牌街道 石牌东社区", text(editor, R.id.tv_addr));
        assertEquals("天河路100号", text(editor, R.id.et_detail_addr));
        pickArea(editor, R.id.layout_addr, "北京市", "北京市", "朝阳区", "建外街道", "建外西社区");
        editor.findViewById(R.id.layout_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_replace).performClick();
        type(editor, R.id.et_quantity, "1");
        editor.findViewById(R.id.tv_complete).performClick();
        waitFor("edited", editor::isFinishing);
        // These asserts read the JsonObject fetched before the edit, so the edit must change that
        // row in place: type replacement, quantity 1, memo kept.
        assertEquals("replacement", Json.str(request, "type"));
        assertEquals(1, Json.lng(request, "quantity"));
        assertEquals("包装破损", Json.str(request, "memo"));
        // The stored address is the new area plus the detail, all joined by single spaces.
        assertEquals("北京市 北京市 朝阳区 建外街道 建外西社区 天河路100号", Json.str(request, "address"));
    }

    @Test
    public void e6OrdersAFamilyMemberAskedMeToPay() {
        // 13800000002 is the member another member asked to pay.
        logIn("13800000002");
        SubstituteOrderActivity activity = open(SubstituteOrderActivity.class, new Intent());
        ListView all = fragmentList(activity, SubstituteAllOrderFragment.class);
        waitFor("all", () -> all.getAdapter().getCount() == 2);
        View paid = row(all, 0);
        assertEquals("202503100001", text(paid, R.id.tv_sn));
        assertEquals("已完成", text(paid, R.id.tv_order_status));
        // A completed order hides the pay-for-them button, while the pending one shows it.
        assertEquals(View.GONE, paid.findViewById(R.id.tv_substitute).getVisibility());
        View pending = row(all, 1);
        assertEquals("由王强发起代付申请", text(pending, R.id.tv_request));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_substitute).getVisibility());

        activity.findViewById(R.id.layout_pending_payment).performClick();
        ListView unpaid = fragmentList(activity, SubstitutePendingPaymentFragment.class);
        waitFor("pending payment", () -> unpaid.getAdapter().getCount() == 1);
        // Tapping a pending row starts OrderDetailActivity2.
        row(unpaid, 0).performClick();
        Intent view = started(activity);
        assertEquals(OrderDetailActivity2.class.getName(), view.getComponent().getClassName());

        OrderDetailActivity2 detail = open(OrderDetailActivity2.class, view);
        waitFor("detail", () -> text(detail, R.id.tv_sn).equals("202503090001"));
        assertEquals("王强", text(detail, R.id.tv_consignee));
        assertEquals("￥299.9", text(detail, R.id.tv_amount_payable));
        detail.findViewById(R.id.tv_pay).performClick();
        Intent pay = started(detail);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // Paying from here marks the payment as one for another member's order.
        assertTrue(pay.getBooleanExtra("isSubstituteOrder", false));
    }

    @Test
    public void e7BookAnExaminationAfterATypo() {
        logIn("13800000001");
        // Built through a controller so the test can stop and later restart the activity.
        ActivityController<MyAppointActivity> appoint = build(MyAppointActivity.class, new Intent());
        ListView items = fragmentList(appoint.get(), AppointItemFragment.class, R.id.listView);
        waitFor("examinations", () -> items.getAdapter().getCount() == 2);
        assertEquals("剩余次数：2", text(row(items, 0), R.id.tv_times));
        // Showing the record tab and going back creates both fragments' views before the booking.
        appoint.get().findViewById(R.id.layout_appoint_record).performClick();
        ListView records = fragmentList(appoint.get(), AppointRecordFragment.class, R.id.listView);
        waitFor("one record", () -> records.getAdapter().getCount() == 1);
        appoint.get().findViewById(R.id.layout_appoint_item).performClick();
        row(items, 0).findViewById(R.id.tv_appoint).performClick();
        Intent intent = started(appoint.get());
        assertEquals(AppointDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Stopped while the booking screen runs, as when another activity covers it.
        appoint.pause().stop();

        AppointDetailActivity detail = open(AppointDetailActivity.class, intent);
        AdapterView<?> days = (AdapterView<?>) detail.findViewById(R.id.gv_date);
        // Every month has at least 28 days, so a count of 28 or more shows that the day grid has
        // loaded.
        waitFor("item, times and days", () -> text(detail, R.id.tv_times).equals("剩余次数：2")
                && text(detail, R.id.tv_introduction).startsWith("血常规") && days.getAdapter().getCount() >= 28);
        assertEquals("基础健康体检套餐", text(detail, R.id.tv_title));
        // Moves to the next month; the wait checks that its days loaded.
        detail.findViewById(R.id.tv_next).performClick();
        waitFor("next month", () -> days.getAdapter().getCount() >= 28);
        type(detail, R.id.et_name, "张伟");
        // Only 17 digits, so this id number is refused even with a day picked.
        type(detail, R.id.et_cardNum, "11010519900307123");
        // Day 0 of the next month, whose stored date ends in -01 below.
        click(days, 0);
        detail.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        // Eighteen digits are accepted, and the booking finishes the screen.
        type(detail, R.id.et_cardNum, "110105199003071239");
        detail.findViewById(R.id.tv_submit).performClick();
        waitFor("booked", detail::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // Restart and resume reload the record tab, now with two bookings.
        appoint.restart().resume();
        waitFor("record tab", () -> records.getAdapter().getCount() == 2);
        // Waits one more second so any late load has answered; the count must then still be 2,
        // with no row added twice.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("every load answered", () -> System.currentTimeMillis() > settled);
        assertEquals(2, records.getAdapter().getCount());
        // The static isSubmit flag must be cleared again after the reload.
        assertFalse(MyAppointActivity.isSubmit);
        assertEquals("基础健康体检套餐", text(row(records, 0), R.id.tv_examinationName));
        // The booking used one of the examination's two remaining times.
        assertEquals(1, Json.lng(Backend.state().find("examinationTimes", "1"), "times"));
        assertTrue(Json.str(Backend.state().table("appointments").get(1), "date").endsWith("-01"));
    }

    @Test
    public void e8RemoveAFavourite() {
        logIn("13800000001");
        MyFavoriteActivity activity = open(MyFavoriteActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor("favourites", () -> list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("嘉康 儿童益生菌滴剂 8ml", text(first, R.id.tv_name));
        // The first favourite shows tv_price and the second its layout_price block.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_price).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layout_price).getVisibility());

        first.findViewById(R.id.tv_cancle_favorite).performClick();
        waitFor("removed", () -> list.getAdapter().getCount() == 1);
        assertEquals("安达 维生素C咀嚼片 60片", text(row(list, 0), R.id.tv_name));
        // Only one favourite of member 1 remains in the backend.
        assertEquals(1, Backend.state().where("favorites", "memberId", "1").size());
        click(list, 0);
        Intent product = started(activity);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product id travels as a string extra.
        assertEquals("1001", product.getStringExtra("productId"));
    }

    // ---- rules ------------------------------------------------------------------------------

    @Test
    public void rowButtonsFollowStatusExpiryAndType() {
        logIn("13800000001");
        // Tab 0 lists all orders.
        MyOrderActivity activity = open(MyOrderActivity.class, orderIntent(0));
        ListView all = orderList(activity, 0);
        waitFor("all", () -> all.getAdapter().getCount() == 8);
        // 202503020001 awaits payment but has expired: its status reads 已过期 and it shows no
        // buttons.
        View expired = rowOf(all, "202503020001");
        assertEquals("已过期", text(expired, R.id.tv_order_status));
        assertEquals("", visibleButtons(expired));
        assertEquals("cancel pay", visibleButtons(rowOf(all, "202503010001")));
        // A shipped order shows logistics and receipt, while received 202503060001 shows none.
        assertEquals("logistic receive", visibleButtons(rowOf(all, "202503050001")));
        assertEquals("", visibleButtons(rowOf(all, "202503060001")));
        View experience = rowOf(all, "202503040001");
        assertEquals("待使用", text(experience, R.id.tv_order_status));
        // An experience order waiting for use shows only the consumption code.
        assertEquals("code", visibleButtons(experience));

        experience.findViewById(R.id.tv_consumption_code).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        // The code shows in groups of four digits, beside the product name and a QR bitmap.
        assertEquals("8364 2519 0713", ((TextView) code.findViewById(R.id.tv_consumption_code)).getText().toString());
        assertEquals("中医推拿按摩 60分钟", ((TextView) code.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void confirmedReceiptLeavesTheListAndOpensReturns() {
        logIn("13800000001");
        // Tab 3 holds shipped orders.
        MyOrderActivity activity = open(MyOrderActivity.class, orderIntent(3));
        ListView shipped = orderList(activity, 3);
        waitFor("shipped", () -> shipped.getAdapter().getCount() == 1);
        row(shipped, 0).findViewById(R.id.tv_confirm_receive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The confirmed order leaves the shipped tab.
        waitFor("row removed", () -> shipped.getAdapter().getCount() == 0);
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());

        MyOrderActivity again = open(MyOrderActivity.class, orderIntent(4));
        ListView complete = orderList(again, 4);
        // The completed tab grows from the two of e1 to three.
        waitFor("complete tab", () -> complete.getAdapter().getCount() == 3);
        OrderDetailActivity detail = open(OrderDetailActivity.class, snIntent(OrderDetailActivity.class, "202503050001"));
        ListView items = (ListView) detail.findViewById(R.id.listView);
        waitFor("detail", () -> items.getAdapter() != null);
        // Once received, the item offers returns and the order keeps its logistics button.
        assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.layout_refund_replace).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_logistic).getVisibility());
    }

    @Test
    public void detailOfCancelledUnknownAndOthersOrders() {
        logIn("13800000001");
        // 202503090001 is another member's order, so its detail stays blank.
        OrderDetailActivity others = open(OrderDetailActivity.class, snIntent(OrderDetailActivity.class, "202503090001"));
        // An order with no shipments shows the empty view.
        LogisticListActivity none = open(LogisticListActivity.class, snIntent(LogisticListActivity.class, "202503030001"));
        OrderDetailActivity cancelled = open(OrderDetailActivity.class, snIntent(OrderDetailActivity.class, "202503080001"));
        waitFor("cancelled", () -> text(cancelled, R.id.tv_order_status).equals("已取消"));
        // A cancelled order hides its whole button row.
        assertEquals(View.GONE, cancelled.findViewById(R.id.layout_btns).getVisibility());
        waitFor("no shipments", () -> none.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        assertEquals("", text(others, R.id.tv_sn));
    }

    @Test
    public void returnsOnlyForReceivedItemsInRange() {
        logIn("13800000001");
        // Item 105 belongs to a shipped order, so any return is refused and the screen stays open.
        RefundReplaceActivity shipped = open(RefundReplaceActivity.class, itemIntent("{id:'105',name:'晨光 乳清蛋白粉 450g',quantity:1}"));
        shipped.findViewById(R.id.layout_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_replace).performClick();
        shipped.findViewById(R.id.tv_submit).performClick();
        waitFor("refused", () -> "该订单不能申请退换货".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shipped.isFinishing());

        RefundReplaceActivity received = open(RefundReplaceActivity.class, itemIntent("{id:'107',name:'禾泰 维生素C泡腾片 20片',quantity:3}"));
        received.findViewById(R.id.layout_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_replace).performClick();
        // Four of an item of three is refused on the screen, and no request is stored.
        type(received, R.id.et_quantity, "4");
        received.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.state().table("returnProducts").isEmpty());
    }

    @Test
    public void examinationsWithoutTimesAndOthersSeeNoFamilyOrders() {
        logIn("13800000001");
        MyAppointActivity activity = open(MyAppointActivity.class, new Intent());
        ListView items = fragmentList(activity, AppointItemFragment.class, R.id.listView);
        waitFor("examinations", () -> items.getAdapter().getCount() == 2);
        // Row 1 has no times left, so its appoint button starts nothing.
        View used = row(items, 1);
        assertEquals("剩余次数：0", text(used, R.id.tv_times));
        used.findViewById(R.id.tv_appoint).performClick();
        assertNull(started(activity));

        SubstituteOrderActivity family = open(SubstituteOrderActivity.class, new Intent());
        // Called only to wait until the fragment's view exists.
        fragmentList(family, SubstituteAllOrderFragment.class);
        View empty = family.findViewById(R.id.layout_empty_data);
        // Member 1 has no orders a family member asked them to pay.
        waitFor("no family orders", () -> empty.getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String status(String sn) {
        // Status of the first orders row with that sn, read straight from Backend state.
        return Json.str(Backend.state().where("orders", "sn", sn).get(0), "status");
    }

    private static Intent orderIntent(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class);
        // position selects the tab MyOrderActivity opens on.
        intent.putExtra("position", position);
        return intent;
    }

    private static Intent snIntent(Class<? extends Activity> type, String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("sn", sn);
        return intent;
    }

    private static Intent itemIntent(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundReplaceActivity.class);
        // Gson reads this JSON with single-quoted strings and unquoted names; the OrderItem goes
        // in as the orderItem extra.
        intent.putExtra("orderItem", new Gson().fromJson(json, OrderItem.class));
        return intent;
    }

    /** The order list of a MyOrderActivity tab. */
    private static ListView orderList(MyOrderActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_order);
        // A one-element array, so the lambda can keep the fragment it found.
        Fragment[] tab = new Fragment[1];
        // Waits until the adapter's fragment for that position has a view; the list is lv_order
        // inside it.
        waitFor("tab " + position, () -> (tab[0] = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position)).getView() != null);
        return (ListView) tab[0].getView().findViewById(R.id.lv_order);
    }

    private static ListView fragmentList(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragmentList(activity, type, R.id.lv_order);
    }

    private static ListView fragmentList(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        View[] view = new View[1];
        // Scans the support fragments for one of the type that has a view; if several match, the
        // last one wins.
        waitFor(type.getSimpleName(), () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    view[0] = fragment.getView();
                }
            }
            return view[0] != null;
        });
        return (ListView) view[0].findViewById(id);
    }

    private static View rowOf(ListView list, String sn) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (sn.equals(text(row, R.id.tv_sn))) {
                return row;
            }
        }
        // Fails with the serial number named when no row has it.
        throw new AssertionError("no row for " + sn);
    }

    private static String sns(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(row(list, i), R.id.tv_sn));
        }
        return out.toString();
    }

    private static String visibleButtons(View row) {
        StringBuilder out = new StringBuilder();
        int[] ids = {R.id.tv_cancle_order, R.id.tv_pay, R.id.tv_logistic, R.id.tv_confirm_receive, R.id.tv_consumption_code};
        String[] names = {"cancel", "pay", "logistic", "receive", "code"};
        for (int i = 0; i < ids.length; i++) {
            if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                // Names are joined by single spaces in the order of ids, so cancel and pay give
                // "cancel pay" and no visible button gives the empty string.
                out.append(out.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return out.toString();
    }

    private static void click(AdapterView<?> list, int position) {
        // Builds the row view from the adapter and passes position as both the position and the
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
