// The backend stand-in for the app's tests and start: checkout and pay. The order in progress is
// the cart's checked items (CartApi); create turns it into one "orders" record per store (memberId,
// status pendingPayment|pendingShipment|..., payerId = the householder asked to pay). Coupons are
// "couponCodes" records (memberId, code, privilegePrice, minimumPrice, minimumQuantity, beginDate,
// endDate, isUsed). WeChat and Alipay are billing services: payment answers their request data and
// nothing ever pays, so orders only get paid by balance here (member/order/payByBalance, which
// WalletApi registers around payByBalance below to book it; member/member/info is WalletApi's too).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class OrderApi {

    /** The category under which products are services (their part of an order is serveProductPrice). */
    private static final String SERVICE_CATEGORY = "40702";

    private OrderApi() {
    }

    static void register(Router router) {
        router.add("member/order/info", OrderApi::info);
        router.add("member/order/calculate", OrderApi::calculate);
        router.add("member/order/getAreaLimit", OrderApi::areaLimit);
        router.add("member/order/create", OrderApi::create);
        router.add("member/coupon_code/list", OrderApi::couponList);
        router.add("member/order/coupon_info", OrderApi::couponInfo);
        router.add("member/order/generateCode", OrderApi::generateCode);
        router.add("payment", OrderApi::payment);
        router.add("payment/validate", OrderApi::validate);
        router.add("member/order/pay_for_another", OrderApi::payForAnother);
    }

    // ---- family ---------------------------------------------------------------------------

    /** The signer whose family the member belongs to, or null. */
    public static JsonObject householder(State state, JsonObject member) {
        for (JsonObject family : state.where("families", "memberId", Json.str(member, "id"))) {
            return state.find("members", Json.str(family, "signerId"));
        }
        return null;
    }

    // ---- the order in progress -------------------------------------------------------------

    /** Remembers the coupon code calculate accepted for the order in progress (null forgets it). */
    public static void chooseCoupon(State state, String code) {
        state.table("checkouts").removeAll(state.where("checkouts", "owner", state.cartOwner()));
        if (code != null) {
            JsonObject checkout = new JsonObject();
            checkout.addProperty("owner", state.cartOwner());
            checkout.addProperty("couponCode", code);
            state.table("checkouts").add(checkout);
        }
    }

    private static String chosenCoupon(State state) {
        for (JsonObject checkout : state.where("checkouts", "owner", state.cartOwner())) {
            return Json.str(checkout, "couponCode");
        }
        return null;
    }

    static Reply info(Request req) {
        if (AddressApi.receivers(req.state, req.member()).isEmpty()) {
            return Reply.error("未添加收货地址");
        }
        if (CartApi.checkedItems(req.state).isEmpty()) {
            return Reply.error("请选择购买商品");
        }
        chooseCoupon(req.state, null);
        return Reply.success(orderInfo(req.state, req.member(), null));
    }

    /** The order in progress again, with the coupon of this code taken off (no code: none). */
    static Reply calculate(Request req) {
        if (CartApi.checkedItems(req.state).isEmpty()) {
            return Reply.error("请选择购买商品");
        }
        String code = req.param("code");
        JsonObject coupon = null;
        if (code != null) {
            coupon = couponByCode(req.state, req.member(), code);
            String error = couponError(req.state, coupon);
            if (error != null) {
                return Reply.error(error);
            }
        }
        chooseCoupon(req.state, code);
        return Reply.success(orderInfo(req.state, req.member(), coupon));
    }

    /** OrderInfo {defaultReceiver, order: one per store, price, freight, couponDiscount, amountPayable, cartTag}. */
    private static JsonObject orderInfo(State state, JsonObject member, JsonObject coupon) {
        List<JsonObject> orders = orders(state, coupon);
        double price = 0;
        double freight = 0;
        double discount = 0;
        double payable = 0;
        for (JsonObject order : orders) {
            price += Json.num(order, "price");
            freight += Json.num(order, "freight");
            discount += Json.num(order, "couponDiscount");
            payable += Json.num(order, "amountPayable");
        }
        JsonObject info = new JsonObject();
        info.add("defaultReceiver", Reply.tree(AddressApi.defaultReceiver(state, member)));
        info.add("order", Json.toArray(orders));
        info.addProperty("price", Json.money(price));
        info.addProperty("freight", Json.money(freight));
        info.addProperty("couponDiscount", Json.money(discount));
        info.addProperty("amountPayable", Json.money(payable));
        info.addProperty("cartTag", CartApi.cartTag(state));
        return info;
    }

    /** The checked items as one order per store; the coupon comes off the first order. */
    private static List<JsonObject> orders(State state, JsonObject coupon) {
        Map<String, JsonObject> byStore = new LinkedHashMap<>();
        for (JsonObject item : CartApi.checkedItems(state)) {
            JsonObject product = state.product(Json.str(item, "productId"));
            String storeId = Json.str(product, "storeId");
            JsonObject order = byStore.get(storeId);
            if (order == null) {
                order = new JsonObject();
                JsonObject store = state.find("stores", storeId);
                order.add("storeId", product.get("storeId"));
                order.addProperty("storeName", store == null ? "" : Json.str(store, "name"));
                order.add("orderItems", new JsonArray());
                order.addProperty("price", 0);
                order.addProperty("freight", 0);
                order.addProperty("localProductPrice", 0);
                order.addProperty("serveProductPrice", 0);
                byStore.put(storeId, order);
            }
            double price = CatalogApi.salePrice(product);
            long quantity = Json.lng(item, "quantity");
            double subtotal = Json.money(price * quantity);
            JsonObject orderItem = new JsonObject();
            orderItem.addProperty("id", Json.str(item, "id"));
            orderItem.add("productId", product.get("id"));
            orderItem.addProperty("skuId", Json.str(item, "skuId"));
            orderItem.addProperty("name", Json.str(product, "name"));
            orderItem.addProperty("thumbnail", Json.str(product, "image"));
            orderItem.addProperty("price", price);
            orderItem.addProperty("quantity", quantity);
            orderItem.addProperty("subtotal", subtotal);
            orderItem.addProperty("isSale", true);
            order.getAsJsonArray("orderItems").add(orderItem);
            order.addProperty("price", Json.money(Json.num(order, "price") + subtotal));
            order.addProperty("freight", Math.max(Json.num(order, "freight"), Json.num(product, "fright")));
            String part = isService(state, product) ? "serveProductPrice" : "localProductPrice";
            order.addProperty(part, Json.money(Json.num(order, part) + subtotal));
        }
        double discount = coupon == null ? 0 : Json.num(coupon, "privilegePrice");
        for (JsonObject order : byStore.values()) {
            double off = Math.min(discount, Json.num(order, "price"));
            discount -= off;
            double amount = Json.money(Json.num(order, "price") + Json.num(order, "freight") - off);
            order.addProperty("couponDiscount", Json.money(off));
            order.addProperty("amount", amount);
            order.addProperty("amountPaid", 0);
            order.addProperty("amountPayable", amount);
        }
        return new ArrayList<>(byStore.values());
    }

    private static boolean isService(State state, JsonObject product) {
        return state.categorySubtree(SERVICE_CATEGORY).contains(Json.str(product, "productCategoryId"));
    }

    /** Whether the product can be delivered to the receiver's area in this quantity. */
    private static boolean saleable(State state, JsonObject product, long quantity, JsonObject receiver) {
        if (product == null || !CatalogApi.onSale(product) || Json.bool(product, "appIsPullOff")) {
            return false;
        }
        if (product.has("stock") && quantity > Json.lng(product, "stock")) {
            return false;
        }
        String areaId = Json.str(receiver, "areaId");
        while (areaId != null && state.area(areaId) != null && Json.str(state.area(areaId), "adcode") == null) {
            areaId = state.areaParent(areaId);
        }
        String adcode = areaId == null || state.area(areaId) == null ? "" : Json.str(state.area(areaId), "adcode");
        return CatalogApi.soldIn(state, product, adcode);
    }

    /** productId = "pid=qty,pid=qty", receiverId: t [{productId, isSale}]. */
    static Reply areaLimit(Request req) {
        JsonObject receiver = AddressApi.receiver(req.state, req.member(), req.param("receiverId"));
        if (receiver == null) {
            return Reply.error("请选择收货地址");
        }
        JsonArray t = new JsonArray();
        String products = req.param("productId");
        for (String pair : products == null ? new String[0] : products.split(",")) {
            String[] parts = pair.split("=");
            JsonObject product = req.state.product(parts[0].trim());
            if (product == null) {
                continue;
            }
            long quantity = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 1;
            JsonObject limit = new JsonObject();
            limit.add("productId", product.get("id"));
            limit.addProperty("isSale", saleable(req.state, product, quantity, receiver));
            t.add(limit);
        }
        return Reply.success(t);
    }

    /** receiverId, cartToken (the cartTag the screen shows): the orders, one per store, waiting for payment. */
    static Reply create(Request req) {
        JsonObject member = req.member();
        JsonObject receiver = AddressApi.receiver(req.state, member, req.param("receiverId"));
        if (receiver == null) {
            return Reply.error("请选择收货地址");
        }
        List<JsonObject> items = CartApi.checkedItems(req.state);
        if (items.isEmpty()) {
            return Reply.error("请选择购买商品");
        }
        if (!CartApi.cartTag(req.state).equals(req.param("cartToken"))) {
            return Reply.error("购物车已修改，请重新确认订单");
        }
        for (JsonObject item : items) {
            JsonObject product = req.state.product(Json.str(item, "productId"));
            if (!saleable(req.state, product, Json.lng(item, "quantity"), receiver)) {
                return Reply.error("商品“" + Json.str(product, "name") + "”库存不足或不在配送范围内");
            }
        }
        JsonObject coupon = couponByCode(req.state, member, chosenCoupon(req.state));
        if (couponError(req.state, coupon) != null) {
            coupon = null;
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JsonArray t = new JsonArray();
        for (JsonObject order : orders(req.state, coupon)) {
            long id = req.state.nextId();
            JsonArray orderItems = order.getAsJsonArray("orderItems");
            order.addProperty("id", id);
            order.addProperty("sn", day + id);
            order.add("memberId", member.get("id"));
            order.addProperty("memberName", Json.str(member, "name"));
            order.addProperty("status", "pendingPayment");
            order.addProperty("orderStatusShow", "待付款");
            order.addProperty("type", Json.num(order, "localProductPrice") > 0 ? "general" : "experience");
            order.addProperty("hasExpired", false);
            order.addProperty("reviewed", false);
            order.add("payerId", null);
            order.addProperty("createDate", System.currentTimeMillis());
            order.addProperty("expire", System.currentTimeMillis() + 24 * 3600 * 1000L);
            order.addProperty("name", Json.str(orderItems.get(0).getAsJsonObject(), "name"));
            order.add("receiverId", receiver.get("id"));
            order.addProperty("consignee", Json.str(receiver, "consignee"));
            order.addProperty("phone", Json.str(receiver, "phone"));
            order.addProperty("areaName", Json.str(receiver, "areaName"));
            order.addProperty("address", Json.str(receiver, "address"));
            order.addProperty("zipCode", Json.str(receiver, "zipCode"));
            order.addProperty("paymentMethodName", "在线支付");
            order.addProperty("shippingMethodName", "普通快递");
            order.addProperty("couponCode", Json.num(order, "couponDiscount") > 0 ? Json.str(coupon, "code") : null);
            order.addProperty("rewardPoint", String.valueOf((long) Json.num(order, "price")));
            order.addProperty("capital", 0);
            order.addProperty("tax", 0);
            order.addProperty("consumptionCode", "");
            req.state.table("orders").add(order);
            t.add(order);
        }
        req.state.table("cartItems").removeAll(items);
        if (coupon != null) {
            coupon.addProperty("isUsed", true);
            coupon.addProperty("usedDate", System.currentTimeMillis());
        }
        chooseCoupon(req.state, null);
        return Reply.success("订单提交成功", t);
    }

    // ---- coupons --------------------------------------------------------------------------

    private static JsonObject couponByCode(State state, JsonObject member, String code) {
        for (JsonObject coupon : state.where("couponCodes", "code", code)) {
            if (Json.same(coupon, "memberId", Json.str(member, "id"))) {
                return coupon;
            }
        }
        return null;
    }

    /** Why the coupon cannot be used on the order in progress, or null when it can. */
    private static String couponError(State state, JsonObject coupon) {
        long now = System.currentTimeMillis();
        if (coupon == null) {
            return "优惠券不存在";
        }
        if (Json.bool(coupon, "isUsed")) {
            return "优惠券已使用";
        }
        if (Json.lng(coupon, "beginDate") > now) {
            return "优惠券未到使用时间";
        }
        if (Json.lng(coupon, "endDate") < now) {
            return "优惠券已过期";
        }
        if (CartApi.effectivePrice(state) < Json.num(coupon, "minimumPrice")) {
            return "订单金额未满" + Json.lng(coupon, "minimumPrice") + "元，不能使用该优惠券";
        }
        if (CartApi.checkedCount(state) < Json.num(coupon, "minimumQuantity")) {
            return "商品数量未满" + Json.lng(coupon, "minimumQuantity") + "件，不能使用该优惠券";
        }
        return null;
    }

    /** A coupon as the app's Coupon model reads it, hasBegun and hasExpired as of now. */
    private static JsonObject coupon(JsonObject record) {
        long now = System.currentTimeMillis();
        JsonObject c = record.deepCopy();
        c.addProperty("hasBegun", Json.lng(record, "beginDate") <= now);
        c.addProperty("hasExpired", Json.lng(record, "endDate") < now);
        return c;
    }

    static Reply couponList(Request req) {
        JsonArray t = new JsonArray();
        for (JsonObject record : req.state.where("couponCodes", "memberId", Json.str(req.member(), "id"))) {
            t.add(coupon(record));
        }
        return Reply.success(t);
    }

    /** The member's coupons the order in progress can use. */
    static Reply couponInfo(Request req) {
        JsonArray t = new JsonArray();
        for (JsonObject record : req.state.where("couponCodes", "memberId", Json.str(req.member(), "id"))) {
            if (couponError(req.state, record) == null) {
                t.add(coupon(record));
            }
        }
        return Reply.success(t);
    }

    // ---- paying ---------------------------------------------------------------------------

    /** Sends a pay code to the member's phone; tests read it with Backend.state().smsCode(mobile). */
    static Reply generateCode(Request req) {
        String mobile = Json.str(req.member(), "mobile");
        String code = req.state.newSmsCode(mobile);
        System.out.println("backend: pay code for " + mobile + " is " + code);
        return Reply.success("验证码已发送", null);
    }

    /** The unpaid orders of these sns that the member may pay (own ones, or ones the member was asked to pay), or null. */
    private static List<JsonObject> payable(State state, JsonObject member, String sns) {
        List<JsonObject> orders = new ArrayList<>();
        String me = Json.str(member, "id");
        for (String sn : sns == null ? new String[0] : sns.split(",")) {
            List<JsonObject> found = state.where("orders", "sn", sn.trim());
            if (found.isEmpty()) {
                return null;
            }
            JsonObject order = found.get(0);
            if (!Json.same(order, "memberId", me) && !Json.same(order, "payerId", me)
                    || !"pendingPayment".equals(Json.str(order, "status"))) {
                return null;
            }
            orders.add(order);
        }
        return orders.isEmpty() ? null : orders;
    }

    private static double sum(List<JsonObject> orders, String field) {
        double total = 0;
        for (JsonObject order : orders) {
            total += Json.num(order, field);
        }
        return Json.money(total);
    }

    /** What is wrong with taking balance and bonus (blanceDiscount) for these orders, or null. */
    private static String moneyError(Request req, List<JsonObject> orders, double balance, double bonus) {
        JsonObject member = req.member();
        String code = req.param("generateCode");
        if (code == null || !code.equals(req.state.smsCode(Json.str(member, "mobile")))) {
            return "验证码错误";
        }
        if (balance < 0 || bonus < 0 || balance + bonus > sum(orders, "amountPayable") + 0.005) {
            return "支付金额不正确";
        }
        if (balance > Json.num(member, "balance") + 0.005) {
            return "余额不足";
        }
        if (bonus > Json.num(member, "frozenBalance") + 0.005) {
            return "预支奖金不足";
        }
        if (bonus > sum(orders, "serveProductPrice") + 0.005) {
            return "所选商品不可使用预支奖金";
        }
        return null;
    }

    /** orderSns, generateCode, balance, blanceDiscount: pays the orders in full from balance and bonus. */
    static Reply payByBalance(Request req) {
        List<JsonObject> orders = payable(req.state, req.member(), req.param("orderSns"));
        if (orders == null) {
            return Reply.error("订单不存在或已支付");
        }
        double balance = req.numberParam("balance") == null ? 0 : req.numberParam("balance");
        double bonus = req.numberParam("blanceDiscount") == null ? 0 : req.numberParam("blanceDiscount");
        String error = moneyError(req, orders, balance, bonus);
        if (error != null) {
            return Reply.error(error);
        }
        if (Math.abs(balance + bonus - sum(orders, "amountPayable")) > 0.005) {
            return Reply.error("余额不足");
        }
        JsonObject member = req.member();
        member.addProperty("balance", Json.money(Json.num(member, "balance") - balance));
        member.addProperty("frozenBalance", Json.money(Json.num(member, "frozenBalance") - bonus));
        for (JsonObject order : orders) {
            order.addProperty("amountPaid", Json.num(order, "amount"));
            order.addProperty("amountPayable", 0);
            order.addProperty("status", "pendingShipment");
            order.addProperty("orderStatusShow", "待发货");
            order.addProperty("paymentMethodName", "余额支付");
            order.addProperty("paymentDate", System.currentTimeMillis());
            if ("experience".equals(Json.str(order, "type"))) {
                order.addProperty("consumptionCode", String.format("%012d", ThreadLocalRandom.current().nextLong(1000000000000L)));
            }
        }
        req.state.consumeSms(Json.str(member, "mobile"));
        return Reply.success("支付成功", null);
    }

    /**
     * orderSn, paymentPluginId (wxpayANDPlugin | alipayAppPlugin), and for a combined payment
     * generateCode, balance, blanceDiscount: the billing service's request data for what is left.
     */
    static Reply payment(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.notLoggedIn();
        }
        List<JsonObject> orders = payable(req.state, member, req.param("orderSn"));
        if (orders == null) {
            return Reply.error("订单不存在或已支付");
        }
        String plugin = req.param("paymentPluginId");
        if (!"wxpayANDPlugin".equals(plugin) && !"alipayAppPlugin".equals(plugin)) {
            return Reply.error("支付方式不存在");
        }
        double balance = req.numberParam("balance") == null ? 0 : req.numberParam("balance");
        double bonus = req.numberParam("blanceDiscount") == null ? 0 : req.numberParam("blanceDiscount");
        if (balance != 0 || bonus != 0) {
            String error = moneyError(req, orders, balance, bonus);
            if (error != null) {
                return Reply.error(error);
            }
        }
        double amount = Json.money(sum(orders, "amountPayable") - balance - bonus);
        String paymentSn = "P" + req.state.nextId();
        JsonObject record = new JsonObject();
        record.addProperty("sn", paymentSn);
        record.addProperty("orderSns", req.param("orderSn"));
        record.addProperty("paymentPluginId", plugin);
        record.addProperty("amount", amount);
        record.addProperty("balance", balance);
        record.addProperty("blanceDiscount", bonus);
        record.addProperty("status", "wait");
        record.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("payments").add(record);
        JsonObject t = new JsonObject();
        if ("wxpayANDPlugin".equals(plugin)) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            t.addProperty("appid", "wxhealthlife0001");
            t.addProperty("partnerid", "1900000109");
            t.addProperty("prepayid", "wx" + paymentSn);
            t.addProperty("noncestr", Integer.toHexString(paymentSn.hashCode()));
            t.addProperty("timestamp", timestamp);
            // The sign here is only the hex of String.hashCode over the payment sn and timestamp,
            // unlike a real WeChat Pay app request, whose sign the backend computes over the
            // request fields with the merchant key.
            t.addProperty("sign", Integer.toHexString((paymentSn + timestamp).hashCode()).toUpperCase());
        } else {
            // The sign here is a String.hashCode hex, unlike a real Alipay orderStr, whose
            // sign_type RSA2 means an RSA signature made with the merchant's private key.
            t.addProperty("orderStr", "app_id=2021000000000001&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + paymentSn + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"健康生活订单\"}&sign_type=RSA2&sign=" + Integer.toHexString(paymentSn.hashCode()));
        }
        return Reply.success(t);
    }

    /** orderSn (or sn): whether the orders have been paid. */
    static Reply validate(Request req) {
        String sns = req.param("orderSn", "sn");
        List<JsonObject> orders = new ArrayList<>();
        for (String sn : sns == null ? new String[0] : sns.split(",")) {
            orders.addAll(req.state.where("orders", "sn", sn.trim()));
        }
        if (orders.isEmpty()) {
            return Reply.error("订单不存在");
        }
        for (JsonObject order : orders) {
            if ("pendingPayment".equals(Json.str(order, "status"))) {
                return Reply.error("订单未支付");
            }
        }
        return Reply.success("支付成功", null);
    }

    /** orderSns: asks the member's householder to pay the member's unpaid orders. */
    static Reply payForAnother(Request req) {
        JsonObject member = req.member();
        JsonObject householder = householder(req.state, member);
        if (householder == null) {
            return Reply.error("您还不是家庭成员，不能请求代付");
        }
        List<JsonObject> orders = payable(req.state, member, req.param("orderSns"));
        if (orders == null) {
            return Reply.error("订单不存在或已支付");
        }
        for (JsonObject order : orders) {
            if (!Json.same(order, "memberId", Json.str(member, "id"))) {
                return Reply.error("订单不存在或已支付");
            }
        }
        for (JsonObject order : orders) {
            order.add("payerId", householder.get("id"));
        }
        return Reply.success("代付请求已发送", null);
    }
}
