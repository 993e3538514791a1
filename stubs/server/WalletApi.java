// The backend stand-in for the app's tests and start: the wallet (member money figures, ledgers,
// recharge requests, bank cards and withdrawals, consumption history). Ledger rows are "ledger"
// records (memberId, account balance|bonus|capital, type, typeStr, credit, debit, huikui, memo,
// frozen, createdDate, or daysAgo in the seed); withdrawals and payments by balance add to them.
// member/order/payByBalance is OrderApi's work, registered here so that what it takes from the
// balance is booked.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public final class WalletApi {

    private static final long DAY = 24 * 3600 * 1000L;
    private static final List<String> PAID = Arrays.asList("pendingShipment", "shipped", "received", "completed");

    private WalletApi() {
    }

    static void register(Router router) {
        router.add("member/member/info", WalletApi::info);
        router.add("member/member/balanceInfo", WalletApi::balanceInfo);
        router.add("member/member/balanceListV2", WalletApi::balanceList);
        router.add("member/member/recharge", WalletApi::rechargeList);
        router.add("payment/appPayment", WalletApi::appPayment);
        router.add("member/withdrawal/bank", WalletApi::banks);
        router.add("member/withdrawal/checkbank", WalletApi::checkBank);
        router.add("member/withdrawal/saveBank", WalletApi::saveBank);
        router.add("member/withdrawal/deleteBank", WalletApi::deleteBank);
        router.add("member/withdrawal/zgjkygenerateCode", WalletApi::generateCode);
        router.add("member/withdrawal/save", WalletApi::withdraw);
        router.add("member/withdrawal/list", WalletApi::withdrawals);
        router.add("member/XcapitalList", WalletApi::capitalList);
        router.add("member/member/expandLog", WalletApi::expandLog);
        router.add("member/member/signingBonus", WalletApi::signingBonus);
        router.add("member/Xorder", WalletApi::consumption);
        router.add("member/order/payByBalance", WalletApi::payByBalance);
    }

    // ---- the ledger -----------------------------------------------------------------------

    /** Books a row of the member's ledger, dated now. */
    public static JsonObject book(State state, JsonObject member, String account, String type, String typeStr,
                                  double credit, double debit, String memo) {
        JsonObject row = new JsonObject();
        row.addProperty("id", state.nextId());
        row.add("memberId", member.get("id"));
        row.addProperty("account", account);
        row.addProperty("type", type);
        row.addProperty("typeStr", typeStr);
        row.addProperty("credit", Json.money(credit));
        row.addProperty("debit", Json.money(debit));
        row.addProperty("huikui", 0);
        row.addProperty("memo", memo);
        row.addProperty("frozen", false);
        row.addProperty("createdDate", System.currentTimeMillis());
        state.table("ledger").add(row);
        return row;
    }

    /** The member's rows of one account, newest first (seed rows without a createdDate get it from daysAgo). */
    static List<JsonObject> ledger(State state, JsonObject member, String account) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : state.where("ledger", "memberId", Json.str(member, "id"))) {
            if (!row.has("createdDate")) {
                row.addProperty("createdDate", startOfDay(System.currentTimeMillis()) - Json.lng(row, "daysAgo") * DAY + 10 * 3600 * 1000L);
            }
            if (Json.same(row, "account", account)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> Json.lng(o, "createdDate")).reversed());
        return rows;
    }

    static double sum(List<JsonObject> rows, String field) {
        double total = 0;
        for (JsonObject row : rows) {
            total += Json.num(row, field);
        }
        return Json.money(total);
    }

    static List<JsonObject> ofType(List<JsonObject> rows, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (Json.same(row, "type", type)) {
                found.add(row);
            }
        }
        return found;
    }

    private static List<JsonObject> since(List<JsonObject> rows, long from) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (Json.lng(row, "createdDate") >= from) {
                found.add(row);
            }
        }
        return found;
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The rows the request asks for: t (0 all, 1 income, 2 expense), type, and either startDate
     * and endDate (yyyy-MM-dd, both days included) or year and month; null when a date is wrong.
     */
    private static List<JsonObject> filter(Request req, List<JsonObject> rows) {
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            day.setLenient(false);
            if (req.param("startDate") != null) {
                from = day.parse(req.param("startDate")).getTime();
            }
            if (req.param("endDate") != null) {
                to = day.parse(req.param("endDate")).getTime() + DAY;
            }
        } catch (ParseException e) {
            return null;
        }
        if (req.param("year") != null && req.param("month") != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(req.intParam("year", 0), req.intParam("month", 0) - 1, 1);
            from = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            to = c.getTimeInMillis();
        }
        String t = req.param("t");
        String type = req.param("type");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            long date = Json.lng(row, "createdDate");
            if (date < from || date >= to
                    || "1".equals(t) && Json.num(row, "credit") <= 0
                    || "2".equals(t) && Json.num(row, "debit") <= 0
                    || type != null && !Json.same(row, "type", type)) {
                continue;
            }
            found.add(row);
        }
        return found;
    }

    /** A row as the app's AccountDetail model reads it; balance is the account after the row. */
    private static JsonObject detail(JsonObject row, double balance) {
        JsonObject d = new JsonObject();
        d.add("id", row.get("id"));
        d.addProperty("type", Json.str(row, "type"));
        d.addProperty("typeStr", Json.str(row, "typeStr"));
        d.addProperty("createdDate", Json.lng(row, "createdDate"));
        d.addProperty("credit", Json.num(row, "credit"));
        d.addProperty("debit", Json.num(row, "debit"));
        d.addProperty("huikui", Json.num(row, "huikui"));
        d.addProperty("memo", Json.str(row, "memo") == null ? "" : Json.str(row, "memo"));
        d.addProperty("frozen", Json.bool(row, "frozen"));
        d.addProperty("balance", String.format("%.2f", balance));
        return d;
    }

    /** The rows as AccountDetails, the balance after each worked back from the current one. */
    private static List<JsonObject> details(List<JsonObject> rows, double current) {
        List<JsonObject> details = new ArrayList<>();
        double after = current;
        for (JsonObject row : rows) {
            details.add(detail(row, after));
            after = after - Json.num(row, "credit") + Json.num(row, "debit");
        }
        return details;
    }

    /** {debit, credit (totals of the filtered rows), page: {content, total}, content} of one page. */
    private static Reply ledgerPage(Request req, List<JsonObject> all, double current, int pageSize) {
        List<JsonObject> details = details(all, current);
        List<JsonObject> rows = filter(req, all);
        if (rows == null) {
            return Reply.error("日期格式不正确");
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (rows.contains(all.get(i))) {
                chosen.add(details.get(i));
            }
        }
        JsonArray content = Json.toArray(req.page(chosen, pageSize));
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("total", chosen.size());
        page.addProperty("pageNumber", Math.max(1, req.intParam("pageNumber", 1)));
        JsonObject t = new JsonObject();
        t.addProperty("debit", sum(rows, "debit"));
        t.addProperty("credit", sum(rows, "credit"));
        t.add("page", page);
        t.add("content", content);
        return Reply.success(t);
    }

    // ---- figures --------------------------------------------------------------------------

    /** The member's money and family standing (every key the wallet, member centre and pay screens read). */
    static Reply info(Request req) {
        JsonObject member = req.member();
        String me = Json.str(member, "id");
        List<JsonObject> bonusRows = ledger(req.state, member, "bonus");
        List<JsonObject> capitalRows = ledger(req.state, member, "capital");
        double amount = 0;
        for (JsonObject order : paidOrders(req.state, member)) {
            amount += Json.num(order, "amountPaid");
        }
        List<JsonObject> feedback = CommunityApi.feedbackMonths(req.state, me);
        double rights = CommunityApi.totalRights(req.state, me);
        double cashed = CommunityApi.cashedRights(req.state, me, null);
        JsonObject t = new JsonObject();
        t.addProperty("type", Json.str(member, "type"));
        t.addProperty("isSigning", Json.bool(member, "signer"));
        t.addProperty("balance", Json.num(member, "balance"));
        t.addProperty("enableBalance", Json.num(member, "balance"));
        t.addProperty("frozenBalance", Json.num(member, "frozenBalance"));
        t.addProperty("totalSigningBonus", sum(bonusRows, "credit"));
        t.addProperty("frozenSigningBonus", sum(bonusRows, "debit"));
        t.addProperty("rightsAmount", rights);
        t.addProperty("cashedRights", cashed);
        t.addProperty("restRights", Json.money(rights - cashed));
        t.addProperty("amount", Json.money(amount));
        t.addProperty("xiaofeihuikuizonge", sum(feedback, "consumeFeedbackAmount"));
        t.addProperty("chongzhihuikuizonge", sum(feedback, "rechargeFeedbackAmount"));
        t.addProperty("signingSize", String.valueOf(req.state.where("families", "signerId", me).size()));
        JsonObject householder = OrderApi.householder(req.state, member);
        t.addProperty("isFamily", householder != null);
        t.addProperty("family", householder == null ? "" : Json.str(householder, "name"));
        t.addProperty("blanceDiscount", Json.money(sum(capitalRows, "credit") - sum(capitalRows, "debit")));
        t.addProperty("paymentRatio", 0.3);
        return Reply.success(t);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    /**
     * The Balance model: balance, manager, and today's and all-time sums of the ledger's kinds of
     * rows, of the signing bonuses (rebate) and of the rebates of the manager's sales.
     */
    static Reply balanceInfo(Request req) {
        JsonObject member = req.member();
        long today = startOfDay(System.currentTimeMillis());
        List<JsonObject> balanceRows = ledger(req.state, member, "balance");
        List<JsonObject> capitalRows = ledger(req.state, member, "capital");
        List<JsonObject> recharges = ofType(balanceRows, "recharge");
        List<JsonObject> rebates = CommunityApi.signingBonuses(req.state, member);
        List<JsonObject> productRebates = CommunityApi.sales(req.state, Json.str(member, "id"));
        List<JsonObject> rights = ledger(req.state, member, "rights");
        JsonObject t = new JsonObject();
        t.addProperty("balance", Json.num(member, "balance"));
        t.addProperty("manager", Json.lng(member, "manager"));
        t.addProperty("todayRecharge", money(sum(since(recharges, today), "credit")));
        t.addProperty("allRecharge", money(sum(recharges, "credit")));
        t.addProperty("rebate", money(sum(since(rebates, today), "credit")));
        t.addProperty("allRebate", money(sum(rebates, "credit")));
        t.addProperty("productRebate", money(sum(since(productRebates, today), "amount")));
        t.addProperty("allProductRebate", money(sum(productRebates, "amount")));
        t.addProperty("totalDiscount", money(sum(capitalRows, "credit")));
        t.addProperty("blanceDiscount", money(sum(capitalRows, "credit") - sum(capitalRows, "debit")));
        t.addProperty("todayStock", money(sum(since(rights, today), "credit")));
        t.addProperty("totalRights", money(CommunityApi.totalRights(req.state, Json.str(member, "id"))));
        t.addProperty("allStock", Json.str(member, "allStock") == null ? "0" : Json.str(member, "allStock"));
        return Reply.success(t);
    }

    // ---- balance ledger and recharge ------------------------------------------------------

    static Reply balanceList(Request req) {
        JsonObject member = req.member();
        return ledgerPage(req, ledger(req.state, member, "balance"), Json.num(member, "balance"), 20);
    }

    /** The member's recharges to the balance, as AccountDetails. */
    static Reply rechargeList(Request req) {
        JsonObject member = req.member();
        List<JsonObject> all = ledger(req.state, member, "balance");
        List<JsonObject> details = details(all, Json.num(member, "balance"));
        List<JsonObject> recharges = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (Json.same(all.get(i), "type", "recharge")) {
                recharges.add(details.get(i));
            }
        }
        JsonArray content = Json.toArray(req.page(recharges, 10000));
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("total", recharges.size());
        JsonObject t = new JsonObject();
        t.add("page", page);
        t.add("content", content);
        return Reply.success(t);
    }

    /**
     * paymentItemList[0].type (DEPOSIT_RECHARGE to the balance, BONUS_RECHARGE to the advance
     * bonus), paymentItemList[0].amount, paymentPluginId: the billing service's request data for
     * the recharge. Nothing pays it, so it stays waiting and the balance is not touched.
     */
    static Reply appPayment(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.notLoggedIn();
        }
        String type = req.param("paymentItemList[0].type");
        if (!"DEPOSIT_RECHARGE".equals(type) && !"BONUS_RECHARGE".equals(type)) {
            return Reply.error("支付项不存在");
        }
        Double amount = req.numberParam("paymentItemList[0].amount");
        if (amount == null || amount <= 0 || Json.money(amount) != amount) {
            return Reply.error("请输入正确的充值金额");
        }
        String plugin = req.param("paymentPluginId");
        if (!"wxpayANDPlugin".equals(plugin) && !"alipayAppPlugin".equals(plugin)) {
            return Reply.error("支付方式不存在");
        }
        String paymentSn = "P" + req.state.nextId();
        JsonObject record = new JsonObject();
        record.addProperty("sn", paymentSn);
        record.add("memberId", member.get("id"));
        record.addProperty("type", type);
        record.addProperty("paymentPluginId", plugin);
        record.addProperty("amount", amount);
        record.addProperty("status", "wait");
        record.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("payments").add(record);
        JsonObject t = new JsonObject();
        if ("wxpayANDPlugin".equals(plugin)) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // These WeChat Pay fields are fixed values and hash codes made here. They are not a
            // prepay order or a signature from the payment service, so no real payment can be
            // completed with them.
            t.addProperty("appid", "wxhealthlife0001");
            t.addProperty("partnerid", "1900000109");
            t.addProperty("prepayid", "wx" + paymentSn);
            t.addProperty("noncestr", Integer.toHexString(paymentSn.hashCode()));
            t.addProperty("timestamp", timestamp);
            t.addProperty("sign", Integer.toHexString((paymentSn + timestamp).hashCode()).toUpperCase());
        } else {
            // The sign is a hash code of the payment number, not the RSA2 signature that sign_type
            // names, so Alipay would not accept this order string.
            t.addProperty("orderStr", "app_id=2021000000000001&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + paymentSn + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"健康生活充值\"}&sign_type=RSA2&sign=" + Integer.toHexString(paymentSn.hashCode()));
        }
        return Reply.success(t);
    }

    /** OrderApi's pay by balance; what it takes from the balance is booked as one ledger row. */
    static Reply payByBalance(Request req) throws Exception {
        JsonObject member = req.member();
        double before = Json.num(member, "balance");
        Reply reply = OrderApi.payByBalance(req);
        double paid = Json.money(before - Json.num(member, "balance"));
        if (paid > 0) {
            book(req.state, member, "balance", "orderPayment", "订单支付", 0, paid, "订单号: " + req.param("orderSns"));
        }
        return reply;
    }

    // ---- bank cards and withdrawals -------------------------------------------------------

    private static JsonObject card(JsonObject record) {
        JsonObject c = new JsonObject();
        c.addProperty("id", Json.str(record, "id"));
        c.addProperty("name", Json.str(record, "name"));
        c.addProperty("bankNumber", Json.str(record, "bankNumber"));
        c.addProperty("image", Json.str(record, "image"));
        return c;
    }

    private static JsonObject myCard(Request req, String id) {
        JsonObject card = req.state.find("bankCards", id);
        return card != null && Json.same(card, "memberId", Json.str(req.member(), "id")) ? card : null;
    }

    /** t is the member's cards (an array). */
    static Reply banks(Request req) {
        JsonArray t = new JsonArray();
        for (JsonObject record : req.state.where("bankCards", "memberId", Json.str(req.member(), "id"))) {
            t.add(card(record));
        }
        return Reply.success(t);
    }

    /** The seed's bank ("banks": prefix, name, image) whose card numbers start with the prefix, or null. */
    private static JsonObject bank(State state, String bankNumber) {
        if (bankNumber == null || !bankNumber.matches("\\d{16,19}")) {
            return null;
        }
        for (JsonObject bank : state.table("banks")) {
            if (bankNumber.startsWith(Json.str(bank, "prefix"))) {
                return bank;
            }
        }
        return null;
    }

    /** bankNumber: t {name, image} of the bank that issued it. */
    static Reply checkBank(Request req) {
        JsonObject bank = bank(req.state, req.param("bankNumber"));
        if (bank == null) {
            return Reply.error("请输入正确的银行卡号");
        }
        JsonObject t = new JsonObject();
        t.addProperty("name", Json.str(bank, "name"));
        t.addProperty("image", Json.str(bank, "image"));
        return Reply.success(t);
    }

    /** bankNumber (and name, the bank the app was told): the member's new card. */
    static Reply saveBank(Request req) {
        String bankNumber = req.param("bankNumber");
        JsonObject bank = bank(req.state, bankNumber);
        if (bank == null) {
            return Reply.error("请输入正确的银行卡号");
        }
        String me = Json.str(req.member(), "id");
        for (JsonObject card : req.state.where("bankCards", "memberId", me)) {
            if (Json.same(card, "bankNumber", bankNumber)) {
                return Reply.error("该银行卡已添加");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", String.valueOf(req.state.nextId()));
        card.add("memberId", req.member().get("id"));
        card.addProperty("name", Json.str(bank, "name"));
        card.addProperty("bankNumber", bankNumber);
        card.addProperty("image", Json.str(bank, "image"));
        req.state.table("bankCards").add(card);
        return Reply.success("添加成功", card(card));
    }

    static Reply deleteBank(Request req) {
        JsonObject card = myCard(req, req.param("id"));
        if (card == null) {
            return Reply.error("银行卡不存在");
        }
        req.state.table("bankCards").remove(card);
        return Reply.success("删除成功", null);
    }

    /** Sends a withdrawal code to the member's phone; tests read it with Backend.state().smsCode(mobile). */
    static Reply generateCode(Request req) {
        String mobile = Json.str(req.member(), "mobile");
        String code = req.state.newSmsCode(mobile);
        // No SMS is sent. The code is only printed to standard output and kept in State.
        System.out.println("backend: withdrawal code for " + mobile + " is " + code);
        return Reply.success("验证码已发送", null);
    }

    /** bankId, generateCode, amount: takes the amount from the balance and books the withdrawal. */
    static Reply withdraw(Request req) {
        JsonObject member = req.member();
        JsonObject card = myCard(req, req.param("bankId"));
        if (card == null) {
            return Reply.error("请选择银行卡");
        }
        String mobile = Json.str(member, "mobile");
        String code = req.param("generateCode");
        if (code == null || !code.equals(req.state.smsCode(mobile))) {
            return Reply.error("验证码错误");
        }
        Double amount = req.numberParam("amount");
        if (amount == null || amount <= 0 || Json.money(amount) != amount) {
            return Reply.error("请输入正确的提现金额");
        }
        if (amount > Json.num(member, "balance")) {
            return Reply.error("余额不足");
        }
        req.state.consumeSms(mobile);
        member.addProperty("balance", Json.money(Json.num(member, "balance") - amount));
        String number = Json.str(card, "bankNumber");
        book(req.state, member, "balance", "balanceWithdrawals", "提现", 0, amount,
                "提现至" + Json.str(card, "name") + "(尾号" + number.substring(number.length() - 4) + ")");
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("id", req.state.nextId());
        withdrawal.add("memberId", member.get("id"));
        withdrawal.addProperty("amount", amount);
        withdrawal.add("bank", card(card));
        withdrawal.addProperty("status", "pending");
        withdrawal.addProperty("statusStr", "审核中");
        withdrawal.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("withdrawals").add(withdrawal);
        return Reply.success("提现申请已提交", null);
    }

    /** t.content: the member's withdrawals (Transfer), newest first. */
    static Reply withdrawals(Request req) {
        List<JsonObject> mine = req.state.where("withdrawals", "memberId", Json.str(req.member(), "id"));
        mine.sort(Comparator.comparingLong((JsonObject o) -> Json.lng(o, "createdDate")).reversed());
        JsonArray content = new JsonArray();
        for (JsonObject record : mine) {
            JsonObject w = record.deepCopy();
            w.remove("memberId");
            content.add(w);
        }
        JsonObject t = new JsonObject();
        t.add("content", content);
        return Reply.success(t);
    }

    // ---- gift money, signing bonus ----------------------------------------------------------

    /** The capital (gift money) rows: t {inputPoint, outputPoint, page {content: Discount}}. */
    static Reply capitalList(Request req) {
        List<JsonObject> rows = filter(req, ledger(req.state, req.member(), "capital"));
        if (rows == null) {
            return Reply.error("日期格式不正确");
        }
        List<JsonObject> discounts = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject d = new JsonObject();
            d.addProperty("typeStr", Json.str(row, "typeStr"));
            d.addProperty("createdDate", Json.lng(row, "createdDate"));
            d.addProperty("inputPoint", Json.num(row, "credit"));
            d.addProperty("outputPoint", Json.num(row, "debit"));
            d.addProperty("memo", Json.str(row, "memo"));
            discounts.add(d);
        }
        JsonObject page = new JsonObject();
        page.add("content", Json.toArray(req.page(discounts, 10000)));
        page.addProperty("total", discounts.size());
        JsonObject t = new JsonObject();
        t.addProperty("inputPoint", sum(rows, "credit"));
        t.addProperty("outputPoint", sum(rows, "debit"));
        t.add("page", page);
        return Reply.success(t);
    }

    /** The signing-bonus rows, with t (0/1/2), type and the date range, as AccountDetails. */
    static Reply signingBonus(Request req) {
        List<JsonObject> rows = ledger(req.state, req.member(), "bonus");
        return ledgerPage(req, rows, sum(rows, "credit") - sum(rows, "debit"), 20);
    }

    /**
     * The signing bonuses booked (bonus rows with a credit) in the date range, as ShareBouns:
     * credit = the bonus, balance = the bonus left after it, totalBalance = the bonus earned so
     * far, enableBalance = the bonus left that is not frozen.
     */
    static Reply expandLog(Request req) {
        List<JsonObject> rows = ledger(req.state, req.member(), "bonus");
        List<JsonObject> chosen = filter(req, rows);
        if (chosen == null) {
            return Reply.error("日期格式不正确");
        }
        List<JsonObject> logs = new ArrayList<>();
        double total = 0;
        double balance = 0;
        double frozen = 0;
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            total += Json.num(row, "credit");
            balance += Json.num(row, "credit") - Json.num(row, "debit");
            if (Json.bool(row, "frozen")) {
                frozen += Json.num(row, "credit");
            }
            if (Json.num(row, "credit") > 0 && chosen.contains(row)) {
                JsonObject log = new JsonObject();
                log.addProperty("createdDate", Json.lng(row, "createdDate"));
                log.addProperty("memo", Json.str(row, "memo"));
                log.addProperty("credit", Json.num(row, "credit"));
                log.addProperty("balance", Json.money(balance));
                log.addProperty("totalBalance", Json.money(total));
                log.addProperty("enableBalance", Json.money(balance - frozen));
                logs.add(0, log);
            }
        }
        JsonObject page = new JsonObject();
        page.add("content", Json.toArray(req.page(logs, 20)));
        page.addProperty("total", logs.size());
        JsonObject t = new JsonObject();
        t.add("page", page);
        return Reply.success(t);
    }

    // ---- consumption ----------------------------------------------------------------------

    /** The member's own paid orders, newest payment first. */
    static List<JsonObject> paidOrders(State state, JsonObject member) {
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject order : state.where("orders", "memberId", Json.str(member, "id"))) {
            if (PAID.contains(Json.str(order, "status"))) {
                paid.add(order);
            }
        }
        paid.sort(Comparator.comparingLong(WalletApi::paidDate).reversed());
        return paid;
    }

    private static long paidDate(JsonObject order) {
        return order.has("paymentDate") ? Json.lng(order, "paymentDate") : Json.lng(order, "createDate");
    }

    /**
     * pageNumber: t.payRefundMerge.content, the member's paid orders as ConsumeDetails (type 1,
     * the order with capital = what was paid, totalPointOneDay = the reward points of that day).
     */
    static Reply consumption(Request req) {
        List<JsonObject> orders = paidOrders(req.state, req.member());
        List<JsonObject> details = new ArrayList<>();
        for (JsonObject order : orders) {
            long day = startOfDay(paidDate(order));
            double points = 0;
            for (JsonObject other : orders) {
                if (startOfDay(paidDate(other)) == day) {
                    points += Json.num(other, "rewardPoint");
                }
            }
            JsonObject o = OrdersApi.order(req.state, order);
            o.addProperty("capital", Json.num(order, "amountPaid"));
            JsonObject detail = new JsonObject();
            detail.addProperty("createDate", paidDate(order));
            detail.addProperty("type", 1);
            detail.addProperty("totalPointOneDay", Json.money(points));
            detail.add("order", o);
            details.add(detail);
        }
        JsonObject merge = new JsonObject();
        merge.add("content", Json.toArray(req.page(details, 10)));
        merge.addProperty("total", details.size());
        JsonObject t = new JsonObject();
        t.add("payRefundMerge", merge);
        return Reply.success(t);
    }
}
