/*
 * Drives the shopping flow end to end under Robolectric: each test logs a member in, fills the
 * cart through backend calls, then taps through the cart, order confirmation, address, coupon and
 * pay screens and checks both the screen text and the backend state. Screens are not started by
 * the framework; a test catches the intent an activity started, opens the target itself and hands
 * the result back with receiveResult. The private helpers build those hops (confirm, payScreen,
 * chooseCoupon, deliverCoupon, tapAndWait, waitForStart). Taps on views that ignore quick repeats
 * go through tap, which paces every such click in the class on the shared lastTap time.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.ui.activity.AddrManagerActivity;
import com.welteria.healthLife.ui.activity.CartActivity;
import com.welteria.healthLife.ui.activity.ConfirmOrderActivity;
import com.welteria.healthLife.ui.activity.CreateAddrActivity;
import com.welteria.healthLife.ui.activity.CreateAddrActivity2;
import com.welteria.healthLife.ui.activity.EditAddrActivity;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.MyOrderActivity;
import com.welteria.healthLife.ui.activity.OrderDetailActivity;
import com.welteria.healthLife.ui.activity.OrderPayActivity;
import com.welteria.healthLife.ui.activity.PayFailureActivity;
import com.welteria.healthLife.ui.activity.PaySuccessActivity;
import com.welteria.healthLife.ui.activity.SMSVerifyActivity;
import com.welteria.healthLife.ui.activity.SubstituteRequestActivity;
import com.welteria.healthLife.ui.activity.UseCouponActivity;
import com.welteria.healthLife.ui.fragment.CartFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Backend;
import server.Json;

/** D1 to D8: the cart tab and screen, confirming an order, addresses, coupons, paying by balance,
 * WeChat and Alipay, and asking the householder to pay; then the rules they rest on. */
public class CartJobsTest extends AppTest {

    /**
     * Time of the last paced click, shared by all tests in the class, so a click at the start of
     * one test is still spaced from the last click of the previous one.
     */
    private static long lastTap;

    @Test
    public void d1CartTabChecksEditsDeletesAndGoesToConfirm() throws Exception {
        // The cart badge expected below is 3 because the two adds give quantities 2 and 1.
        logIn("13800000001");
        call("cart/add?id=1001&quantity=2");
        call("cart/add?id=1002&quantity=1");
        MainActivity main = build(MainActivity.class, null).get();
        main.findViewById(R.id.layout_cart).performClick();
        // The fragment view appears only after the tab switch, so cartView may be null on early
        // polls; the buy button shows a count of 0 until something is checked.
        waitFor("cart tab", () -> cartView(main) != null && texts(cartView(main)).contains("去结算 (0)")
                && expandable(cartView(main)).getGroupCount() == 2 && "3".equals(main.tv_cart_num.getText().toString()));
        View cart = cartView(main);

        // Paced because the buy button drops clicks within a second; with nothing checked it only
        // shows a toast.
        tap(cart.findViewById(R.id.tv_buy));
        assertEquals("请选择购买商品", ShadowToast.getTextOfLatestToast());

        // Checking the first store checks its one row of two pieces, so the count turns to 2 and
        // the total to ￥101.8, that is 2 × 50.9.
        group(cart, 0).findViewById(R.id.layout_check).performClick();
        waitFor("store checked", () -> text(cart, R.id.tv_buy).equals("去结算 (2)"));
        assertEquals("￥101.8", text(cart, R.id.tv_total_price));
        // Adding one to that row raises the checked count from 2 to 3.
        child(cart, 0, 0).findViewById(R.id.layout_plus).performClick();
        waitFor("quantity 3", () -> text(cart, R.id.tv_buy).equals("去结算 (3)"));
        // Deleting the second store's only row asks for confirmation first; the badge stays 3
        // because the remaining row now holds 3 pieces.
        child(cart, 1, 0).findViewById(R.id.layout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor("store 2 deleted", () -> expandable(cart).getGroupCount() == 1 && "3".equals(main.tv_cart_num.getText().toString()));
        // The server must agree with the screen: one item left, quantity 3, still checked.
        List<JsonObject> items = Backend.state().cartItems("1");
        assertEquals(1, items.size());
        assertEquals(3, Json.lng(items.get(0), "quantity"));
        assertTrue(Json.bool(items.get(0), "checked"));

        Intent confirm = tapAndWait(main, cart.findViewById(R.id.tv_buy));
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The cart tab sends "from" 1, while the cart screen in d2 sends 0.
        assertEquals(1, confirm.getIntExtra("from", -1));
    }

    @Test
    public void d2CartScreenChecksAllKeepsOneAtLeastAndClears() throws Exception {
        logIn("13800000001");
        call("cart/add?id=1001&quantity=1");
        call("cart/add?id=1003&quantity=2");
        // Two products of the same store, so the list has one group with two children.
        CartActivity cart = open(CartActivity.class, new Intent());
        View root = cart.getWindow().getDecorView();
        waitFor("cart", () -> expandable(root).getGroupCount() == 1 && expandable(root).getChildrenCount(0) == 2);

        // Minus on a one-piece row must leave the quantity at 1, which the assert on the server
        // quantity checks.
        child(root, 0, 0).findViewById(R.id.layout_minus).performClick();
        tap(cart.findViewById(R.id.layout_check_all));
        // Count 3 is 1 + 2 pieces; the total ￥282.9 is 50.9 + 2 × 116.
        waitFor("all checked", () -> text(root, R.id.tv_buy).equals("去结算 (3)"));
        assertEquals("￥282.9", text(root, R.id.tv_total_price));
        assertEquals(1, Json.lng(Backend.state().cartItems("1").get(0), "quantity"));

        Intent confirm = tapAndWait(cart, cart.findViewById(R.id.tv_buy));
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(0, confirm.getIntExtra("from", -1));

        // + tapped again on the one-piece row before the first tap's reply is handled
        child(root, 0, 0).findViewById(R.id.layout_plus).performClick();
        // Waits on the server, not the screen, so the second tap is sent after the first one has
        // been stored.
        waitForServer("the first tap", () -> Json.lng(Backend.state().cartItems("1").get(0), "quantity") == 2);
        Thread.sleep(300); // its reply is queued first, so the replies are handled in order
        child(root, 0, 0).findViewById(R.id.layout_plus).performClick();
        // Count 5 is the first row now at 3 plus the other row's 2; if either reply were lost or
        // reordered the server quantity would not reach 3.
        waitFor("both taps counted", () -> text(root, R.id.tv_buy).equals("去结算 (5)"));
        assertEquals(3, Json.lng(Backend.state().cartItems("1").get(0), "quantity"));

        // Clear asks for confirmation; afterwards the empty-data layout shows and the server cart
        // is empty.
        tap(cart.findViewById(R.id.tv_clear));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor("cart cleared", () -> cart.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        assertTrue(Backend.state().cartItems("1").isEmpty());
    }

    @Test
    public void d3ConfirmOrderSendsUnsaleableItemsBackAndCreatesTheOrder() throws Exception {
        logIn("13800000001");
        // Product 1094 cannot be sold to the default address's area, so the tip shows and only one
        // product stays in the list.
        ConfirmOrderActivity confirm = confirm(0, "1001", "2", "1094", "1");
        waitFor("area limit", () -> confirm.findViewById(R.id.layout_tip).getVisibility() == View.VISIBLE
                && ((ListView) confirm.findViewById(R.id.listView)).getCount() == 1);
        String screen = texts(confirm.getWindow().getDecorView());
        // The receiver's mobile is shown masked in the middle.
        assertTrue(screen, screen.contains("张伟") && screen.contains("138****0001"));
        assertEquals("￥109.8", text(confirm, R.id.tv_amount_payable));

        OrderPayActivity pay = payScreen(confirm);
        assertEquals("￥109.8", text(pay, R.id.tv_amount_payable));
        JsonObject order = newestOrder();
        // The sn on the pay screen must be the order just stored, still waiting for payment with
        // the same amount as the screen.
        assertEquals(text(pay, R.id.tv_order_num), Json.str(order, "sn"));
        assertEquals("pendingPayment", Json.str(order, "status"));
        assertEquals(109.8, Json.num(order, "amount"), 0.001);
        // Submitting removes the ordered product from the cart; the unsaleable one is put back
        // unchecked.
        List<JsonObject> left = Backend.state().cartItems("1");
        assertEquals(1, left.size());
        assertEquals("1094", Json.str(left.get(0), "productId"));
        assertFalse(Json.bool(left.get(0), "checked"));
    }

    @Test
    public void d4AddressesCreateDefaultEditDeleteAndChoose() throws Exception {
        logIn("13800000001");
        // The confirmation screen opens the address manager for a result, so the manager is built
        // from that caught intent.
        ConfirmOrderActivity confirm = confirm(0, "1092", "1");
        waitFor("order shown", () -> texts(confirm.getWindow().getDecorView()).contains("张伟"));
        tap(confirm.findViewById(R.id.layout_receive));
        ShadowActivity.IntentForResult toManager = shadowOf(confirm).getNextStartedActivityForResult();
        AddrManagerActivity manager = open(AddrManagerActivity.class, toManager.intent);
        ListView list = (ListView) manager.findViewById(R.id.lv_addr);
        waitFor("one address", () -> list.getCount() == 1);

        manager.findViewById(R.id.tv_add).performClick();
        ShadowActivity.IntentForResult toCreate = shadowOf(manager).getNextStartedActivityForResult();
        CreateAddrActivity create = open(CreateAddrActivity.class, toCreate.intent);
        // A ten-digit phone is entered first so the save is refused with a toast before the
        // eleven-digit one is typed.
        type(create, R.id.et_consignee, "李雷");
        type(create, R.id.et_phone, "1390000111");
        type(create, R.id.et_address, "天河路100号");
        pickArea(create, R.id.layout_area, "广东省", "广州市", "天河区", "石牌街道", "石牌东社区");
        create.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(create, R.id.et_phone, "13900001111");
        create.findViewById(R.id.tv_save).performClick();
        // A successful save finishes the create screen; its result is passed back to the manager,
        // which must then list two addresses.
        waitFor("saved", create::isFinishing);
        shadowOf(manager).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor("two addresses", () -> list.getCount() == 2);

        // Making the new address default is checked on the server through defaultReceiver.
        row(list, 1).findViewById(R.id.iv_default).performClick();
        waitFor("new default", () -> "李雷".equals(Json.str(defaultReceiver(), "consignee")));
        row(list, 0).findViewById(R.id.iv_edit_addr).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(manager).getNextStartedActivityForResult();
        EditAddrActivity edit = open(EditAddrActivity.class, toEdit.intent);
        // Edit loads the stored address asynchronously, so the test waits for it before
        // overwriting the field.
        waitFor("address loaded", () -> text(edit, R.id.et_address).equals("建国路88号SOHO现代城1号楼1201"));
        type(edit, R.id.et_address, "建国路99号");
        edit.findViewById(R.id.tv_save).performClick();
        waitFor("updated", edit::isFinishing);
        assertEquals("建国路99号", Json.str(Backend.state().find("receivers", "1"), "address"));
        shadowOf(manager).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // After the reload the edited address is expected on row 1, not row 0 where it was opened.
        waitFor("list reloaded", () -> texts(row(list, 1)).contains("建国路99号"));

        // Deleting row 1 removes receiver "1" on the server after the dialog is confirmed.
        row(list, 1).findViewById(R.id.iv_del_addr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor("deleted", () -> list.getCount() == 1);
        assertNull(Backend.state().find("receivers", "1"));

        // Picking a row finishes the manager at once; its result sets the address on the
        // confirmation screen, and the order made next carries that consignee.
        list.performItemClick(null, 0, 0);
        assertTrue(manager.isFinishing());
        shadowOf(confirm).receiveResult(toManager.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        waitFor("address chosen", () -> text(confirm, R.id.tv_addr).contains("石牌东社区天河路100号"));
        OrderPayActivity pay = payScreen(confirm);
        assertEquals("李雷", Json.str(newestOrder(), "consignee"));
        assertNotNull(pay);
    }

    @Test
    public void d4NewAddressDialogClosesWhenCreating() throws Exception {
        logIn("13800000001");
        call("cart/add?id=1001&quantity=1");
        call("cart/checkAll?checked=true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("from", 0);
        // isNewAddr true makes the confirmation screen offer to create an address in a dialog.
        intent.putExtra("isNewAddr", true);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, intent);
        waitFor("new address dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_create) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be closed by the time the create screen is started.
        dialog.findViewById(R.id.tv_create).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(CreateAddrActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void d5CouponLowersTheAmountAndIsUsedByTheOrder() throws Exception {
        logIn("13800000001");
        // Three of product 1003 at 116 give ￥348.0, which clears the 300 minimum of coupon
        // "满300元可用".
        ConfirmOrderActivity confirm = confirm(0, "1003", "3");
        waitFor("order shown", () -> text(confirm, R.id.tv_amount_payable).equals("￥348.0"));
        UseCouponActivity coupons = chooseCoupon(confirm, "满300元可用");
        // The expired tab is a fragment list; it holds exactly one coupon.
        coupons.findViewById(R.id.layout_expired).performClick();
        waitFor("expired tab", () -> rows(expiredList(coupons)).contains("满50元可用"));
        assertEquals(1, expiredList(coupons).getCount());
        coupons.findViewById(R.id.layout_usable).performClick();
        deliverCoupon(confirm, coupons, "满300元可用");
        // That coupon takes 50 off: 348.0 − 50 = 298.0.
        waitFor("coupon taken off", () -> text(confirm, R.id.tv_amount_payable).equals("￥298.0"));

        OrderPayActivity pay = payScreen(confirm);
        assertEquals("￥298.0", text(pay, R.id.tv_amount_payable));
        assertEquals(50, Json.num(newestOrder(), "couponDiscount"), 0.001);
        // Coupon code "2" is marked used only once the order is created.
        assertTrue(Json.bool(Backend.state().find("couponCodes", "2"), "isUsed"));
    }

    @Test
    public void d6PayByBalanceWithTheSmsCode() throws Exception {
        logIn("13800000001");
        OrderPayActivity pay = payScreen(confirm(0, "1001", "2"));
        // The pay screen loads the balance after opening, so the text is awaited.
        waitFor("balance", () -> text(pay, R.id.tv_enableBalance).equals("当前余额 500.00元"));
        pay.findViewById(R.id.layout_enableBalance).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        ShadowActivity.IntentForResult toVerify = shadowOf(pay).getNextStartedActivityForResult();
        SMSVerifyActivity verify = open(SMSVerifyActivity.class, toVerify.intent);
        // The SMS screen shows the member's mobile masked.
        assertEquals("验证码将发送至 138****0001", text(verify, R.id.tv_phone));
        verify.findViewById(R.id.tv_confirm).performClick();
        // Confirming with an empty code is refused before any request.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        verify.findViewById(R.id.tv_code).performClick();
        waitFor("code sent", () -> Backend.state().smsCode("13800000001") != null);
        // The code sent is read back from the backend state rather than guessed.
        type(verify, R.id.et_code, Backend.state().smsCode("13800000001"));
        verify.findViewById(R.id.tv_confirm).performClick();
        // The verify screen's result is handed to the pay screen by hand, which then pays.
        shadowOf(pay).receiveResult(toVerify.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        String sn = text(pay, R.id.tv_order_num);
        Intent success = waitForStart(pay, PaySuccessActivity.class);
        assertEquals(sn, success.getStringExtra("sn"));
        PaySuccessActivity done = open(PaySuccessActivity.class, success);
        assertEquals("订单号：" + sn, text(done, R.id.tv_sn));
        // 500 − 109.8 = 390.2, and the order moves on to waiting for shipment.
        assertEquals(390.2, Json.num(Backend.state().member("13800000001"), "balance"), 0.001);
        assertEquals("pendingShipment", Json.str(newestOrder(), "status"));
    }

    @Test
    public void aServiceOrderPaidByBalanceShowsItsConsumptionCode() throws Exception {
        // Product 1097 is bought and paid through the app by paidByBalance before its detail is
        // opened.
        String sn = paidByBalance("13800000001", "1097", "1");

        OrderDetailActivity detail = open(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("sn", sn));
        waitFor("code button", () -> detail.findViewById(R.id.tv_consumption_code).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_consumption_code).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        String stored = Json.str(newestOrder(), "consumptionCode");
        // The stored code is twelve digits; the dialog shows it with spaces, which are stripped
        // before comparing.
        assertTrue(stored.matches("\\d{12}"));
        assertEquals(stored, text(shown.getWindow().getDecorView(), R.id.tv_consumption_code).replace(" ", ""));
        assertTrue(((ImageView) shown.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void d7AlipayAndWeChatAreAnsweredUnpaid() throws Exception {
        logIn("13800000001");
        OrderPayActivity pay = payScreen(confirm(0, "1001", "1"));
        // Members who have no householder see no substitute-pay option, before and after choosing
        // a method.
        assertFalse(pay.findViewById(R.id.layout_substitute).isShown());
        waitFor("balance", () -> text(pay, R.id.tv_enableBalance).equals("当前余额 500.00元"));
        tap(pay.findViewById(R.id.tv_pay));
        // Paying with no method chosen only shows a toast; the channel rows are visible
        // afterwards.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.findViewById(R.id.layout_weixin).isShown() && pay.findViewById(R.id.layout_alipay).isShown());
        assertFalse(pay.findViewById(R.id.layout_substitute).isShown());

        pay.findViewById(R.id.layout_alipay).performClick();
        tap(pay.findViewById(R.id.tv_pay));
        // The Alipay request ends on the failure screen; continuing there finishes it.
        Intent failure = waitForStart(pay, PayFailureActivity.class);
        PayFailureActivity failed = open(PayFailureActivity.class, failure);
        failed.findViewById(R.id.tv_continue_pay).performClick();
        assertTrue(failed.isFinishing());

        // Cleared so the wait below can tell that the WeChat request wrote a new sn.
        MyApplication.sn = null;
        pay.findViewById(R.id.layout_weixin).performClick();
        tap(pay.findViewById(R.id.tv_pay));
        waitFor("WeChat request", () -> text(pay, R.id.tv_order_num).equals(MyApplication.sn));
        // One payment record per channel request, Alipay first; the order stays unpaid and the
        // balance untouched.
        assertEquals(2, Backend.state().table("payments").size());
        assertEquals("wxhealthlife0001", MyApplication.WX_APPID);
        assertEquals("alipayAppPlugin", Json.str(Backend.state().table("payments").get(0), "paymentPluginId"));
        assertEquals("pendingPayment", Json.str(newestOrder(), "status"));
        assertEquals(500, Json.num(Backend.state().member("13800000001"), "balance"), 0.001);
    }

    @Test
    public void d8FamilyMemberAsksTheHouseholderToPay() throws Exception {
        // This member has a householder, so the substitute option shows; the member also has no
        // address, hence confirmWithNewAddress.
        logIn("13800000003");
        OrderPayActivity pay = payScreen(confirmWithNewAddress("1001", "1"));
        waitFor("member money", () -> text(pay, R.id.tv_enableBalance).equals("当前余额 80.00元"));
        assertTrue(pay.findViewById(R.id.layout_substitute).isShown() && pay.findViewById(R.id.layout_alipay).isShown());
        pay.findViewById(R.id.layout_substitute).performClick();
        // Choosing substitute pay relabels the pay button.
        assertEquals("家庭账号代付支付", text(pay, R.id.tv_pay));
        Intent intent = tapAndWait(pay, pay.findViewById(R.id.tv_pay));
        SubstituteRequestActivity request = open(SubstituteRequestActivity.class, intent);
        assertEquals("向户主李娜发送代付请求，让他(她)帮你买单!", text(request, R.id.tv_householder));
        // The request screen names the householder and shows the order amount.
        assertEquals("￥58.9", text(request, R.id.tv_amount));

        // Sending the request opens the order list in substitute mode, and the order's payer
        // becomes the householder's id "2".
        request.findViewById(R.id.tv_request).performClick();
        Intent orders = waitForStart(request, MyOrderActivity.class);
        assertTrue(orders.getBooleanExtra("isSubstitute", false));
        assertEquals("2", Json.str(newestOrder(), "payerId"));
    }

    // ---- rules ------------------------------------------------------------------------------

    @Test
    public void balancePayIsRefusedForAWrongCodeAndAShortBalance() throws Exception {
        logIn("13800000001");
        OrderPayActivity pay = payScreen(confirm(0, "1001", "2"));
        waitFor("balance", () -> text(pay, R.id.tv_enableBalance).equals("当前余额 500.00元"));
        // Makes the backend hold an SMS code before any pay attempt.
        call("member/order/generateCode");

        // Picks a code sure to differ from the stored one: if it is "000000", "111111" is sent
        // instead.
        payByBalance(pay, "000000".equals(Backend.state().smsCode("13800000001")) ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The balance is set below the amount payable, so the right code is refused for money and
        // nothing is taken.
        Backend.state().member("13800000001").addProperty("balance", 100.0);
        payByBalance(pay, Backend.state().smsCode("13800000001"));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(100, Json.num(Backend.state().member("13800000001"), "balance"), 0.001);
        assertEquals("pendingPayment", Json.str(newestOrder(), "status"));
    }

    @Test
    public void partBalanceGoesWithAChannelAndTheSmsCode() throws Exception {
        logIn("13800000003");
        OrderPayActivity pay = payScreen(confirmWithNewAddress("1003", "1"));
        waitFor("balance", () -> text(pay, R.id.tv_enableBalance).equals("当前余额 80.00元"));
        // Frozen balance cannot be used for these products; it only shows a toast.
        pay.findViewById(R.id.layout_frozenBalance).performClick();
        assertEquals("所选商品不可使用预支奖金！", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.layout_enableBalance).performClick();
        assertEquals("80.00", text(pay, R.id.tv_use_enableBalance));
        // 80.00 of balance does not cover the 116 product alone, so paying needs a channel too.
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("余额不足，请选择其它支付方式", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.layout_alipay).performClick();
        // The channel pays the rest: 116 − 80.00 = 36.00.
        assertEquals("支付宝组合支付36.00元", text(pay, R.id.tv_pay));
        // Here the code field sits on the pay screen itself and the code button sends it.
        pay.findViewById(R.id.tv_code).performClick();
        waitFor("code sent", () -> Backend.state().smsCode("13800000003") != null
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = Backend.state().smsCode("13800000003");
        // Same rule as above for a code sure to be wrong.
        type(pay, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        pay.findViewById(R.id.tv_pay).performClick();
        waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(pay, R.id.et_code, code);
        pay.findViewById(R.id.tv_pay).performClick();
        waitForStart(pay, PayFailureActivity.class);
        // The combined payment records 36 by channel and 80 of balance, but the balance is kept at
        // 80 while the order is unpaid.
        JsonObject payment = Backend.state().table("payments").get(0);
        assertEquals(36, Json.num(payment, "amount"), 0.001);
        assertEquals(80, Json.num(payment, "balance"), 0.001);
        assertEquals(80, Json.num(Backend.state().member("13800000003"), "balance"), 0.001);
        assertEquals("pendingPayment", Json.str(newestOrder(), "status"));
    }

    @Test
    public void aCouponBelowItsMinimumIsRefused() throws Exception {
        logIn("13800000001");
        ConfirmOrderActivity confirm = confirm(0, "1003", "2");
        // Two of product 1003 make ￥232.0, below the 300 minimum.
        waitFor("order shown", () -> text(confirm, R.id.tv_amount_payable).equals("￥232.0"));
        deliverCoupon(confirm, chooseCoupon(confirm, "满300元可用"), "满300元可用");
        // The refused choice leaves no dialog, no checkout record and the same amount.
        waitFor("refused", () -> !dialogShowing());
        assertTrue(Backend.state().table("checkouts").isEmpty());
        assertEquals("￥232.0", text(confirm, R.id.tv_amount_payable));

        deliverCoupon(confirm, chooseCoupon(confirm, "满100元可用"), "满100元可用");
        // The 100-minimum coupon takes 10 off: 232.0 − 10 = 222.0.
        waitFor("coupon taken off", () -> text(confirm, R.id.tv_amount_payable).equals("￥222.0"));
        payScreen(confirm);
        assertEquals(10, Json.num(newestOrder(), "couponDiscount"), 0.001);
        // Coupon code "2" was only chosen and refused, so it stays unused.
        assertFalse(Json.bool(Backend.state().find("couponCodes", "2"), "isUsed"));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Puts the products (id, quantity, ...) in the cart, checked, and opens order confirmation as the cart does. */
    private static ConfirmOrderActivity confirm(int from, String... idAndQuantity) throws Exception {
        for (int i = 0; i < idAndQuantity.length; i += 2) {
            call("cart/add?id=" + idAndQuantity[i] + "&quantity=" + idAndQuantity[i + 1]);
        }
        // Everything in the cart is checked so the confirmation takes all of it.
        call("cart/checkAll?checked=true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("from", from);
        // false keeps the new-address dialog from showing.
        intent.putExtra("isNewAddr", false);
        return open(ConfirmOrderActivity.class, intent);
    }

    /** For a member without addresses: the confirmation asks for one, which is made on CreateAddrActivity2. */
    private static ConfirmOrderActivity confirmWithNewAddress(String id, String quantity) throws Exception {
        ConfirmOrderActivity confirm = confirm(0, id, quantity);
        // With no address the confirmation starts the create screen for a result, which the test
        // waits for before taking it.
        waitFor("no address", () -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toCreate = shadowOf(confirm).getNextStartedActivityForResult();
        CreateAddrActivity2 create = open(CreateAddrActivity2.class, toCreate.intent);
        type(create, R.id.et_consignee, "王强");
        type(create, R.id.et_phone, "13800000003");
        type(create, R.id.et_address, "建国路1号");
        pickArea(create, R.id.layout_area, "北京市", "北京市", "朝阳区", "建外街道", "建外西社区");
        create.findViewById(R.id.tv_save).performClick();
        waitFor("saved", create::isFinishing);
        // The create screen's result is fed back, after which the consignee and product list show.
        shadowOf(confirm).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor("order shown", () -> text(confirm, R.id.tv_consignee).equals("王强")
                && ((ListView) confirm.findViewById(R.id.listView)).getCount() > 0);
        return confirm;
    }

    /**
     * The member orders the product through the app (cart, confirmation, pay screen) and pays it
     * by balance with the SMS code; gives the order's sn.
     */
    static String paidByBalance(String mobile, String id, String quantity) throws Exception {
        // Logs in itself, so callers only pass the member's mobile.
        logIn(mobile);
        OrderPayActivity pay = payScreen(confirm(0, id, quantity));
        // Only waits for the balance label to load; the amount is not checked.
        waitFor("balance", () -> text(pay, R.id.tv_enableBalance).startsWith("当前余额 "));
        String sn = text(pay, R.id.tv_order_num);
        pay.findViewById(R.id.layout_enableBalance).performClick();
        tap(pay.findViewById(R.id.tv_pay));
        ShadowActivity.IntentForResult toVerify = shadowOf(pay).getNextStartedActivityForResult();
        // The SMS screen is skipped: its result is built here from the code held in the backend
        // state for this mobile.
        Intent code = new Intent().putExtra("code", (String) state("newSmsCode", mobile));
        shadowOf(pay).receiveResult(toVerify.intent, Activity.RESULT_OK, code);
        // Returns only after the success screen is started.
        waitForStart(pay, PaySuccessActivity.class);
        return sn;
    }

    /** Submits the order and opens the pay screen it starts. */
    private static OrderPayActivity payScreen(ConfirmOrderActivity confirm) {
        // Submitting while a dialog is shown or before the list loads would not reach the pay
        // screen.
        waitFor("order ready", () -> ((ListView) confirm.findViewById(R.id.listView)).getCount() > 0 && !dialogShowing());
        Intent intent = tapAndWait(confirm, confirm.findViewById(R.id.tv_order));
        assertEquals(OrderPayActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Order> orders = (List<Order>) intent.getSerializableExtra("orders");
        assertFalse(orders.isEmpty());
        return open(OrderPayActivity.class, intent);
    }

    /**
     * Pays by balance with the given code, skipping the SMS screen; both callers expect the
     * failure screen.
     */
    private static void payByBalance(OrderPayActivity pay, String code) {
        pay.findViewById(R.id.layout_enableBalance).performClick();
        tap(pay.findViewById(R.id.tv_pay));
        ShadowActivity.IntentForResult toVerify = shadowOf(pay).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("code", code);
        shadowOf(pay).receiveResult(toVerify.intent, Activity.RESULT_OK, result);
        waitForStart(pay, PayFailureActivity.class);
    }

    /**
     * peek leaves the coupon request queued so deliverCoupon can take it; two usable coupons are
     * expected.
     */
    private static UseCouponActivity chooseCoupon(ConfirmOrderActivity confirm, String shown) {
        tap(confirm.findViewById(R.id.layout_coupon));
        UseCouponActivity coupons = open(UseCouponActivity.class, shadowOf(confirm).peekNextStartedActivityForResult().intent);
        ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
        waitFor("usable coupons", () -> list.getCount() == 2 && rows(list).contains(shown));
        return coupons;
    }

    /**
     * Clicks every row whose text holds the label, which finishes the coupon screen with its
     * result.
     */
    private static void deliverCoupon(ConfirmOrderActivity confirm, UseCouponActivity coupons, String shown) {
        ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(shown)) {
                list.performItemClick(null, i, 0);
            }
        }
        assertTrue(coupons.isFinishing());
        // Takes the queued request that chooseCoupon peeked and answers it with the coupon
        // screen's result.
        Intent request = shadowOf(confirm).getNextStartedActivityForResult().intent;
        shadowOf(confirm).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /**
     * Returns the first fragment list that has a view, or a new empty ListView so callers get a
     * count of 0 instead of null.
     */
    private static ListView expiredList(UseCouponActivity coupons) {
        for (Fragment fragment : coupons.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.lv_coupon);
            }
        }
        return new ListView(coupons);
    }

    /**
     * Null until a CartFragment is attached to the main screen.
     */
    private static View cartView(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CartFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static ExpandableListAdapter expandable(View root) {
        return ((ExpandableListView) root.findViewById(R.id.listView)).getExpandableListAdapter();
    }

    /**
     * Builds a fresh group view with no view to reuse; clicks on it reach the listeners the
     * adapter sets.
     */
    private static View group(View root, int group) {
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.listView);
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    /**
     * Same as group, for one row inside a group.
     */
    private static View child(View root, int group, int child) {
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.listView);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /**
     * Joins the text of every row, so contains checks can match any row.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(texts(row(list, i)));
        }
        return out.toString();
    }

    /**
     * Gives an empty object, not null, when no receiver of member "1" is marked default.
     */
    private static JsonObject defaultReceiver() {
        for (JsonObject receiver : Backend.state().where("receivers", "memberId", "1")) {
            if (Json.bool(receiver, "isDefault")) {
                return receiver;
            }
        }
        return new JsonObject();
    }

    /**
     * The last stored order; an empty table throws.
     */
    private static JsonObject newestOrder() {
        List<JsonObject> orders = Backend.state().table("orders");
        return orders.get(orders.size() - 1);
    }

    /**
     * True if any dialog ever shown is still on screen.
     */
    private static boolean dialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Clicks a view whose listener drops clicks less than a second apart. */
    private static void tap(View view) {
        // Waits out the rest of 1100 ms after the last tap, just over the one-second window: a tap
        // 400 ms after the last one sleeps 700 ms.
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Stamped before the click so a slow click does not shorten the next wait.
        lastTap = System.currentTimeMillis();
        view.performClick();
    }

    /** Taps the view and waits for the activity it starts. */
    private static Intent tapAndWait(Activity activity, View view) {
        // Drains starts left by earlier steps, plain and for-result, so the intent returned
        // belongs to this tap.
        while (started(activity) != null) {
        }
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        tap(view);
        Intent[] next = new Intent[1];
        // Keeps the first intent started after the tap; the array lets the lambda hand it out.
        waitFor("next screen", () -> (next[0] = started(activity)) != null);
        return next[0];
    }

    private static Intent waitForStart(Activity activity, Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Each poll drains every started intent and keeps the last one of the wanted class;
            // others are dropped.
            for (Intent i = started(activity); i != null; i = started(activity)) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }
}
