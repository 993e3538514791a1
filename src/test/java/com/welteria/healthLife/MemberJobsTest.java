/*
 * Drives the member screens under Robolectric as a logged-in member and checks that the figures
 * each screen shows agree with the other screens and with the Backend state tables. Each test logs
 * in by mobile number, opens a screen either directly or from the Intent a click on the previous
 * screen started, and waits for loaded values before asserting. Backend.state() is shared: the
 * tests read its ledger and member rows, and paidOrder appends orders that later screens must
 * count. hubWithItsRecords and feedbackOfItsMonths chain the hub, its lists and the member centre
 * to compare totals, and ShadowActivityResult hands picker answers back to the screen that asked.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welteria.healthLife.ui.activity.AllFriendActivity;
import com.welteria.healthLife.ui.activity.BaseShowActivity;
import com.welteria.healthLife.ui.activity.BenefitActivity;
import com.welteria.healthLife.ui.activity.ContFeedActivity;
import com.welteria.healthLife.ui.activity.ContributeActivity;
import com.welteria.healthLife.ui.activity.ContributeSystemActivity;
import com.welteria.healthLife.ui.activity.FeedbackActivity;
import com.welteria.healthLife.ui.activity.FriendQueryActivity;
import com.welteria.healthLife.ui.activity.IncrementActivity;
import com.welteria.healthLife.ui.activity.LoginActivity;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.MyBalanceActivity2;
import com.welteria.healthLife.ui.activity.MemberCenterActivity;
import com.welteria.healthLife.ui.activity.MemberIntroActivity;
import com.welteria.healthLife.ui.activity.MemberRightActivity;
import com.welteria.healthLife.ui.activity.MemberRightActivity2;
import com.welteria.healthLife.ui.activity.MyInvitationActivity;
import com.welteria.healthLife.ui.activity.MyMessageActivity;
import com.welteria.healthLife.ui.activity.TextActivity;
import com.welteria.healthLife.ui.activity.MyRightActivity;
import com.welteria.healthLife.ui.activity.MyServiceChargeActivity;
import com.welteria.healthLife.ui.activity.MyShareActivity;
import com.welteria.healthLife.ui.activity.PerformanceQueryActivity;
import com.welteria.healthLife.ui.activity.ProductManagerActivity;
import com.welteria.healthLife.ui.activity.RewardActivity;
import com.welteria.healthLife.ui.activity.RightExchangeActivity;
import com.welteria.healthLife.ui.activity.SelectDateYActivity;
import com.welteria.healthLife.ui.activity.ShareAppActivity;
import com.welteria.healthLife.ui.activity.ShareBounsActivity;
import com.welteria.healthLife.ui.activity.SignFamilyActivity;
import com.welteria.healthLife.ui.activity.SignedGoodActivity;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.utils.SharedPreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Backend;
import server.Json;
import server.State;

/** G1 member centre … G10 messages: the member-community screens against the backend stand-in. */
public class MemberJobsTest extends AppTest {

    /**
     * Mobile number the LINA member logs in with; the rights screen shows it as her account beside
     * her name.
     */
    private static final String LINA = "13800000002";

    @Test
    public void g1MemberCentreFromTheMineTab() throws Exception {
        logIn(LINA);
        MainActivity main = mineTab("李娜");
        mine(main).findViewById(R.id.layout_member_center).performClick();
        // The centre is opened from the Intent the Mine-tab click started, so the test also proves
        // that row leads there.
        MemberCenterActivity centre = open(MemberCenterActivity.class, next(main, MemberCenterActivity.class));
        // The figures arrive after the screen opens, so the rights total is awaited before the
        // signing count is read.
        waitFor("member figures", () -> text(centre, R.id.tv_rightsAmount).equals("权益累计 800.00"));
        assertEquals("签约家庭数 1", text(centre, R.id.tv_signingSize));
        ContFeedActivity feed = feedbackOfItsMonths(centre);
        // Three months of feedback, newest first: 2025-12 must come before 2025-10 in the rows
        // text.
        assertEquals(3, count(feed, R.id.listView));
        assertTrue(rows(feed, R.id.listView).indexOf("2025-12") < rows(feed, R.id.listView).indexOf("2025-10"));

        centre.findViewById(R.id.tv_member_intro).performClick();
        MemberIntroActivity intro = open(MemberIntroActivity.class, next(centre, MemberIntroActivity.class));
        // This member is a signing member, so the intro shows the signer section.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.layout_signer_member).getVisibility());

        // The qualification page loads into the centre's own web view, not the intro's.
        WebView web = (WebView) centre.findViewById(R.id.webView);
        assertEquals("http://www.shop.example/huiYuanZiGe.html", shadowOf(web).getLastLoadedUrl());
        // Fetches that page's HTML and takes its first href, then hands it to the view's
        // WebViewClient as a tap would; the client starts BaseShowActivity titled 会员权益 rather than
        // loading the link in place.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        BaseShowActivity page = open(BaseShowActivity.class, next(centre, BaseShowActivity.class));
        assertEquals("会员权益", text(page, R.id.tv_title));
        String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(fetch(loaded).contains("会员价购物"));
    }

    @Test
    public void g2MemberRightsFromTheContributionHub() {
        // Before logIn, a tap on 贡献体系 from Home is expected to start LoginActivity instead of the
        // hub.
        fromHome(LoginActivity.class);
        logIn(LINA);
        ContributeSystemActivity hub = hub();
        hub.findViewById(R.id.layout_member_right).performClick();
        // The hub leads to MemberRightActivity2, and that screen's layout_my_right row leads to
        // MemberRightActivity.
        MemberRightActivity2 rights2 = open(MemberRightActivity2.class, next(hub, MemberRightActivity2.class));
        rights2.findViewById(R.id.layout_my_right).performClick();
        MemberRightActivity rights = open(MemberRightActivity.class, next(rights2, MemberRightActivity.class));
        // Waits for the rank rights to load; 家庭账户 is one of the four rows counted below.
        waitFor("rank rights", () -> rows(rights, R.id.listView).contains("家庭账户"));
        assertEquals("李娜", text(rights, R.id.tv_name));
        assertEquals(LINA, text(rights, R.id.tv_account));
        assertEquals(4, count(rights, R.id.listView));
    }

    @Test
    public void g3ExchangeRightsAndSeeThemSpent() throws Exception {
        logIn(LINA);
        // Opened with an empty Intent: the centre works from the logged-in member alone.
        MemberCenterActivity centre = open(MemberCenterActivity.class, new Intent());
        waitFor("member figures", () -> text(centre, R.id.tv_rightsAmount).equals("权益累计 800.00"));
        centre.findViewById(R.id.layout_my_right).performClick();
        MyRightActivity myRight = open(MyRightActivity.class, next(centre, MyRightActivity.class));
        // MyRightActivity shows the same 800.00 bare, without the 权益累计 prefix the centre adds.
        assertEquals("800.00", text(myRight, R.id.tv_rightsAmount));
        waitFor("months", () -> count(myRight, R.id.listView) == 3);
        assertTrue(rows(myRight, R.id.listView).indexOf("2025-12") < rows(myRight, R.id.listView).indexOf("2025-10"));

        ContributeSystemActivity hub = hub();
        hub.findViewById(R.id.layout_benefit).performClick();
        // Kept so the benefit screen can be reopened later with the same Intent to see the spent
        // balance.
        Intent benefitIntent = next(hub, BenefitActivity.class);
        BenefitActivity benefit = open(BenefitActivity.class, benefitIntent);
        waitFor("rights left", () -> text(benefit, R.id.tv_total).equals("800.00"));
        benefit.findViewById(R.id.tv_exchange).performClick();
        Intent exchangeIntent = next(benefit, RightExchangeActivity.class);
        // The remaining rights travel to the exchange screen as a string extra with two decimals.
        assertEquals("800.00", exchangeIntent.getStringExtra("balanceRights"));
        RightExchangeActivity exchange = open(RightExchangeActivity.class, exchangeIntent);
        waitFor("projects", () -> count(exchange, R.id.gridView) == 3);
        // The empty-quantity toast is asserted right after the click, so that refusal comes before
        // any request.
        exchange.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入兑换数量", ShadowToast.getTextOfLatestToast());
        ((EditText) exchange.findViewById(R.id.et_quantity)).setText("9");
        // Nine of the preselected project cost more than the 800.00 left; this refusal arrives
        // later and quotes the balance.
        exchange.findViewById(R.id.tv_submit).performClick();
        waitFor("refused", () -> "权益值不足，当前剩余权益值800.00".equals(ShadowToast.getTextOfLatestToast()));

        // Picks the project at position 1; three of it take the balance from 800.00 to 650.00
        // below, so it costs 150 / 3 = 50 rights each.
        AbsListView grid = (AbsListView) exchange.findViewById(R.id.gridView);
        grid.performItemClick(null, 1, 0);
        ((EditText) exchange.findViewById(R.id.et_quantity)).setText("3");
        exchange.findViewById(R.id.tv_submit).performClick();
        // The exchange screen finishes on success.
        waitFor("exchanged", exchange::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        // A fresh BenefitActivity from the saved Intent reads the balance again after the spend.
        BenefitActivity again = open(BenefitActivity.class, benefitIntent);
        waitFor("rights spent", () -> text(again, R.id.tv_total).equals("650.00"));
        waitFor("record", () -> rows(again, R.id.listView).contains("家政保洁"));
        // The record row shows the balance left after the exchange.
        assertTrue(rows(again, R.id.listView).contains("剩余权益值: 650.00"));
    }

    @Test
    public void g4ContributionHubAndItsRecords() throws Exception {
        // Each of these members goes through hubWithItsRecords, which asserts that the hub's
        // totals match its points and feedback lists and the member centre.
        for (String mobile : new String[] {"13800000003", "13800000004", "13800000005"}) {
            logIn(mobile);
            hubWithItsRecords();
        }
        logIn("13800000001");
        float before = Float.parseFloat(text(hubWithItsRecords(), R.id.tv_sumPoint));
        // 1001 at 54.90 and 4.00 freight: a tenth of the 58.90 paid.
        CartJobsTest.paidByBalance("13800000001", "1001", "1");
        // The 0.005 tolerance absorbs float rounding of the two parsed totals.
        assertEquals(before + 5.89f, Float.parseFloat(text(hubWithItsRecords(), R.id.tv_sumPoint)), 0.005);

        logIn(LINA);
        ContributeSystemActivity hub = hubWithItsRecords();
        // The hub prints its totals with one decimal (150.5, 800.0) where the member centre prints
        // two (800.00).
        assertEquals("150.5", text(hub, R.id.tv_sumPoint));
        assertEquals("800.0", text(hub, R.id.tv_totalCapital));
        // layout_fun2 shows for this member; onlyDiamondRightsSeeRewardsAndOthersGoToTheirBalance
        // shows it gone for 13800000003.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_fun2).getVisibility());

        hub.findViewById(R.id.layout_reward).performClick();
        RewardActivity reward = open(RewardActivity.class, next(hub, RewardActivity.class));
        // Two months of signing rewards.
        waitFor("signing months", () -> count(reward, R.id.listView) == 2);

        // These two tiles are only checked to start an activity that launches: next gets no
        // expected class, and activityOf reads the class from the started Intent's component.
        for (int id : new int[] {R.id.layout_membership, R.id.layout_about_contfeed}) {
            hub.findViewById(id).performClick();
            open(activityOf(next(hub, null)), new Intent());
        }
    }

    @Test
    public void g5InviteFriendsAndSeeTheirConsumption() throws Exception {
        logIn(LINA);
        ContributeSystemActivity hub = hub();
        // For this member the icon starts the invitation screen with her code HL0002; for
        // 13800000003 the same icon opens MyBalanceActivity2.
        hub.findViewById(R.id.iv_member_right).performClick();
        Intent invite = next(hub, MyInvitationActivity.class);
        assertEquals("HL0002", invite.getStringExtra("code"));
        MyInvitationActivity invitation = open(MyInvitationActivity.class, invite);
        // Decodes both QR images: the app code's text contains the invitation code, and the H5
        // code is exactly the register URL carrying it.
        assertTrue(decode((ImageView) invitation.findViewById(R.id.iv_qrcode_app)).contains("邀请码是:HL0002"));
        assertEquals("http://www.shop.example/register.html?code=HL0002", decode((ImageView) invitation.findViewById(R.id.iv_qrcode_h5)));
        // The storage permission is granted so sharing goes past the permission request; under
        // Robolectric the attempt answers 分享失败.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        invitation.findViewById(R.id.tv_share).performClick();
        waitFor("share answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        // A 200.00 order of member 13800000001 paid today; the friends screen counts it as this
        // month's consumption.
        paidOrder("13800000001", 200);
        hub.findViewById(R.id.layout_service_charge).performClick();
        MyServiceChargeActivity charge = open(MyServiceChargeActivity.class, next(hub, MyServiceChargeActivity.class));
        waitFor("friends", () -> text(charge, R.id.tv_friendSize).equals("3"));
        charge.findViewById(R.id.tv_friendSize).performClick();
        AllFriendActivity friends = open(AllFriendActivity.class, next(charge, AllFriendActivity.class));
        waitFor("this month's consumption", () -> text(friends, R.id.tv_oamount).equals("200.00"));
        // 10.00 is one twentieth of the 200.00.
        assertEquals("10.00", text(friends, R.id.tv_amount0));

        // Tapping the title starts FriendQueryActivity for a result; pick keeps that request, so
        // the picker can be opened with its Intent and its answer handed back.
        friends.findViewById(R.id.tv_title).performClick();
        ShadowActivityResult pick = new ShadowActivityResult(friends);
        FriendQueryActivity query = open(FriendQueryActivity.class, pick.intent);
        waitFor("friend list", () -> count(query, R.id.listView) == 3);
        AbsListView list = (AbsListView) query.findViewById(R.id.listView);
        // Choosing the row at position 1 narrows the screen to that one friend, who bought
        // nothing, so the figure falls to 0.00.
        list.performItemClick(null, 1, 0);
        pick.deliver(query);
        waitFor("one friend", () -> text(friends, R.id.tv_title).equals("wangqiang"));
        waitFor("nothing bought", () -> text(friends, R.id.tv_oamount).equals("0.00"));

        // In the time popup, iv_delete clears the dates, and the query is then refused for want of
        // a start date.
        friends.findViewById(R.id.layout_check_time).performClick();
        PopupWindow time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        time.getContentView().findViewById(R.id.iv_delete).performClick();
        time.getContentView().findViewById(R.id.tv_query).performClick();
        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g6SharingAndSigningBonusesByYear() {
        // Built with no logIn in this test, so MainActivity runs as a guest; the controller's
        // get() reaches the activity.
        ActivityController<MainActivity> guest = build(MainActivity.class, null);
        guest.get().findViewById(R.id.iv_my).performClick();
        // The Mine fragment appears after the tap, so the wait checks that it exists before
        // reading its share row.
        waitFor("logged-out mine tab", () -> mine(guest.get()) != null
                && mine(guest.get()).findViewById(R.id.layout_share_app).getVisibility() == View.VISIBLE);
        mine(guest.get()).findViewById(R.id.layout_share_app).performClick();
        ShareAppActivity shareApp = open(ShareAppActivity.class, next(guest.get(), ShareAppActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shareApp.findViewById(R.id.tv_share).performClick();
        waitFor("share answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        logIn(LINA);
        MemberCenterActivity centre = open(MemberCenterActivity.class, new Intent());
        centre.findViewById(R.id.layout_my_share).performClick();
        MyShareActivity share = open(MyShareActivity.class, next(centre, MyShareActivity.class));
        // The member's signing-bonus total and signer count.
        waitFor("bonus total", () -> text(share, R.id.tv_totalSigningBonus).equals("1000.00"));
        assertEquals("1", text(share, R.id.tv_signerSize));
        share.findViewById(R.id.iv_calendar).performClick();
        // The calendar icon starts the year picker for a result, and the picker opens at the
        // current year.
        ShadowActivityResult year = new ShadowActivityResult(share);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.intent.getIntExtra("year", 0));
        // Answering 2025 shows two months, newest first: 2025年11月 before 2025年01月.
        year.deliver(new Intent().putExtra("year", 2025));
        waitFor("2025 by month", () -> count(share, R.id.listView) == 2);
        assertTrue(rows(share, R.id.listView).indexOf("2025年11月") < rows(share, R.id.listView).indexOf("2025年01月"));

        share.findViewById(R.id.layout_jthys).performClick();
        SignFamilyActivity families = open(SignFamilyActivity.class, next(share, SignFamilyActivity.class));
        // Waits for the default range's list to answer (rows or empty view) before the range is
        // changed.
        waitFor("friends of the default range", () -> loaded(families));
        families.findViewById(R.id.iv_calendar).performClick();
        ShadowActivityResult range = new ShadowActivityResult(families);
        // The range picker answers with two yyyy-MM-dd extras; the 2025 range lists three
        // families.
        range.deliver(new Intent().putExtra("beginDate", "2025-01-01").putExtra("endDate", "2025-12-31"));
        waitFor("friends of 2025", () -> count(families, R.id.listView) == 3);
        assertTrue(rows(families, R.id.listView).contains("赵敏"));

        share.findViewById(R.id.layout_jjze).performClick();
        Intent bonus = next(share, ShareBounsActivity.class);
        // The total reaches ShareBounsActivity as a float extra and is shown again with two
        // decimals.
        assertEquals(1000f, bonus.getFloatExtra("totalSigningBonus", 0), 0.001);
        ShareBounsActivity bonuses = open(ShareBounsActivity.class, bonus);
        assertEquals("1000.00", text(bonuses, R.id.tv_totalSigningBonus));
        // The default range shows no bonus, while the full 2025 range shows the one booked on
        // 2025年11月20日.
        waitFor("none in the last year", () -> bonuses.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        bonuses.findViewById(R.id.iv_calendar).performClick();
        new ShadowActivityResult(bonuses).deliver(new Intent().putExtra("beginDate", "2025-01-01").putExtra("endDate", "2025-12-31"));
        waitFor("the bonus booked", () -> rows(bonuses, R.id.listView).contains("邀请赵敏成为签约会员"));
        assertTrue(rows(bonuses, R.id.listView).contains("2025年11月20日"));
    }

    @Test
    public void g7ServiceFeeAndInvitedFriends() {
        logIn(LINA);
        // Stores an id card number under idcard in SharedPreferenceUtils before the balance screen
        // opens.
        SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "idcard", "310104198505122346");
        double bonuses = 0;
        // Sums the credit of memberId 2's ledger rows of type signingBonus, other types adding 0;
        // a single 1000 credit gives the string 1000.00, the form the three screens below must
        // show.
        for (JsonObject row : Backend.state().where("ledger", "memberId", "2")) {
            bonuses += "signingBonus".equals(Json.str(row, "type")) ? Json.num(row, "credit") : 0;
        }
        String booked = String.format("%.2f", bonuses);
        // The User extra is built by Gson from the user object inside this member's row.
        User user = new Gson().fromJson(state("user", state("member", LINA)).toString(), User.class);
        MyBalanceActivity2 balance = open(MyBalanceActivity2.class, new Intent().putExtra("user", user));
        waitFor("service fee row", () -> text(balance, R.id.tv_allRebate).equals(booked));
        assertEquals("0.00", text(balance, R.id.tv_rebate));
        balance.findViewById(R.id.layout_lwf).performClick();
        MyServiceChargeActivity charge = open(MyServiceChargeActivity.class, next(balance, MyServiceChargeActivity.class));
        waitFor("friends", () -> count(charge, R.id.listView) == 3);
        waitFor("service fee", () -> text(charge, R.id.tv_allRebate).equals(booked));
        // MyShareActivity must show the same booked total as both service-fee screens.
        MyShareActivity share = open(MyShareActivity.class, new Intent());
        waitFor("bonus total", () -> text(share, R.id.tv_totalSigningBonus).equals(booked));
        assertTrue(rows(charge, R.id.listView).contains("赵敏"));
        charge.findViewById(R.id.tv_invitation).performClick();
        Intent invite = next(charge, MyInvitationActivity.class);
        assertEquals("HL0002", invite.getStringExtra("code"));
        // The invitation Intent from this screen also carries the register URL as codeUrl.
        assertEquals("http://www.shop.example/register.html?code=HL0002", invite.getStringExtra("codeUrl"));
    }

    @Test
    public void g8ProductManagerPerformanceByYearAndMonth() throws Exception {
        // Member 13800000003's rebates read 15.82 before this balance payment and 29.74 after it,
        // a rise of 13.92.
        rebatesOfTheManagerRow("15.82");
        CartJobsTest.paidByBalance("13800000001", "1003", "2");
        rebatesOfTheManagerRow("29.74");

        logIn(LINA);
        // Two pieces of 1007 at 279.8 paid today, 559.60 in all, the year's sale shown below.
        paidOrder("13800000001", 0);
        ProductManagerActivity manager = open(ProductManagerActivity.class, new Intent());
        waitFor("this month's rebate", () -> text(manager, R.id.tv_dateProductRebate).equals("￥44.77"));
        waitFor("this year's sale", () -> text(manager, R.id.tv_totalRebate).equals("44.77"));
        assertEquals("559.60", text(manager, R.id.tv_totalAmount));
        manager.findViewById(R.id.iv_calendar).performClick();
        ShadowActivityResult year = new ShadowActivityResult(manager);
        // The calendar starts SelectDateYActivity at the current year.
        assertEquals(SelectDateYActivity.class.getName(), year.intent.getComponent().getClassName());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.intent.getIntExtra("year", 0));
        year.deliver(new Intent().putExtra("year", 2025));
        // Waits for both the 2025 heading and at least two month rows.
        waitFor("2025 by month", () -> text(manager, R.id.tv_time).equals("2025年业绩统计") && count(manager, R.id.listView) >= 2);

        AbsListView months = (AbsListView) manager.findViewById(R.id.listView);
        // The row at position 1 is built straight from the adapter, so it can be read and tapped
        // without laying out the list; it covers 11.01-11.30.
        View november = months.getAdapter().getView(1, null, months);
        assertTrue(texts(november).contains("11.01-11.30"));
        // Its query button opens PerformanceQueryActivity for November 2025.
        november.findViewById(R.id.tv_performance_query).performClick();
        PerformanceQueryActivity detail = open(PerformanceQueryActivity.class, next(manager, PerformanceQueryActivity.class));
        assertEquals("2025年11月业绩明细", text(detail, R.id.tv_time));
        waitFor("sales of November", () -> count(detail, R.id.listView) == 2);
        assertTrue(rows(detail, R.id.listView).contains("+8.67元"));

        manager.findViewById(R.id.tv_sign_good).performClick();
        SignedGoodActivity goods = open(SignedGoodActivity.class, next(manager, SignedGoodActivity.class));
        waitFor("managed products", () -> count(goods, R.id.listView) == 2);
        // Managed products show their rebate rate, such as 8.0%.
        assertTrue(rows(goods, R.id.listView).contains("8.0%"));
    }

    @Test
    public void g9CompanyStockFromTheRewardScreen() {
        logIn(LINA);
        RewardActivity reward = open(RewardActivity.class, new Intent());
        reward.findViewById(R.id.tv_increment).performClick();
        IncrementActivity increment = open(IncrementActivity.class, next(reward, IncrementActivity.class));
        // A gain of 350.00 over two rows, one of which shows 1350.00.
        waitFor("gain", () -> text(increment, R.id.tv_total).equals("350.00"));
        assertEquals(2, count(increment, R.id.listView));
        assertTrue(rows(increment, R.id.listView).contains("1350.00"));
    }

    @Test
    public void g10MessagesFromTheMineTab() {
        logIn(LINA);
        MainActivity main = mineTab("李娜");
        mine(main).findViewById(R.id.layout_my_message).performClick();
        MyMessageActivity messages = open(MyMessageActivity.class, next(main, MyMessageActivity.class));
        waitFor("messages", () -> count(messages, R.id.listView) == 2);
        // Messages come newest first: 邀请奖励到账 before 签约成功.
        assertTrue(rows(messages, R.id.listView).indexOf("邀请奖励到账") < rows(messages, R.id.listView).indexOf("签约成功"));

        ListView list = (ListView) messages.findViewById(R.id.listView);
        // Tapping the first message opens TextActivity with its body.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TextActivity detail = open(TextActivity.class, next(messages, TextActivity.class));
        assertTrue(text(detail, R.id.textView).contains("赵敏已成为签约会员"));
    }

    @Test
    public void onlyDiamondRightsSeeRewardsAndOthersGoToTheirBalance() {
        // 13800000003 lacks the rights for layout_fun2, and the member-right icon sends this
        // member to the balance screen instead of the invitation screen.
        logIn("13800000003");
        ContributeSystemActivity hub = hub();
        assertEquals(View.GONE, hub.findViewById(R.id.layout_fun2).getVisibility());
        hub.findViewById(R.id.iv_member_right).performClick();
        MyBalanceActivity2 balance = open(MyBalanceActivity2.class, next(hub, MyBalanceActivity2.class));
        waitFor("product manager row", () -> balance.findViewById(R.id.layout_cpjltc).getVisibility() == View.VISIBLE);

        logIn("13800000003");
        MyMessageActivity messages = open(MyMessageActivity.class, new Intent());
        // This member has no messages, so the empty view shows.
        waitFor("empty list", () -> messages.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static JSONObject member(String mobile) throws Exception {
        // Copies the member row for a mobile into an org.json JSONObject through its text.
        return new JSONObject(state("member", mobile).toString());
    }

    /**
     * A paid order of the member made today: amount yuan of product 1001, or (amount 0) two
     * pieces of product 1007 at 279.8.
     */
    @SuppressWarnings("unchecked")
    private static void paidOrder(String mobile, double amount) throws Exception {
        // For example, paidOrder(m, 200) gives one item of 1001 at 200 with amountPaid 200, and
        // paidOrder(m, 0) gives 2 × 279.8 = 559.6.
        JSONObject item = new JSONObject();
        item.put("productId", amount == 0 ? 1007 : 1001);
        item.put("price", amount == 0 ? 279.8 : amount);
        item.put("quantity", amount == 0 ? 2 : 1);
        JSONObject order = new JSONObject();
        order.put("id", state("nextId"));
        // memberId is copied from the member row, so the order belongs to that mobile's member.
        order.put("memberId", member(mobile).get("id"));
        order.put("status", "pendingShipment");
        order.put("amountPaid", amount == 0 ? 559.6 : amount);
        // Paid now, so the order falls within the today and this-month figures the screens
        // compute.
        order.put("paymentDate", System.currentTimeMillis());
        order.put("orderItems", new JSONArray().put(item));
        // Parses the order text with Gson's JsonParser as loaded by State's class loader, calling
        // parseString and getAsJsonObject by reflection, and appends the JsonObject to the orders
        // list that state returns.
        Object record = State.class.getClassLoader().loadClass("com.google.gson.JsonParser")
                .getMethod("parseString", String.class).invoke(null, order.toString());
        ((List<Object>) state("table", "orders")).add(record.getClass().getMethod("getAsJsonObject").invoke(record));
    }

    /** The contribution hub as a member opens it: Home, 贡献体系. */
    private static ContributeSystemActivity hub() {
        // Reaches the hub through Home's 贡献体系 tap, the way a member does.
        ContributeSystemActivity hub = open(ContributeSystemActivity.class, fromHome(ContributeSystemActivity.class));
        waitFor("member totals", () -> !text(hub, R.id.tv_sumPoint).equals("0"));
        return hub;
    }

    private static Intent fromHome(Class<?> expected) {
        MainActivity main = open(MainActivity.class, null);
        // Clears earlier starts, so the peek below sees only what this tap starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tv_contribute).performClick();
        // The tap's start may come later, so the wait lets next read it once it exists.
        waitFor("contribution entry answered", () -> shadowOf(main).peekNextStartedActivity() != null);
        // next gets the expected class: LoginActivity when logged out, the hub otherwise.
        return next(main, expected);
    }

    /**
     * The hub, checked to show as 累计得点 and 累计权益 the totals of its points and capital lists,
     * and the member centre its 权益累计 and the feedback of its months.
     */
    private static ContributeSystemActivity hubWithItsRecords() {
        ContributeSystemActivity hub = hub();
        hub.findViewById(R.id.layout_contribute).performClick();
        // Both lists are opened from the same hub before either is read.
        ContributeActivity points = open(ContributeActivity.class, next(hub, ContributeActivity.class));
        hub.findViewById(R.id.layout_feedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class, next(hub, FeedbackActivity.class));
        // loaded counts rows or a visible empty view as an answer, so members with no records pass
        // too.
        waitFor("both lists", () -> loaded(points) && loaded(feedback));
        AdapterView<?> days = feedback.findViewById(R.id.listView);
        // The total rights come from the first day row's tv_totalRightsOneDay, or 0 when there are
        // no days; the hub and the member centre must both show that figure.
        String rights = days.getCount() == 0 ? "0"
                : text(days.getAdapter().getView(0, null, days), R.id.tv_totalRightsOneDay);
        assertEquals(Float.parseFloat(text(points, R.id.tv_total)), Float.parseFloat(text(hub, R.id.tv_sumPoint)), 0.005);
        assertEquals(Float.parseFloat(rights), Float.parseFloat(text(hub, R.id.tv_totalCapital)), 0.005);
        MemberCenterActivity centre = open(MemberCenterActivity.class, new Intent());
        waitFor("member centre", () -> text(centre, R.id.tv_rightsAmount).startsWith("权益累计 "));
        // substring(5) drops the four characters 权益累计 and the space, so 权益累计 800.00 gives 800.00.
        assertEquals(Float.parseFloat(rights), Float.parseFloat(text(centre, R.id.tv_rightsAmount).substring(5)), 0.005);
        // Then the centre's feedback tiles are checked against its monthly list.
        feedbackOfItsMonths(centre);
        return hub;
    }

    /**
     * ContFeedActivity as the member centre opens it, checked to head its months with the sums of
     * their consumption and recharge feedback, which the centre's tiles show too.
     */
    private static ContFeedActivity feedbackOfItsMonths(MemberCenterActivity centre) {
        // The tiles get their prefix once loaded, so their text is awaited first.
        waitFor("feedback tiles", () -> text(centre, R.id.tv_sumPoint).startsWith("消费回馈累计 "));
        centre.findViewById(R.id.layout_contribute).performClick();
        ContFeedActivity feed = open(ContFeedActivity.class, next(centre, ContFeedActivity.class));
        waitFor("months", () -> loaded(feed));
        AdapterView<?> months = feed.findViewById(R.id.listView);
        double consume = 0;
        double recharge = 0;
        // Builds each month's row from the adapter and sums its consumption and recharge amounts;
        // months of 10.00 and 5.50 would give 15.50, which tv_sumPoint must match within 0.005.
        for (int i = 0; i < months.getCount(); i++) {
            View month = months.getAdapter().getView(i, null, months);
            consume += Double.parseDouble(text(month, R.id.tv_consumeFeedbackAmount));
            recharge += Double.parseDouble(text(month, R.id.tv_rechargeFeedbackAmount));
        }
        assertEquals(consume, Double.parseDouble(text(feed, R.id.tv_sumPoint)), 0.005);
        assertEquals(recharge, Double.parseDouble(text(feed, R.id.tv_totalCapital)), 0.005);
        // The centre's tiles put a label before the exact text the feed shows.
        assertEquals("消费回馈累计 " + text(feed, R.id.tv_sumPoint), text(centre, R.id.tv_sumPoint));
        assertEquals("充值回馈累计 " + text(feed, R.id.tv_totalCapital), text(centre, R.id.tv_totalCapital));
        return feed;
    }

    /**
     * 王强's 产品经理提成 row on MyBalanceActivity2 as the hub opens it, checked to show all his
     * rebates (as given) and today's, as ProductManagerActivity shows them (no sale of his is of
     * an earlier day of this month).
     */
    private static void rebatesOfTheManagerRow(String rebates) {
        logIn("13800000003");
        ContributeSystemActivity hub = hub();
        hub.findViewById(R.id.iv_member_right).performClick();
        MyBalanceActivity2 balance = open(MyBalanceActivity2.class, next(hub, MyBalanceActivity2.class));
        // Waits for the 产品经理提成 total to read the given rebates.
        waitFor("product manager row", () -> text(balance, R.id.tv_allProductRebate).equals(rebates));
        balance.findViewById(R.id.layout_cpjltc).performClick();
        ProductManagerActivity manager = open(ProductManagerActivity.class, next(balance, ProductManagerActivity.class));
        waitFor("his rebates", () -> text(manager, R.id.tv_productRebate).equals(rebates));
        // The manager screen's date rebate is the balance row's tv_productRebate with ￥ before it.
        assertEquals(text(manager, R.id.tv_dateProductRebate), "￥" + text(balance, R.id.tv_productRebate));
    }

    private static boolean loaded(Activity list) {
        // True once the list has rows or its empty view shows; either way its load has answered.
        return count(list, R.id.listView) > 0 || list.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) {
        try {
            // Resolves the started Intent's component class so open can launch it; an unknown name
            // fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text in a QR code an image view shows. */
    private static String decode(ImageView view) throws Exception {
        // Reads the drawable's ARGB pixels row by row, with a stride of one width, into the int
        // array ZXing's RGBLuminanceSource takes.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer and QRCodeReader decode the image; ZXing throws when it finds no
        // readable code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The activity a screen started for a result, and handing a result back to that screen. */
    private static class ShadowActivityResult {
        /**
         * The screen that asked for the result.
         */
        final Activity from;
        /**
         * The Intent of that request, used to open the picker and to match the result to it.
         */
        final Intent intent;

        ShadowActivityResult(Activity from) {
            this.from = from;
            // Peeks rather than takes, so the request stays queued; construct this only after the
            // click that starts it.
            this.intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        }

        void deliver(Activity picker) {
            // Hands back whatever result Intent the picker set.
            deliver(shadowOf(picker).getResultIntent());
        }

        void deliver(Intent data) {
            // Delivers data as RESULT_OK; receiveResult matches it to the request through that
            // same Intent.
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, data);
        }
    }
}
