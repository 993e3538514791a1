/*
 * Robolectric tests of the wallet screens against the in-process backend state. Each test logs a
 * member in by calling State through reflection, opens wallet, ledger, recharge, withdrawal,
 * bonus, consumption, coupon and help activities, clicks and types as a user would, and checks
 * both the shown texts and backend tables read back as JSON. Screens that return results are
 * chained by hand: a click records the started intent, the target activity is opened from it, and
 * its result intent is handed back with receiveResult. Filter popups are driven by pick, date
 * wheels by drag, and asynchronous loads are awaited with waitFor polls.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.welteria.healthLife.model.BankCard;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.ui.activity.AccountDetailActivity;
import com.welteria.healthLife.ui.activity.AccountDetailActivity2;
import com.welteria.healthLife.ui.activity.AddBankCardActivity;
import com.welteria.healthLife.ui.activity.BalanceDetailActivity;
import com.welteria.healthLife.ui.activity.BankCardManagerActivity;
import com.welteria.healthLife.ui.activity.BonusDetailActivity;
import com.welteria.healthLife.ui.activity.CashCouponDetailActivity;
import com.welteria.healthLife.ui.activity.ConsumeDetailActivity;
import com.welteria.healthLife.ui.activity.DiscountActivity;
import com.welteria.healthLife.ui.activity.DiscountDetailActivity;
import com.welteria.healthLife.ui.activity.HelpActivity;
import com.welteria.healthLife.ui.activity.MyBalanceActivity2;
import com.welteria.healthLife.ui.activity.MyWalletActivity;
import com.welteria.healthLife.ui.activity.PayFailureActivity;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
import com.welteria.healthLife.ui.activity.RechargeActivity;
import com.welteria.healthLife.ui.activity.RechargeDetailActivity;
import com.welteria.healthLife.ui.activity.RedEnvelopeActivity;
import com.welteria.healthLife.ui.activity.SelectDateYMActivity;
import com.welteria.healthLife.ui.activity.SelectDateYMDActivity;
import com.welteria.healthLife.ui.activity.TransferActivity;
import com.welteria.healthLife.ui.activity.TransferDetailActivity;
import com.welteria.healthLife.ui.activity.TransferSuccessActivity;
import com.welteria.healthLife.ui.activity.TransferVerifyActivity;
import com.welteria.healthLife.ui.fragment.AllAccountFragment;
import com.welteria.healthLife.ui.fragment.ExpiredCouponFragment;
import com.welteria.healthLife.ui.fragment.IncomeFragment;
import com.welteria.healthLife.utils.SharedPreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import server.Backend;
import server.CartApi;
import server.State;

/** F1 to F7: wallet, ledgers, recharge, withdraw, bonus ledgers, consumption, red envelopes. */
public class WalletJobsTest extends AppTest {

    @Test
    public void f1WalletAndBalanceOverviewShowTheMembersMoney() throws Exception {
        // Member 13800000001's backend records carry the 500 balance and the ledger rows these
        // checks expect; the returned JSON record feeds user(), which builds the User extra.
        JSONObject member = logInMember("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)
                .putExtra("user", user(member));
        MyWalletActivity wallet = open(MyWalletActivity.class, intent);
        // The figures arrive from the server after the screen opens, so the first one is polled
        // for; the others are read once it is there.
        waitFor("wallet figures", () -> "500.00".equals(text(wallet, R.id.tv_enableBalance)));
        assertEquals("500.00", text(wallet, R.id.tv_balance));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tv_hytq).getVisibility());
        assertTrue(texts(wallet.getWindow().getDecorView()).contains("余额明细"));

        wallet.findViewById(R.id.tv_detail).performClick();
        Intent detail = started(wallet);
        assertEquals(BalanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The wallet passes the enable balance on as a float extra; a delta of 0 requires exactly
        // 500.
        assertEquals(500f, detail.getFloatExtra("enableBalance", 0), 0);

        MyBalanceActivity2 balance = open(MyBalanceActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBalanceActivity2.class).putExtra("user", user(member)));
        waitFor("balance figures", () -> "500.00".equals(text(balance, R.id.tv_allRecharge)));
        // This field shows the float's own text, "500.0", while the totals around it use two
        // decimals.
        assertEquals("500.0", text(balance, R.id.tv_balance));
        assertEquals("20.00", text(balance, R.id.tv_blanceDiscount));
        assertEquals("0.00", text(balance, R.id.tv_todayStock));
        assertEquals(View.GONE, balance.findViewById(R.id.layout_lwf).getVisibility());

        balance.findViewById(R.id.tv_account_detail).performClick();
        AccountDetailActivity account = open(AccountDetailActivity.class, started(balance));
        AdapterView<?> list = account.findViewById(R.id.listView);
        // Two rows for the current month are expected before any filter is applied.
        waitFor("a month of rows", () -> list.getAdapter().getCount() == 2);
        assertEquals("收入 ￥300.0", text(account, R.id.tv_income));
        assertEquals("支出 ￥100.0", text(account, R.id.tv_expend));
        account.findViewById(R.id.layout_income_expend).performClick();
        // Position 1 of the filter grid is the income choice: the wait requires one row left and
        // the expense total hidden.
        pick(1);
        waitFor("income only", () -> list.getAdapter().getCount() == 1
                && account.findViewById(R.id.tv_expend).getVisibility() == View.GONE);
        assertTrue(texts(list).contains("充值回馈: +30.0"));

        // the expenditure pick's reply comes in but is handled only after income is picked again
        account.findViewById(R.id.layout_income_expend).performClick();
        // Position 2 is the expenditure choice; the sleep gives its reply time to come in before
        // income is picked again.
        pick(2);
        Thread.sleep(300);
        account.findViewById(R.id.layout_income_expend).performClick();
        pick(1);
        // The wait ends as soon as any row shows, and the exact count is asserted after it, so an
        // extra row from the expenditure reply fails the test instead of being waited out.
        waitFor("income only again", () -> list.getAdapter().getCount() >= 1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list).contains("充值回馈: +30.0"));
    }

    @Test
    public void f2BalanceLedgerFiltersByKindAndDateRange() throws Exception {
        logInMember("13800000001");
        BalanceDetailActivity ledger = open(BalanceDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BalanceDetailActivity.class).putExtra("enableBalance", 500f));
        AdapterView<?> list = ledger.findViewById(R.id.listView);
        // The ledger's default window holds three balance rows of member 1, with totals in two
        // decimals.
        waitFor("a year of rows", () -> list.getAdapter().getCount() == 3);
        assertEquals("收入 ￥500.00", text(ledger, R.id.tv_income));
        assertEquals("支出 ￥100.00", text(ledger, R.id.tv_expend));

        ledger.findViewById(R.id.layout_income_expend).performClick();
        // Position 3 filters to withdrawals: a single row, shown as -100.00, and the income total
        // hidden.
        pick(3);
        waitFor("withdrawals only", () -> list.getAdapter().getCount() == 1
                && ledger.findViewById(R.id.tv_income).getVisibility() == View.GONE);
        assertTrue(texts(list).contains("-100.00"));

        ledger.findViewById(R.id.layout_income_expend).performClick();
        // Position 0 clears the filter and brings all three rows back.
        pick(0);
        waitFor("all rows again", () -> list.getAdapter().getCount() == 3);
        // the income tab's popup closed without a pick leaves the filter as it was
        ledger.findViewById(R.id.layout_my_income).performClick();
        // Clicking the popup's blank area closes it without a pick, so the filter stays on all
        // rows before the date range is changed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.blank).performClick();
        ledger.findViewById(R.id.iv_calendar).performClick();
        Intent pickDates = started(ledger);
        SelectDateYMDActivity picker = open(SelectDateYMDActivity.class, pickDates);
        // With the start date cleared, confirming is refused with a toast and the picker stays
        // open.
        picker.findViewById(R.id.iv_delete).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
        // The year wheel moves one item later and the month wheel one item earlier, which gives a
        // start date different from the beginDate the ledger passed in, as the next assertion
        // checks.
        drag(picker.findViewById(R.id.wheel_year), 1);
        drag(picker.findViewById(R.id.wheel_month), -1);
        String begin = text(picker, R.id.tv_start);
        assertFalse(begin.equals(pickDates.getStringExtra("beginDate")));
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(begin, shadowOf(picker).getResultIntent().getStringExtra("beginDate"));

        // The expected count comes from the backend ledger itself: member 1's balance rows created
        // at or after midnight of the picked start date, parsed in the default time zone.
        long from = new SimpleDateFormat("yyyy-MM-dd").parse(begin).getTime();
        long inRange = 0;
        JSONArray rows = table("ledger");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt("memberId") == 1 && "balance".equals(row.getString("account")) && row.getLong("createdDate") >= from) {
                inRange++;
            }
        }
        // The picker's result intent is handed to the ledger through receiveResult, the same way
        // each result is returned to its caller in these tests.
        shadowOf(ledger).receiveResult(pickDates, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Copied into a final local so the lambda can read it.
        long expected = inRange;
        // tv_time writes dates with dots, so the begin date is compared after each '-' becomes
        // '.'.
        waitFor("rows of the picked range", () -> list.getAdapter().getCount() == expected
                && text(ledger, R.id.tv_time).startsWith(begin.replace('-', '.')));
    }

    @Test
    public void f2MonthLedgerTabsAndTheMonthPicker() throws Exception {
        logInMember("13800000001");
        // rowDay is ten days before today; its year and 1-based month are where the wheels are
        // dragged later, the month in which the test expects the +300.00 income row.
        Calendar rowDay = Calendar.getInstance();
        rowDay.add(Calendar.DAY_OF_MONTH, -10);
        int year = rowDay.get(Calendar.YEAR);
        int month = rowDay.get(Calendar.MONTH) + 1;
        AccountDetailActivity2 detail = open(AccountDetailActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity2.class));
        detail.findViewById(R.id.layout_income).performClick();
        // fragment() skips fragments without a view, so this waits until the income tab's view
        // exists before reading its list.
        waitFor("income tab", () -> fragment(detail, IncomeFragment.class) != null);
        Fragment income = fragment(detail, IncomeFragment.class);
        AdapterView<?> list = income.getView().findViewById(R.id.listView);
        // Either outcome ends the wait: rows for this month, or the empty view when the month has
        // no income.
        waitFor("this month's income", () -> list.getAdapter().getCount() > 0
                || income.getView().findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);

        income.getView().findViewById(R.id.iv_calendar).performClick();
        Intent pickMonth = started(detail);
        SelectDateYMActivity picker = open(SelectDateYMActivity.class, pickMonth);
        // One item back on the year wheel selects last year, and the result's year extra must
        // equal the current year minus one; last year's chosen month shows the empty view.
        drag(picker.findViewById(R.id.wheel_year), -1);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1, shadowOf(picker).getResultIntent().getIntExtra("year", 0));
        shadowOf(detail).receiveResult(pickMonth, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor("a month of last year", () -> income.getView().findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);

        income.getView().findViewById(R.id.iv_calendar).performClick();
        pickMonth = started(detail);
        picker = open(SelectDateYMActivity.class, pickMonth);
        // The second picker is taken to start at last year and the current month, so the wheels
        // move by the differences to rowDay's year and month; for example, with rowDay in the
        // previous month of the same year, the year moves +1 and the month -1.
        drag(picker.findViewById(R.id.wheel_year), year - (Calendar.getInstance().get(Calendar.YEAR) - 1));
        drag(picker.findViewById(R.id.wheel_month), month - (Calendar.getInstance().get(Calendar.MONTH) + 1));
        // The picker shows year and month with the month padded to two digits.
        assertEquals(year + "-" + String.format("%02d", month), text(picker, R.id.tv_time));
        picker.findViewById(R.id.tv_confirm).performClick();
        shadowOf(detail).receiveResult(pickMonth, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor("the month's income", () -> list.getAdapter().getCount() > 0);
        assertTrue(texts(list).contains("+300.00"));
        // No '-' anywhere in the income list means no expense row was mixed in.
        assertFalse(texts(list).contains("-"));

        detail.findViewById(R.id.layout_all).performClick();
        Fragment all = fragment(detail, AllAccountFragment.class);
        AdapterView<?> allList = all.getView().findViewById(R.id.listView);
        // The all tab's count for this month is checked against member 1's balance ledger rows
        // whose creation time falls in the current year and month.
        long thisMonth = rowsOfMonth(Calendar.getInstance());
        waitFor("this month, all rows", () -> allList.getAdapter().getCount() == thisMonth);
    }

    @Test
    public void f3RechargeGoesToTheBillingServiceAndRecordsAreListed() throws Exception {
        logInMember("13800000001");
        RechargeActivity recharge = open(RechargeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)
                .putExtra("balance", 500f).putExtra("flag", 0));
        assertEquals("500.00元", text(recharge, R.id.tv_balance));
        // Confirming with no amount is refused with a toast before any payment is created.
        recharge.findViewById(R.id.tv_recharge).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.et_amount, "100");
        // With 100 entered and Alipay chosen, the payment never completes here, so the flow is
        // expected to end on PayFailureActivity.
        recharge.findViewById(R.id.layout_alipay).performClick();
        recharge.findViewById(R.id.tv_recharge).performClick();
        Intent failure = waitForStart(recharge, PayFailureActivity.class);
        assertTrue(failure != null);
        // The backend keeps the attempt as a single payment of type DEPOSIT_RECHARGE, amount 100,
        // status wait, and the balance stays 500.
        JSONObject payment = table("payments").getJSONObject(0);
        assertEquals("DEPOSIT_RECHARGE", payment.getString("type"));
        assertEquals(100, payment.getDouble("amount"), 0);
        assertEquals("wait", payment.getString("status"));
        assertEquals(500, member("13800000001").getDouble("balance"), 0);

        RechargeDetailActivity records = open(RechargeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeDetailActivity.class));
        AdapterView<?> list = records.findViewById(R.id.listView);
        // Only the two recharge records of 300 and 200 are listed; the waiting 100 payment is not
        // among them.
        waitFor("recharges", () -> list.getAdapter().getCount() == 2);
        assertTrue(texts(list).contains("+300.0"));
        assertTrue(texts(list).contains("+200.0"));
    }

    @Test
    public void f4WithdrawToANewBankCard() throws Exception {
        logInMember("13800000001");
        ActivityController<TransferActivity> controller = build(TransferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class).putExtra("balance", 500f));
        TransferActivity transfer = controller.get();
        // Confirming before a card is chosen is refused with a toast.
        transfer.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());

        transfer.findViewById(R.id.layout_bank_card).performClick();
        Intent toCards = started(transfer);
        // The card manager is kept as a controller so it can be paused and stopped while the add
        // screen is in front and restarted and resumed afterwards, after which its list is
        // expected to show the new card.
        ActivityController<BankCardManagerActivity> cardsController = build(BankCardManagerActivity.class, toCards);
        BankCardManagerActivity cards = cardsController.get();
        waitFor("no cards yet", () -> cards.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        cards.findViewById(R.id.tv_add_bankcard).performClick();
        AddBankCardActivity add = open(AddBankCardActivity.class, started(cards));
        cardsController.pause().stop();
        // An eight-digit number is refused with the wrong-number toast; the 19-digit number with
        // spaces is accepted, and the add screen finishes once the card is saved.
        type(add, R.id.et_bankNumber, "1234 5678");
        add.findViewById(R.id.tv_confirm).performClick();
        waitFor("wrong number answer", () -> "请输入正确的银行卡号".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.et_bankNumber, "6222 0202 0011 2345 678");
        add.findViewById(R.id.tv_confirm).performClick();
        waitFor("card saved", add::isFinishing);
        cardsController.restart().resume();
        AdapterView<?> cardList = cards.findViewById(R.id.listView);
        waitFor("the new card", () -> cardList.getAdapter().getCount() == 1);
        // The saved card's row is expected to show its bank name and the last four digits, 5678.
        assertTrue(texts(cardList).contains("中国工商银行"));
        assertTrue(texts(cardList).contains("尾号5678"));
        // Clicking the card finishes the manager with a result, whose code and intent are handed
        // to the transfer screen, which then shows the card's last four digits.
        cardList.performItemClick(null, 0, 0);
        assertTrue(cards.isFinishing());
        shadowOf(transfer).receiveResult(toCards, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("(尾号 5678)", text(transfer, R.id.tv_bankNumber));

        // With a card chosen and 120 entered, the confirm click opens the verify screen instead of
        // showing a toast.
        type(transfer, R.id.et_amount, "120");
        transfer.findViewById(R.id.tv_confirm).performClick();
        Intent toVerify = started(transfer);
        TransferVerifyActivity verify = open(TransferVerifyActivity.class, toVerify);
        // The member's phone is shown with its middle four digits masked: 138, four stars, then
        // 0001.
        assertEquals("验证码将发送至 138****0001", text(verify, R.id.tv_phone));
        verify.findViewById(R.id.tv_code).performClick();
        // The code is read from the backend state once the send click has made the server generate
        // it.
        waitFor("code sent", () -> Backend.state().smsCode("13800000001") != null);
        type(verify, R.id.et_code, Backend.state().smsCode("13800000001"));
        verify.findViewById(R.id.tv_confirm).performClick();
        // The verify screen's result goes back to the transfer screen, which then sends the
        // withdrawal and starts the success screen, found among the started intents by
        // waitForStart.
        shadowOf(transfer).receiveResult(toVerify, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        TransferSuccessActivity success = open(TransferSuccessActivity.class, waitForStart(transfer, TransferSuccessActivity.class));
        assertEquals("￥120", text(success, R.id.tv_amount));
        assertEquals("中国工商银行(尾号 5678)", text(success, R.id.tv_bank));
        // The backend balance drops from 500 to 380 after the withdrawal of 120.
        assertEquals(380, member("13800000001").getDouble("balance"), 0);

        transfer.findViewById(R.id.tv_detail).performClick();
        TransferDetailActivity records = open(TransferDetailActivity.class, started(transfer));
        AdapterView<?> list = records.findViewById(R.id.listView);
        waitFor("the withdrawal", () -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list).contains("转出120.0元"));
        // The record shows the amount as a float and a pending status.
        assertTrue(texts(list).contains("审核中"));
    }

    @Test
    public void withdrawalRefusesAWrongCodeAndMoreThanTheBalance() throws Exception {
        logInMember("13800000001");
        get("member/withdrawal/saveBank?bankNumber=6217000010001234567");
        // The card is saved through the backend API and read back from the bankCards table as the
        // app's BankCard model, so no card screens are needed to choose it.
        BankCard card = new Gson().fromJson(table("bankCards").getJSONObject(0).toString(), BankCard.class);
        TransferActivity transfer = open(TransferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class).putExtra("balance", 500f));
        transfer.findViewById(R.id.layout_bank_card).performClick();
        Intent toCards = started(transfer);
        // The card manager's result is built by hand, with the card under the bankCard extra.
        shadowOf(transfer).receiveResult(toCards, Activity.RESULT_OK, new Intent().putExtra("bankCard", card));

        // 600 is more than the 500 passed in, so it is refused on the device; "." counts as no
        // amount; neither click starts an activity.
        type(transfer, R.id.et_amount, "600");
        transfer.findViewById(R.id.tv_confirm).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.et_amount, ".");
        transfer.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        assertNull(started(transfer));

        type(transfer, R.id.et_amount, "300");
        get("member/withdrawal/zgjkygenerateCode");
        // The code the server generated is read from the state; each withdrawal below skips the
        // verify screen and hands a code straight back.
        String code = Backend.state().smsCode("13800000001");
        // A wrong code is made from the real one by adding 1 modulo a million and padding to six
        // digits, for example 999999 becomes 000000, so a six-digit code always differs; the
        // server refuses it and the balance stays 500.
        withdraw(transfer, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        waitFor("wrong code answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, member("13800000001").getDouble("balance"), 0);

        // The right code withdraws 300, leaving 200.
        withdraw(transfer, code);
        waitForStart(transfer, TransferSuccessActivity.class);
        get("member/withdrawal/zgjkygenerateCode");
        // A fresh code with the same 300 is refused by the server as over balance, so the balance
        // stays 200 and only one withdrawal row exists.
        withdraw(transfer, Backend.state().smsCode("13800000001"));
        waitFor("over balance answer", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, member("13800000001").getDouble("balance"), 0);
        assertEquals(1, table("withdrawals").length());

        // the last card deleted leaves the empty view
        BankCardManagerActivity cards = open(BankCardManagerActivity.class, toCards);
        // The card manager is opened again from the intent saved earlier.
        AdapterView<?> cardList = cards.findViewById(R.id.listView);
        waitFor("the card", () -> cardList.getAdapter().getCount() == 1);
        // The first row's view is built from the adapter and its delete button clicked; clicking
        // the confirm dialog's positive button deletes the card on the backend, leaving the
        // bankCards table empty.
        cardList.getAdapter().getView(0, null, cardList).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("empty view", () -> cards.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        assertEquals(0, table("bankCards").length());
    }

    @Test
    public void f5BonusGiftAndDiscountLedgers() throws Exception {
        // Member 13800000002 is the one with the bonus records.
        JSONObject member = logInMember("13800000002");
        MyWalletActivity wallet = open(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class).putExtra("user", user(member)));
        // Clicking this section loads the bonus figures: a total of 50.00 and a frozen balance of
        // 300.00.
        wallet.findViewById(R.id.layout_yzjj).performClick();
        waitFor("bonus figures", () -> "奖金总额(元): 50.00".equals(text(wallet, R.id.tv_syze)));
        assertEquals("300.00", text(wallet, R.id.tv_frozenBalance));
        wallet.findViewById(R.id.tv_detail).performClick();
        BonusDetailActivity bonus = open(BonusDetailActivity.class, started(wallet));
        assertEquals("1000.00", text(bonus, R.id.tv_totalSigningBonus));
        AdapterView<?> list = bonus.findViewById(R.id.listView);
        // The bonus ledger's default window already holds the -50.0 row.
        waitFor("the last year's row", () -> texts(list).contains("-50.0"));
        // sinceTheSigning widens the date range, after which both bonus rows appear and the income
        // total reads 1000.00.
        sinceTheSigning(bonus);
        waitFor("bonus rows", () -> list.getAdapter().getCount() == 2);
        assertEquals("收入 ￥1000.00", text(bonus, R.id.tv_income));
        assertTrue(texts(list).contains("-50.0"));

        bonus.findViewById(R.id.layout_my_income).performClick();
        // Position 1 of the income popup leaves no rows, so the empty view shows.
        pick(1);
        waitFor("no advance-bonus income", () -> bonus.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);

        bonus.findViewById(R.id.layout_discount).performClick();
        DiscountDetailActivity discounts = open(DiscountDetailActivity.class, started(bonus));
        assertEquals("50.00", text(discounts, R.id.tv_frozenSigningBonus));
        AdapterView<?> booked = discounts.findViewById(R.id.listView);
        // The discount screen's default window is empty; widening the range shows the booked
        // signing bonus of 1000.00 with its date.
        waitFor("none in the last year", () -> discounts.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        sinceTheSigning(discounts);
        waitFor("the signing bonus booked", () -> texts(booked).contains("1000.00"));
        assertTrue(texts(booked).contains("2025年11月20日"));

        DiscountActivity gifts = open(DiscountActivity.class, new Intent(RuntimeEnvironment.getApplication(), DiscountActivity.class));
        AdapterView<?> giftList = gifts.findViewById(R.id.listView);
        waitFor("gift money", () -> giftList.getAdapter().getCount() == 1);
        // The gift screen writes its income total without two-decimal formatting.
        assertEquals("收入 ￥150.5", text(gifts, R.id.tv_income));
        assertTrue(texts(giftList).contains("签约赠金"));
    }

    @Test
    public void f6PaymentsByBalanceShowInConsumptionAndTheLedger() throws Exception {
        // After member 1 logs in, an order is made through the backend API alone: two of product
        // 1001 go into the cart, every line is checked, and the order is created with the
        // URL-encoded cart tag.
        logInMember("13800000001");
        get("cart/add?id=1001&quantity=2");
        get("cart/checkAll?checked=true");
        get("member/order/create?receiverId=1&cartToken=" + URLEncoder.encode(CartApi.cartTag(Backend.state()), "UTF-8"));
        // The last row of the orders table is the order just created; its sn and amount payable
        // drive the payment.
        JSONArray orders = table("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        String sn = order.getString("sn");
        double payable = order.getDouble("amountPayable");
        get("member/order/generateCode");
        get("member/order/payByBalance?orderSns=" + sn + "&balance=" + payable + "&generateCode=" + Backend.state().smsCode("13800000001"));
        // A payment code is generated and the order is paid from the balance for its full amount
        // with that code; the balance drops by the payable amount, within 0.001 for double
        // rounding.
        assertEquals(500 - payable, member("13800000001").getDouble("balance"), 0.001);

        ConsumeDetailActivity consume = open(ConsumeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsumeDetailActivity.class));
        AdapterView<?> list = consume.findViewById(R.id.listView);
        // Six paid orders are listed, the new one among them.
        waitFor("paid orders", () -> list.getAdapter().getCount() == 6);
        // The total is the new order's reward points with ".00" appended to the stored text.
        assertEquals(order.getString("rewardPoint") + ".00", text(consume, R.id.tv_total));
        // The first row of the list is built from the adapter; it holds the new order, shown with
        // the payable amount and a paid status.
        View first = list.getAdapter().getView(0, null, (android.view.ViewGroup) list);
        assertTrue(texts(first).contains("+" + payable));
        assertTrue(texts(first).contains("已支付"));
        AdapterView<?> items = first.findViewById(R.id.listView);
        // Clicking the first item of that row's nested list opens ProductDetailActivity for
        // product 1001.
        items.getAdapter().getView(0, null, (android.view.ViewGroup) items).performClick();
        Intent product = started(consume);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("productId"));

        BalanceDetailActivity ledger = open(BalanceDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BalanceDetailActivity.class).putExtra("enableBalance", (float) (500 - payable)));
        AdapterView<?> rows = ledger.findViewById(R.id.listView);
        // One more row than the three the ledger showed before any payment: the order payment,
        // shown with the payable amount in two decimals.
        waitFor("the payment in the ledger", () -> rows.getAdapter().getCount() == 4);
        assertTrue(texts(rows).contains("订单支付"));
        assertTrue(texts(rows).contains("-" + String.format("%.2f", payable)));
    }

    @Test
    public void f7RedEnvelopesCashCouponsAndHelp() throws Exception {
        JSONObject member = logInMember("13800000001");
        RedEnvelopeActivity envelopes = open(RedEnvelopeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedEnvelopeActivity.class));
        AdapterView<?> usable = envelopes.findViewById(R.id.listView);
        // Member 1 has two usable coupons; one carries the minimum-spend text checked below.
        waitFor("usable coupons", () -> usable.getAdapter().getCount() == 2);
        assertTrue(texts(usable).contains("满100元可用"));
        envelopes.findViewById(R.id.layout_expired).performClick();
        // Both the expired fragment's view and its list's adapter must exist before the count can
        // be read, so the wait checks both.
        waitFor("expired tab", () -> fragment(envelopes, ExpiredCouponFragment.class) != null
                && ((AdapterView<?>) fragment(envelopes, ExpiredCouponFragment.class).getView().findViewById(R.id.lv_coupon)).getAdapter() != null);
        assertEquals(1, ((AdapterView<?>) fragment(envelopes, ExpiredCouponFragment.class).getView()
                .findViewById(R.id.lv_coupon)).getAdapter().getCount());

        envelopes.findViewById(R.id.tv_detail).performClick();
        Intent toCoupons = started(envelopes);
        // The coupon intent is taken while member 1 is logged in, then member 2 logs in before the
        // detail screen opens, so the screen loads member 2's cash coupons.
        logInMember("13800000002");
        CashCouponDetailActivity coupons = open(CashCouponDetailActivity.class, toCoupons);
        AdapterView<?> list = coupons.findViewById(R.id.listView);
        waitFor("cash coupon rows", () -> texts(list).contains("-50.0"));
        coupons.findViewById(R.id.layout_income_expend).performClick();
        // Position 2 is the expense filter: one row, the income total hidden, and the expense
        // total 50.0.
        pick(2);
        waitFor("expenses only", () -> list.getAdapter().getCount() == 1
                && coupons.findViewById(R.id.tv_income).getVisibility() == View.GONE);
        assertEquals("支出 ￥50.0", text(coupons, R.id.tv_expend));

        MyWalletActivity wallet = open(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class).putExtra("user", user(member)));
        wallet.findViewById(R.id.tv_help).performClick();
        Intent toHelp = started(wallet);
        HelpActivity help = open(HelpActivity.class, toHelp);
        WebView web = help.findViewById(R.id.webView);
        // The help screen's WebView loads this help URL.
        assertEquals("http://www.help-site.example/appIndex.html", shadowOf(web).getLastLoadedUrl());
        // The same URL from the intent's url extra, fetched over HTTP, must contain the help
        // page's title text.
        assertTrue(get(toHelp.getStringExtra("url")).contains("帮助中心"));
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Logs the member in on the device and keeps the prefs the login and Mine tab keep. */
    private static JSONObject logInMember(String mobile) throws JSONException {
        // State.member finds the record by mobile and State.login logs it in; the record's JSON
        // text is parsed back, and the mobile and the attributeValue0 field are stored in shared
        // preferences under username and idcard.
        Object member = call("member", mobile);
        call("login", member);
        JSONObject record = new JSONObject(member.toString());
        SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "username", mobile);
        SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "idcard", record.getString("attributeValue0"));
        return record;
    }

    /** Calls the backend stand-in's state (its gson classes live outside the sandbox, so by reflection). */
    private static Object call(String method, Object... args) {
        try {
            // Methods are matched by name and argument count only, and the first match in
            // getMethods order is invoked on the current state.
            for (Method m : State.class.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(Backend.state(), args);
                }
            }
            throw new AssertionError("no State." + method);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including one thrown inside the invoked method, fails the
            // test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** A table of the state as JSON text read back. */
    private static JSONArray table(String name) throws JSONException {
        // The table object's text is parsed into an org.json array, a snapshot that later state
        // changes do not alter.
        return new JSONArray(call("table", name).toString());
    }

    /** The member as the app's screens hold it (what login/get_member answers). */
    /** Picks on the screen's date range, from 13800000005's signing on 2025-11-20 up to today. */
    private static void sinceTheSigning(Activity screen) {
        // Clicks the calendar, takes the picker intent started for a result, and answers it
        // directly with a fixed begin date and today's date in yyyy-MM-dd, without opening the
        // picker.
        screen.findViewById(R.id.iv_calendar).performClick();
        Intent pickDates = shadowOf(screen).getNextStartedActivityForResult().intent;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Intent range = new Intent().putExtra("beginDate", "2025-11-20").putExtra("endDate", today);
        shadowOf(screen).receiveResult(pickDates, Activity.RESULT_OK, range);
    }

    private static User user(JSONObject member) {
        // The member is looked up again by the record's mobile, State.user turns it into a user
        // object, and its JSON text becomes the app's User model through Gson.
        return new Gson().fromJson(call("user", call("member", member.optString("mobile"))).toString(), User.class);
    }

    private static JSONObject member(String mobile) throws JSONException {
        // A fresh read of the member record, used to check balances after payments and
        // withdrawals.
        return new JSONObject(call("member", mobile).toString());
    }

    /** Rows of member 1's balance ledger in the month of this day. */
    private static long rowsOfMonth(Calendar day) throws JSONException {
        // One Calendar is reused for each row; year and month are compared in the default time
        // zone, and only member 1's balance rows are counted.
        long count = 0;
        JSONArray rows = table("ledger");
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt("memberId") == 1 && "balance".equals(row.getString("account"))) {
                c.setTimeInMillis(row.getLong("createdDate"));
                if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A GET to the backend stand-in, as the device would send it; the body. */
    private static String get(String path) throws Exception {
        // Paths not starting with http get the app API base in front; absolute URLs are used as
        // they are. The whole body is read as UTF-8, and a failing status throws from
        // getInputStream.
        URL url = new URL(path.startsWith("http") ? path : "http://www.shop.example/app/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Hands a code back from the verify screen and lets the transfer go to the server. */
    private static void withdraw(TransferActivity transfer, String code) {
        // The verify screen is not opened: the transfer screen gets RESULT_OK with the code extra,
        // which lets it send the withdrawal.
        transfer.findViewById(R.id.tv_confirm).performClick();
        Intent toVerify = started(transfer);
        shadowOf(transfer).receiveResult(toVerify, Activity.RESULT_OK, new Intent().putExtra("code", code));
    }

    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        // Only a fragment whose view exists counts, so one added but not yet created is treated as
        // absent and null is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static Intent waitForStart(Activity activity, Class<? extends Activity> type) {
        // A one-element array carries the match out of the lambda. Each poll takes started intents
        // one by one until none remain, dropping those of other classes, and stops at the first of
        // the wanted class.
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            for (Intent i = started(activity); i != null; i = started(activity)) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Picks a position of the filter popup last shown. */
    private static void pick(int position) {
        // The latest popup's grid gets an item click at the position, which is also passed as the
        // item id.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> grid = popup.getContentView().findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
    }

    /** Drags a wheel by whole items (positive: to later items) and lets it settle. */
    private static void drag(View wheel, int items) {
        // One wheel item is taken as 18sp times 2.2 in pixels; for example, at a density of 1 that
        // is 39.6, cut to 39, so dragging 2 items moves the touch from y 200 up to 122, and
        // negative counts move it down.
        int itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                wheel.getResources().getDisplayMetrics()) * 2.2f);
        // Down, move and up are spread one second apart, so the gesture reads as a slow drag.
        long down = SystemClock.uptimeMillis();
        float y = 200;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, 10, y - items * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 10, y - items * itemHeight, 0));
        // Idling the main looper for half a second lets the wheel settle on an item before its
        // value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
