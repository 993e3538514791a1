// The backend stand-in for the app's tests and start: the member-community routes (rights and their
// exchange, contribution points and feedback, invited friends and signing bonuses, the product
// manager's performance, company stock, messages). Every figure is computed from the member's
// records: "contributions" (a day's consumeAmount, rechargeAmount, refunds, pointToCapital), the
// orders it paid, "rightsRecords" (exchanges), invitees (members whose inviterId is the member,
// createdDate, signer, signedDate), "managedProducts" with "productSales" and paid orders.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CommunityApi {

    /** Feedback points per yuan consumed, and per yuan recharged. */
    static final double CONSUME_RATE = 0.1;
    static final double RECHARGE_RATE = 0.05;
    /** Rights a point turned into capital brings, and what one right is worth in yuan. */
    static final double RIGHTS_PER_CAPITAL = 10;
    static final double RIGHT_VALUE = 0.1;
    /** What an inviter gets when an invited friend becomes a signer, and its service fee on friends' consumption. */
    static final double SIGNING_BONUS = 1000;
    static final double SERVICE_FEE_RATE = 0.05;

    private CommunityApi() {
    }

    static void register(Router router) {
        router.add("member/member/membersRights", CommunityApi::membersRights);
        router.add("member/quanyi", CommunityApi::quanyi);
        router.add("member/rightsInfo", CommunityApi::rightsInfo);
        router.add("member/exchangeProject", CommunityApi::exchangeProjects);
        router.add("member/buyBack", CommunityApi::buyBack);
        router.add("member/Xpoint", CommunityApi::points);
        router.add("member/Xcapital", CommunityApi::capital);
        router.add("member/huikui", CommunityApi::feedback);
        router.add("XstockInfo", CommunityApi::stockInfo);
        router.add("member/member/invitationFriend", CommunityApi::invitationFriend);
        router.add("member/member/invitationInfo", CommunityApi::invitationInfo);
        router.add("member/member/invitation", CommunityApi::invitation);
        router.add("member/member/invitationList", CommunityApi::invitationList);
        router.add("member/expandInfoNew", CommunityApi::expandInfo);
        router.add("member/member/productManager", CommunityApi::productManager);
        router.add("member/member/productManager/infoList", CommunityApi::productManagerInfo);
        router.add("member/member/productManager/productList", CommunityApi::productList);
        router.add("member/member/productManager/monthInfo", CommunityApi::monthInfo);
        router.add("XcompanyInfo", CommunityApi::companyInfo);
        router.add("member/message/list", CommunityApi::messages);
    }

    // ---- dates and numbers ----------------------------------------------------------------

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    static String month(long ms) {
        return new SimpleDateFormat("yyyy-MM").format(ms);
    }

    /** A yyyy-MM-dd date as ms, or null when it is not one. */
    static Long parseDay(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    static String fmt(double value) {
        return String.format("%.2f", value);
    }

    static JsonObject page(List<JsonObject> content) {
        JsonObject t = new JsonObject();
        JsonObject page = new JsonObject();
        page.add("content", Json.toArray(content));
        page.addProperty("total", content.size());
        t.add("page", page);
        return t;
    }

    /** A message in the member's list (member/message/list). */
    public static void message(State state, String memberId, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", state.nextId());
        message.addProperty("memberId", memberId);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("createDate", System.currentTimeMillis());
        state.table("messages").add(message);
    }

    // ---- the member's days: consumption, recharge, points, capital, rights ----------------

    /** Orders of the member that are paid (not waiting for payment, not cancelled). */
    static List<JsonObject> paidOrders(State state, String memberId) {
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject order : state.where("orders", "memberId", memberId)) {
            String status = Json.str(order, "status");
            if (!"pendingPayment".equals(status) && !"cancelled".equals(status)) {
                paid.add(order);
            }
        }
        return paid;
    }

    /** Per day (yyyy-MM-dd, oldest first): {consume, recharge, refunds, capital}. */
    static TreeMap<String, double[]> days(State state, String memberId) {
        TreeMap<String, double[]> days = new TreeMap<>();
        for (JsonObject c : state.where("contributions", "memberId", memberId)) {
            double[] d = days.computeIfAbsent(day(Json.lng(c, "createdDate")), k -> new double[4]);
            d[0] += Json.num(c, "consumeAmount");
            d[1] += Json.num(c, "rechargeAmount");
            d[2] += Json.num(c, "refunds");
            d[3] += Json.num(c, "pointToCapital");
        }
        for (JsonObject order : paidOrders(state, memberId)) {
            long paidOn = Json.lng(order, "paymentDate") > 0 ? Json.lng(order, "paymentDate") : Json.lng(order, "createDate");
            days.computeIfAbsent(day(paidOn), k -> new double[4])[0] += Json.num(order, "amountPaid");
        }
        return days;
    }

    static double points(double[] d) {
        return d[0] * CONSUME_RATE + d[1] * RECHARGE_RATE;
    }

    /** The points of every day less the refunds: the running total of the points list. */
    static double totalPoints(State state, String memberId) {
        double total = 0;
        for (double[] d : days(state, memberId).values()) {
            total += points(d) - d[2];
        }
        return total;
    }

    static double totalRights(State state, String memberId) {
        double rights = 0;
        for (double[] d : days(state, memberId).values()) {
            rights += d[3] * RIGHTS_PER_CAPITAL;
        }
        return rights;
    }

    static double cashedRights(State state, String memberId, String upToMonth) {
        double cashed = 0;
        for (JsonObject r : state.where("rightsRecords", "memberId", memberId)) {
            if (upToMonth == null || month(Json.lng(r, "createdDate")).compareTo(upToMonth) <= 0) {
                cashed += Json.num(r, "rights");
            }
        }
        return cashed;
    }

    /** Daily rows, newest first, with the running totals of points, capital and rights. */
    static List<JsonObject> dailyRows(State state, String memberId) {
        List<JsonObject> rows = new ArrayList<>();
        double totalPoint = 0;
        double totalCapital = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Map.Entry<String, double[]> e : days(state, memberId).entrySet()) {
            double[] d = e.getValue();
            double input = points(d);
            totalPoint += input - d[2];
            totalCapital += d[3];
            JsonObject row = new JsonObject();
            try {
                row.addProperty("createdDate", format.parse(e.getKey()).getTime());
            } catch (ParseException ex) {
                throw new IllegalStateException(ex);
            }
            row.addProperty("inputPoint", fmt(input));
            row.addProperty("todayRefunds", fmt(d[2]));
            row.addProperty("todayPointToCapital", fmt(d[3]));
            row.addProperty("unChangePointToday", fmt(input - d[2] - d[3]));
            row.addProperty("totalPointOneDay", fmt(totalPoint));
            row.addProperty("totalCapitalOneDay", fmt(totalCapital));
            row.addProperty("useCapital", fmt(d[3]));
            row.addProperty("surPlusCapital", fmt(totalPoint - totalCapital));
            row.addProperty("todayRights", fmt(d[3] * RIGHTS_PER_CAPITAL));
            row.addProperty("totalRightsOneDay", fmt(totalCapital * RIGHTS_PER_CAPITAL));
            rows.add(0, row);
        }
        return rows;
    }

    /** Contribution points by day (ContributeActivity). */
    static Reply points(Request req) {
        return Reply.success(page(req.page(dailyRows(req.state, Json.str(req.member(), "id")), 20)));
    }

    /** Points turned into capital and rights by day (FeedbackActivity). */
    static Reply capital(Request req) {
        return Reply.success(page(req.page(dailyRows(req.state, Json.str(req.member(), "id")), 20)));
    }

    /** Feedback by month: consumption and recharge with their feedback (ContFeedActivity). */
    static Reply feedback(Request req) {
        return Reply.success(page(feedbackMonths(req.state, Json.str(req.member(), "id"))));
    }

    /** The member's months, newest first, with the feedback of the daily records at the two rates. */
    static List<JsonObject> feedbackMonths(State state, String memberId) {
        TreeMap<String, double[]> months = new TreeMap<>();
        for (Map.Entry<String, double[]> e : days(state, memberId).entrySet()) {
            double[] m = months.computeIfAbsent(e.getKey().substring(0, 7), k -> new double[2]);
            m[0] += e.getValue()[0];
            m[1] += e.getValue()[1];
        }
        List<JsonObject> rows = new ArrayList<>();
        double cf = 0;
        double rf = 0;
        for (Map.Entry<String, double[]> e : months.entrySet()) {
            double consume = e.getValue()[0];
            double recharge = e.getValue()[1];
            cf += consume * CONSUME_RATE;
            rf += recharge * RECHARGE_RATE;
            JsonObject row = new JsonObject();
            row.addProperty("dateStr", e.getKey());
            row.addProperty("consumeAmount", Json.money(consume));
            row.addProperty("consumeFeedbackAmount", Json.money(consume * CONSUME_RATE));
            row.addProperty("rechargeAmount", Json.money(recharge));
            row.addProperty("rechargeFeedbackAmount", Json.money(recharge * RECHARGE_RATE));
            row.addProperty("feedbackAmount", Json.money(cf + rf));
            row.addProperty("monthcfAmount", Json.money(cf));
            row.addProperty("monthrfAmount", Json.money(rf));
            row.addProperty("monthfeedbackAmount", Json.money(consume * CONSUME_RATE + recharge * RECHARGE_RATE));
            rows.add(0, row);
        }
        return rows;
    }

    // ---- rights ---------------------------------------------------------------------------

    static Reply membersRights(Request req) {
        JsonObject member = req.member();
        List<JsonObject> rankInfo = new ArrayList<>();
        for (JsonObject right : req.state.where("rankRights", "rank", Json.str(member, "rightsRank"))) {
            rankInfo.add(right);
        }
        String icon = Json.str(member, "icon");
        JsonObject t = new JsonObject();
        t.add("rankInfo", Json.toArray(rankInfo));
        t.addProperty("image", icon == null || icon.isEmpty() ? State.BASE + "/resources/app/img/avatar.png" : icon);
        t.addProperty("name", Json.str(member, "name") == null || Json.str(member, "name").isEmpty()
                ? Json.str(member, "username") : Json.str(member, "name"));
        t.addProperty("account", Json.str(member, "mobile"));
        return Reply.success(t);
    }

    /** Rights by month: earned, exchanged and left up to each month (MyRightActivity). */
    static Reply quanyi(Request req) {
        String me = Json.str(req.member(), "id");
        TreeMap<String, double[]> months = new TreeMap<>();
        for (Map.Entry<String, double[]> e : days(req.state, me).entrySet()) {
            double[] m = months.computeIfAbsent(e.getKey().substring(0, 7), k -> new double[2]);
            m[0] += e.getValue()[3];
            m[1] += points(e.getValue());
        }
        for (JsonObject r : req.state.where("rightsRecords", "memberId", me)) {
            months.computeIfAbsent(month(Json.lng(r, "createdDate")), k -> new double[2]);
        }
        List<JsonObject> rows = new ArrayList<>();
        double capital = 0;
        double lastFeedback = 0;
        for (Map.Entry<String, double[]> e : months.entrySet()) {
            capital += e.getValue()[0];
            double rights = capital * RIGHTS_PER_CAPITAL;
            double cashed = cashedRights(req.state, me, e.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("dateStr", e.getKey());
            row.addProperty("monthRights", Json.money(e.getValue()[0] * RIGHTS_PER_CAPITAL));
            row.addProperty("rightsAmount", Json.money(rights));
            row.addProperty("cashedRights", Json.money(cashed));
            row.addProperty("restRights", Json.money(rights - cashed));
            row.addProperty("restRightsValue", Json.money((rights - cashed) * RIGHT_VALUE));
            row.addProperty("cashedFeedbackAmount", Json.money(capital));
            row.addProperty("lastMonthfeedbackAmount", Json.money(lastFeedback));
            row.addProperty("monthFeedbackAmount", Json.money(e.getValue()[1]));
            lastFeedback = e.getValue()[1];
            rows.add(0, row);
        }
        return Reply.success(page(rows));
    }

    static double balanceRights(State state, String memberId) {
        return totalRights(state, memberId) - cashedRights(state, memberId, null);
    }

    /** The rights left and the exchanges made, newest first (BenefitActivity). */
    static Reply rightsInfo(Request req) {
        String me = Json.str(req.member(), "id");
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject r : req.state.where("rightsRecords", "memberId", me)) {
            JsonObject row = r.deepCopy();
            row.add("exchangeProject", Reply.tree(req.state.find("exchangeProjects", Json.str(r, "exchangeProjectId"))));
            records.add(0, row);
        }
        JsonObject t = page(req.page(records, 20));
        t.addProperty("balanceRights", fmt(balanceRights(req.state, me)));
        return Reply.success(t);
    }

    static Reply exchangeProjects(Request req) {
        return Reply.success(Json.toArray(req.state.table("exchangeProjects")));
    }

    /** Exchanges quantity pieces of a project for rights (exchangeProjectId, quantity). */
    static Reply buyBack(Request req) {
        JsonObject member = req.member();
        String me = Json.str(member, "id");
        JsonObject project = req.state.find("exchangeProjects", req.param("exchangeProjectId"));
        String quantity = req.param("quantity");
        if (project == null) {
            return Reply.error("兑换项目不存在");
        }
        if (quantity == null || !quantity.matches("[1-9]\\d{0,5}")) {
            return Reply.error("请输入正确的兑换数量");
        }
        double rights = Json.num(project, "rights") * Integer.parseInt(quantity);
        double balance = balanceRights(req.state, me);
        if (rights > balance + 0.005) {
            return Reply.error("权益值不足，当前剩余权益值" + fmt(balance));
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", String.valueOf(req.state.nextId()));
        record.addProperty("memberId", me);
        record.addProperty("createdDate", System.currentTimeMillis());
        record.add("exchangeProjectId", project.get("id"));
        record.addProperty("quantity", quantity);
        record.addProperty("num", quantity);
        record.addProperty("rights", fmt(rights));
        record.addProperty("surplusRights", fmt(balance - rights));
        req.state.table("rightsRecords").add(record);
        return Reply.success("兑换成功", null);
    }

    // ---- invited friends ------------------------------------------------------------------

    /** The members the member invited, in the order they registered. */
    static List<JsonObject> invitees(State state, String memberId) {
        List<JsonObject> invitees = state.where("members", "inviterId", memberId);
        invitees.sort(Comparator.comparingLong(m -> Json.lng(m, "createdDate")));
        return invitees;
    }

    static List<JsonObject> signedInvitees(State state, String memberId) {
        List<JsonObject> signed = new ArrayList<>();
        for (JsonObject m : invitees(state, memberId)) {
            if (Json.bool(m, "signer")) {
                signed.add(m);
            }
        }
        return signed;
    }

    static Reply invitationFriend(Request req) {
        JsonArray content = new JsonArray();
        for (JsonObject m : invitees(req.state, Json.str(req.member(), "id"))) {
            JsonObject friend = new JsonObject();
            friend.addProperty("mId", Json.str(m, "id"));
            friend.addProperty("username", Json.str(m, "username"));
            friend.addProperty("mobile", Json.str(m, "mobile"));
            content.add(friend);
        }
        JsonObject t = new JsonObject();
        t.add("content", content);
        return Reply.success(t);
    }

    /**
     * The consumption of one invited friend (mId) or of all, between beginDate and endDate
     * (yyyy-MM-dd, both days included), with the service fee it brings; a fee is settled once its
     * month is over.
     */
    static Reply invitationInfo(Request req) {
        String me = Json.str(req.member(), "id");
        Long begin = parseDay(req.param("beginDate"));
        Long end = parseDay(req.param("endDate"));
        if (begin == null || end == null) {
            return Reply.error("请选择查询日期");
        }
        if (begin > end) {
            return Reply.error("开始日期不能晚于截止日期");
        }
        List<JsonObject> friends = invitees(req.state, me);
        String mId = req.param("mId");
        if (mId != null) {
            JsonObject friend = req.state.find("members", mId);
            if (friend == null || !Json.same(friend, "inviterId", me)) {
                return Reply.error("该好友不存在");
            }
            friends = Collections.singletonList(friend);
        }
        String thisMonth = month(System.currentTimeMillis());
        List<JsonObject> rows = new ArrayList<>();
        double oamount = 0;
        double settled = 0;
        double unsettled = 0;
        for (JsonObject friend : friends) {
            for (Map.Entry<String, double[]> e : days(req.state, Json.str(friend, "id")).entrySet()) {
                long date = parseDay(e.getKey());
                double consume = e.getValue()[0];
                if (consume <= 0 || date < begin || date > end) {
                    continue;
                }
                double fee = Json.money(consume * SERVICE_FEE_RATE);
                boolean isSettled = e.getKey().substring(0, 7).compareTo(thisMonth) < 0;
                JsonObject row = new JsonObject();
                row.addProperty("username", Json.str(friend, "username"));
                row.addProperty("createdDate", date);
                row.addProperty("oamount", Json.money(consume));
                row.addProperty("amount", fee);
                row.addProperty("status", isSettled ? 1 : 0);
                rows.add(row);
                oamount += consume;
                if (isSettled) {
                    settled += fee;
                } else {
                    unsettled += fee;
                }
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> Json.lng(r, "createdDate")).reversed());
        JsonObject t = page(rows);
        t.addProperty("oamount", fmt(oamount));
        t.addProperty("amount", fmt(settled + unsettled));
        t.addProperty("amount0", fmt(unsettled));
        t.addProperty("amount1", fmt(settled));
        return Reply.success(t);
    }

    static double consumption(State state, String memberId) {
        double amount = 0;
        for (double[] d : days(state, memberId).values()) {
            amount += d[0];
        }
        return Json.money(amount);
    }

    /** The member's code and link, the signing bonuses its friends brought and how many it invited. */
    static Reply invitation(Request req) {
        JsonObject member = req.member();
        String me = Json.str(member, "id");
        JsonObject t = new JsonObject();
        t.addProperty("code", Json.str(member, "code"));
        t.addProperty("codeUrl", AccountApi.codeUrl(member));
        t.addProperty("signingBonus", fmt(WalletApi.sum(signingBonuses(req.state, member), "credit")));
        t.addProperty("friendSize", String.valueOf(invitees(req.state, me).size()));
        return Reply.success(t);
    }

    /** The invited friends who registered between startDate and endDate (when given), paged. */
    static Reply invitationList(Request req) {
        Long start = parseDay(req.param("startDate"));
        Long end = parseDay(req.param("endDate"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : invitees(req.state, Json.str(req.member(), "id"))) {
            long created = Json.lng(m, "createdDate");
            if ((start != null && created < start) || (end != null && created >= end + 86400000L)) {
                continue;
            }
            String id = Json.str(m, "id");
            JsonObject row = new JsonObject();
            row.addProperty("name", Json.str(m, "name"));
            row.addProperty("username", Json.str(m, "username"));
            row.addProperty("mobile", Json.str(m, "mobile"));
            row.addProperty("signer", Json.bool(m, "signer"));
            row.addProperty("createdDate", created);
            row.addProperty("orderAmount", consumption(req.state, id));
            row.addProperty("familySize", String.valueOf(req.state.where("families", "signerId", id).size()));
            row.addProperty("frozenBalance", Json.num(m, "frozenBalance"));
            row.addProperty("totalSigningBonus", signedInvitees(req.state, id).size() * SIGNING_BONUS);
            row.addProperty("frozenSigningBonus", Json.num(m, "frozenSigningBonus"));
            rows.add(row);
        }
        return Reply.success(page(req.page(rows, 20)));
    }

    /** Invited friends and signings by month, newest first; year limits it to that year. */
    static List<JsonObject> signingMonths(State state, String memberId, String year) {
        TreeMap<String, int[]> months = new TreeMap<>();
        for (JsonObject m : invitees(state, memberId)) {
            months.computeIfAbsent(month(Json.lng(m, "createdDate")), k -> new int[2])[0]++;
            if (Json.bool(m, "signer")) {
                months.computeIfAbsent(month(Json.lng(m, "signedDate")), k -> new int[2])[1]++;
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        int num = 0;
        int signers = 0;
        double yearAmount = 0;
        String lastYear = null;
        for (Map.Entry<String, int[]> e : months.entrySet()) {
            String y = e.getKey().substring(0, 4);
            if (!y.equals(lastYear)) {
                yearAmount = 0;
                lastYear = y;
            }
            num += e.getValue()[0];
            signers += e.getValue()[1];
            double monthAmount = e.getValue()[1] * SIGNING_BONUS;
            yearAmount += monthAmount;
            if (year != null && !year.equals(y)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("createdDate", e.getKey());
            row.addProperty("num", String.valueOf(num));
            row.addProperty("dateNum", String.valueOf(e.getValue()[0]));
            row.addProperty("signerNum", String.valueOf(signers));
            row.addProperty("signerDateNum", String.valueOf(e.getValue()[1]));
            row.addProperty("signerDateAmount", monthAmount);
            row.addProperty("signerYearAmount", yearAmount);
            row.addProperty("totalAmount", signers * SIGNING_BONUS);
            row.addProperty("signerAmount", signers * SIGNING_BONUS);
            rows.add(0, row);
        }
        return rows;
    }

    /** The signing bonuses booked to the member's bonus ledger, newest first. */
    static List<JsonObject> signingBonuses(State state, JsonObject member) {
        return WalletApi.ofType(WalletApi.ledger(state, member, "bonus"), "signingBonus");
    }

    /** Signing bonuses by month of a year (MyShareActivity). */
    static Reply expandInfo(Request req) {
        String me = Json.str(req.member(), "id");
        String year = req.param("year");
        if (year == null || !year.matches("\\d{4}")) {
            return Reply.error("请选择年份");
        }
        JsonObject t = new JsonObject();
        t.addProperty("frozenSigningBonus", WalletApi.sum(signingBonuses(req.state, req.member()), "credit"));
        t.addProperty("signerSize", String.valueOf(signedInvitees(req.state, me).size()));
        t.add("stockServiceChargeDtos", Json.toArray(signingMonths(req.state, me, year)));
        return Reply.success(t);
    }

    /** Invitations and signings by month (RewardActivity). */
    static Reply stockInfo(Request req) {
        if (req.member() == null) {
            return Reply.notLoggedIn();
        }
        return Reply.success(page(req.page(signingMonths(req.state, Json.str(req.member(), "id"), null), 20)));
    }

    // ---- the product manager --------------------------------------------------------------

    /** Sales of the products the member manages: {productId, price, quantity, createdDate, rebateScale}. */
    static List<JsonObject> sales(State state, String memberId) {
        Map<String, Double> scales = new TreeMap<>();
        for (JsonObject managed : state.where("managedProducts", "memberId", memberId)) {
            scales.put(Json.str(managed, "productId"), Json.num(managed, "rebateScale"));
        }
        List<JsonObject> sales = new ArrayList<>();
        for (JsonObject sale : state.table("productSales")) {
            if (scales.containsKey(Json.str(sale, "productId"))) {
                sales.add(sale.deepCopy());
            }
        }
        for (JsonObject order : state.table("orders")) {
            String status = Json.str(order, "status");
            if ("pendingPayment".equals(status) || "cancelled".equals(status)) {
                continue;
            }
            for (JsonObject item : Json.objects(Json.array(order, "orderItems"))) {
                if (scales.containsKey(Json.str(item, "productId"))) {
                    JsonObject sale = new JsonObject();
                    sale.add("productId", item.get("productId"));
                    sale.add("price", item.get("price"));
                    sale.add("quantity", item.get("quantity"));
                    sale.addProperty("createdDate", Json.lng(order, "paymentDate") > 0 ? Json.lng(order, "paymentDate") : Json.lng(order, "createDate"));
                    sales.add(sale);
                }
            }
        }
        for (JsonObject sale : sales) {
            double oamount = Json.num(sale, "price") * Json.lng(sale, "quantity");
            sale.addProperty("rebateScale", scales.get(Json.str(sale, "productId")));
            sale.addProperty("oamount", Json.money(oamount));
            sale.addProperty("amount", Json.money(oamount * scales.get(Json.str(sale, "productId"))));
            sale.addProperty("settled", month(Json.lng(sale, "createdDate")).compareTo(month(System.currentTimeMillis())) < 0);
        }
        sales.sort(Comparator.comparingLong(s -> Json.lng(s, "createdDate")));
        return sales;
    }

    static String percent(double scale) {
        return Math.round(scale * 1000) / 10.0 + "%";
    }

    /** The rebates of all time, the settled part, and this month's. */
    static Reply productManager(Request req) {
        double rebate = 0;
        double settled = 0;
        double thisMonth = 0;
        String now = month(System.currentTimeMillis());
        for (JsonObject sale : sales(req.state, Json.str(req.member(), "id"))) {
            rebate += Json.num(sale, "amount");
            if (Json.bool(sale, "settled")) {
                settled += Json.num(sale, "amount");
            }
            if (month(Json.lng(sale, "createdDate")).equals(now)) {
                thisMonth += Json.num(sale, "amount");
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("productRebate", Json.money(rebate));
        t.addProperty("trueProductRebate", Json.money(settled));
        t.addProperty("dateProductRebate", fmt(thisMonth));
        return Reply.success(t);
    }

    static long monthStart(String month) {
        try {
            return new SimpleDateFormat("yyyy-MM").parse(month).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sales and rebates by month of a year, newest first. */
    static Reply productManagerInfo(Request req) {
        String year = req.param("year");
        if (year == null || !year.matches("\\d{4}")) {
            return Reply.error("请选择年份");
        }
        TreeMap<String, double[]> months = new TreeMap<>();
        for (JsonObject sale : sales(req.state, Json.str(req.member(), "id"))) {
            String m = month(Json.lng(sale, "createdDate"));
            if (m.startsWith(year)) {
                double[] sum = months.computeIfAbsent(m, k -> new double[2]);
                sum[0] += Json.num(sale, "oamount");
                sum[1] += Json.num(sale, "amount");
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        double totalAmount = 0;
        double totalRebate = 0;
        String now = month(System.currentTimeMillis());
        for (Map.Entry<String, double[]> e : months.entrySet()) {
            Calendar done = Calendar.getInstance();
            done.setTimeInMillis(monthStart(e.getKey()));
            done.add(Calendar.MONTH, 1);
            JsonObject row = new JsonObject();
            row.addProperty("createdDate", monthStart(e.getKey()));
            row.addProperty("oamount", fmt(e.getValue()[0]));
            row.addProperty("amount", fmt(e.getValue()[1]));
            row.addProperty("doneDate", done.getTimeInMillis());
            row.addProperty("status", e.getKey().compareTo(now) < 0 ? 1 : 0);
            rows.add(0, row);
            totalAmount += e.getValue()[0];
            totalRebate += e.getValue()[1];
        }
        JsonObject t = page(req.page(rows, 20));
        t.addProperty("totalAmount", fmt(totalAmount));
        t.addProperty("totalRebate", fmt(totalRebate));
        return Reply.success(t);
    }

    /** The products the member manages, with their rebate scale. */
    static Reply productList(Request req) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject managed : req.state.where("managedProducts", "memberId", Json.str(req.member(), "id"))) {
            JsonObject product = req.state.product(Json.str(managed, "productId"));
            JsonObject category = req.state.category(Json.str(product, "productCategoryId"));
            JsonObject good = new JsonObject();
            good.addProperty("name", Json.str(product, "name"));
            good.addProperty("sn", Json.str(product, "sn"));
            good.addProperty("price", fmt(Json.num(product, "price")));
            good.addProperty("rebateScaleStr", percent(Json.num(managed, "rebateScale")));
            good.addProperty("categoryName", category == null ? "" : Json.str(category, "name"));
            goods.add(good);
        }
        JsonObject t = new JsonObject();
        t.add("content", Json.toArray(req.page(goods, 20)));
        return Reply.success(t);
    }

    /** The sales of one month (year, month) with their rebates. */
    static Reply monthInfo(Request req) {
        int year = req.intParam("year", 0);
        int monthNumber = req.intParam("month", 0);
        if (year <= 0 || monthNumber < 1 || monthNumber > 12) {
            return Reply.error("请选择月份");
        }
        String m = String.format("%04d-%02d", year, monthNumber);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sale : sales(req.state, Json.str(req.member(), "id"))) {
            if (!month(Json.lng(sale, "createdDate")).equals(m)) {
                continue;
            }
            boolean settled = Json.bool(sale, "settled");
            JsonObject row = new JsonObject();
            row.addProperty("productName", Json.str(req.state.product(Json.str(sale, "productId")), "name"));
            row.addProperty("price", Json.num(sale, "price"));
            row.addProperty("rebateScale", percent(Json.num(sale, "rebateScale")));
            row.addProperty("oamount", Json.num(sale, "oamount"));
            row.addProperty("quantity", Json.lng(sale, "quantity"));
            row.addProperty("amount", Json.num(sale, "amount"));
            row.addProperty("statusStr", settled ? "已结算" : "未结算");
            row.addProperty("status", settled ? 1 : 0);
            rows.add(0, row);
        }
        return Reply.success(page(req.page(rows, 20)));
    }

    // ---- company stock and messages -------------------------------------------------------

    /** What the member's shares (allStock) were worth at each company price record, newest first. */
    static Reply companyInfo(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.notLoggedIn();
        }
        double stock = Json.num(member, "allStock");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject price : req.state.table("companyPrices")) {
            double avg = Json.num(price, "avgPrice");
            double current = Json.num(price, "currentPrice");
            JsonObject row = new JsonObject();
            row.add("createDate", price.get("createDate"));
            row.add("companyName", price.get("companyName"));
            row.addProperty("totalStock", String.valueOf((long) stock));
            row.addProperty("avgPrice", fmt(avg));
            row.addProperty("avgTotalPrice", fmt(avg * stock));
            row.addProperty("currentPrice", fmt(current));
            row.addProperty("currentTotalPrice", fmt(current * stock));
            row.addProperty("gainPrice", fmt((current - avg) * stock));
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> Json.lng(r, "createDate")).reversed());
        JsonObject t = new JsonObject();
        t.add("stockTotalInfos", Json.toArray(rows));
        return Reply.success(t);
    }

    static Reply messages(Request req) {
        List<JsonObject> messages = req.state.where("messages", "memberId", Json.str(req.member(), "id"));
        messages.sort(Comparator.comparingLong((JsonObject m) -> Json.lng(m, "createDate")).reversed());
        return Reply.success(Json.toArray(messages));
    }
}
