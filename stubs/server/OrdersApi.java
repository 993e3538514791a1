// The backend stand-in for the app's tests and start: the member's orders after checkout (lists by
// status, one order, cancel, confirm receipt, shipments and their traces, orders a family member
// asked the member to pay), and return and replacement requests.
// Orders records: memberId, status pendingPayment|pendingShipment|shipped|received|completed|cancelled,
// payerId (the householder asked to pay), expire (ms, unpaid orders expire then), shippings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class OrdersApi {

    private OrdersApi() {
    }

    static void register(Router router) {
        router.add("member/order/list", OrdersApi::list);
        router.add("member/order/view", OrdersApi::view);
        router.add("member/order/cancel", OrdersApi::cancel);
        router.add("member/order/receive", OrdersApi::receive);
        router.add("member/order/orderTrack", OrdersApi::orderTrack);
        router.add("member/order/pay_for_another_list", OrdersApi::payForAnotherList);
        router.add("member/return_product/save", OrdersApi::saveReturn);
        router.add("member/return_product/update", OrdersApi::updateReturn);
        router.add("member/return_product/view", OrdersApi::viewReturn);
        router.add("member/return_product/list", OrdersApi::listReturns);
    }

    /** The order with this serial number, or null. */
    public static JsonObject order(State state, String sn) {
        for (JsonObject order : state.table("orders")) {
            if (sn != null && Json.same(order, "sn", sn)) {
                return order;
            }
        }
        return null;
    }

    static boolean expired(JsonObject order) {
        return "pendingPayment".equals(Json.str(order, "status")) && order.has("expire")
                && Json.lng(order, "expire") < System.currentTimeMillis();
    }

    static String statusShow(String status) {
        switch (status) {
            case "pendingPayment":
                return "待付款";
            case "payFailed":
                return "支付失败";
            case "pendingReview":
                return "待审核";
            case "pendingShipment":
                return "待发货";
            case "shipped":
                return "已发货";
            case "received":
                return "已收货";
            case "completed":
                return "已完成";
            case "cancelled":
                return "已取消";
            default:
                return "已退款";
        }
    }

    /** An order as the app's Order model reads it. */
    public static JsonObject order(State state, JsonObject record) {
        JsonObject o = record.deepCopy();
        String status = Json.str(record, "status");
        boolean unpaid = Arrays.asList("pendingPayment", "payFailed", "cancelled").contains(status);
        double amount = Json.num(record, "amount");
        double paid = unpaid ? Json.num(record, "amountPaid") : amount;
        for (String internal : new String[]{"memberId", "payerId", "reviewed", "shippings", "expire"}) {
            o.remove(internal);
        }
        o.addProperty("status", "cancelled".equals(status) ? "canceled" : status);
        o.addProperty("orderStatusShow", expired(record) ? "已过期" : statusShow(status));
        o.addProperty("hasExpired", expired(record));
        o.addProperty("amountPaid", Json.money(paid));
        o.addProperty("amountPayable", Json.money(unpaid ? amount - paid : 0));
        JsonObject member = state.find("members", Json.str(record, "memberId"));
        o.addProperty("memberName", member == null ? "" : Json.str(member, "name"));
        JsonArray items = new JsonArray();
        for (JsonObject item : Json.objects(Json.array(record, "orderItems"))) {
            JsonObject i = item.deepCopy();
            JsonObject request = returnOf(state, Json.str(item, "id"));
            if (request != null) {
                i.addProperty("returnId", Json.str(request, "id"));
            }
            items.add(i);
        }
        o.add("orderItems", items);
        if (!o.has("name") && items.size() > 0) {
            o.add("name", items.get(0).getAsJsonObject().get("name"));
        }
        return o;
    }

    static List<JsonObject> newestFirst(List<JsonObject> orders) {
        orders.sort(Comparator.comparingLong((JsonObject o) -> Json.lng(o, "createDate")).reversed());
        return orders;
    }

    /** The member's own orders; status completed also lists received ones. */
    static Reply list(Request req) {
        String status = req.param("status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : req.state.where("orders", "memberId", Json.str(req.member(), "id"))) {
            String s = Json.str(order, "status");
            if (status == null || status.equals(s) || ("completed".equals(status) && "received".equals(s))) {
                found.add(order);
            }
        }
        JsonArray t = new JsonArray();
        for (JsonObject order : req.page(newestFirst(found), 10)) {
            t.add(order(req.state, order));
        }
        return Reply.success(t);
    }

    /** An order the member placed or was asked to pay. */
    static JsonObject visible(Request req, String sn) {
        JsonObject order = order(req.state, sn);
        String me = Json.str(req.member(), "id");
        if (order == null || !(Json.same(order, "memberId", me) || Json.same(order, "payerId", me))) {
            return null;
        }
        return order;
    }

    static JsonObject own(Request req, String sn) {
        JsonObject order = order(req.state, sn);
        if (order == null || !Json.same(order, "memberId", Json.str(req.member(), "id"))) {
            return null;
        }
        return order;
    }

    static Reply view(Request req) {
        JsonObject order = visible(req, req.param("sn"));
        if (order == null) {
            return Reply.error("订单不存在");
        }
        return Reply.success(order(req.state, order));
    }

    static Reply cancel(Request req) {
        JsonObject order = own(req, req.param("orderSn"));
        if (order == null) {
            return Reply.error("订单不存在");
        }
        String status = Json.str(order, "status");
        if (expired(order) || !Arrays.asList("pendingPayment", "payFailed", "pendingReview").contains(status)) {
            return Reply.error("该订单不能取消");
        }
        order.addProperty("status", "cancelled");
        return Reply.success("订单已取消", null);
    }

    static Reply receive(Request req) {
        JsonObject order = own(req, req.param("orderSn"));
        if (order == null) {
            return Reply.error("订单不存在");
        }
        if (!"shipped".equals(Json.str(order, "status"))) {
            return Reply.error("该订单不能确认收货");
        }
        order.addProperty("status", "received");
        return Reply.success("确认收货成功", null);
    }

    /** The order's shipments with their traces, newest trace first. */
    static Reply orderTrack(Request req) {
        JsonObject order = visible(req, req.param("sn"));
        if (order == null) {
            return Reply.error("订单不存在");
        }
        return Reply.success(Json.array(order, "shippings"));
    }

    /** Orders of others that the member was asked to pay; status completed means paid since. */
    static Reply payForAnotherList(Request req) {
        String status = req.param("status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : req.state.where("orders", "payerId", Json.str(req.member(), "id"))) {
            String s = Json.str(order, "status");
            if (status == null || status.equals(s)
                    || ("completed".equals(status) && !"pendingPayment".equals(s) && !"cancelled".equals(s))) {
                found.add(order);
            }
        }
        JsonArray t = new JsonArray();
        for (JsonObject order : req.page(newestFirst(found), 10)) {
            t.add(order(req.state, order));
        }
        return Reply.success(t);
    }

    // ---- returns and replacements ("returnProducts" records) -----------------------------

    static JsonObject returnOf(State state, String orderItemId) {
        List<JsonObject> found = state.where("returnProducts", "orderItemId", orderItemId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The member's received order that holds this item, or null. */
    static JsonObject orderOfItem(Request req, String orderItemId) {
        for (JsonObject order : req.state.where("orders", "memberId", Json.str(req.member(), "id"))) {
            for (JsonObject item : Json.objects(Json.array(order, "orderItems"))) {
                if (Json.same(item, "id", orderItemId)) {
                    return order;
                }
            }
        }
        return null;
    }

    static JsonObject item(JsonObject order, String orderItemId) {
        for (JsonObject item : Json.objects(Json.array(order, "orderItems"))) {
            if (Json.same(item, "id", orderItemId)) {
                return item;
            }
        }
        return null;
    }

    /** Checks the form and writes it into the request; null when it is right, else the error. */
    static Reply fill(Request req, JsonObject order, JsonObject request) {
        String orderItemId = req.param("orderItemId");
        String type = req.param("type");
        int quantity = req.intParam("quantity", 0);
        if (!"returns".equals(type) && !"replacement".equals(type)) {
            return Reply.error("请选择服务类型");
        }
        if (quantity < 1 || quantity > Json.lng(item(order, orderItemId), "quantity")) {
            return Reply.error("退换货数量不正确");
        }
        request.addProperty("type", type);
        request.addProperty("quantity", quantity);
        for (String field : new String[]{"memo", "address", "customerDeliveryCorp", "customerTrackingNo"}) {
            String value = req.param(field);
            request.addProperty(field, value == null ? "" : value);
        }
        return null;
    }

    static Reply saveReturn(Request req) {
        String orderItemId = req.param("orderItemId");
        JsonObject order = orderOfItem(req, orderItemId);
        if (order == null) {
            return Reply.error("订单商品不存在");
        }
        if (!"received".equals(Json.str(order, "status"))) {
            return Reply.error("该订单不能申请退换货");
        }
        if (returnOf(req.state, orderItemId) != null) {
            return Reply.error("该商品已申请退换货");
        }
        JsonObject request = new JsonObject();
        Reply error = fill(req, order, request);
        if (error != null) {
            return error;
        }
        request.addProperty("id", req.state.nextId());
        request.add("memberId", req.member().get("id"));
        request.addProperty("orderSn", Json.str(order, "sn"));
        request.addProperty("orderItemId", orderItemId);
        request.addProperty("status", "pending");
        request.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("returnProducts").add(request);
        return Reply.success("退换货申请已提交", null);
    }

    static Reply updateReturn(Request req) {
        String orderItemId = req.param("orderItemId");
        JsonObject order = orderOfItem(req, orderItemId);
        JsonObject request = returnOf(req.state, orderItemId);
        if (order == null || request == null) {
            return Reply.error("退换货申请不存在");
        }
        if (!"pending".equals(Json.str(request, "status"))) {
            return Reply.error("该申请已处理，不能修改");
        }
        JsonObject changed = request.deepCopy();
        Reply error = fill(req, order, changed);
        if (error != null) {
            return error;
        }
        for (String key : changed.keySet()) {
            request.add(key, changed.get(key));
        }
        return Reply.success("退换货申请已修改", null);
    }

    /** A request as the edit screen reads it, with its order item. */
    static JsonObject returnView(State state, JsonObject request) {
        JsonObject r = request.deepCopy();
        r.remove("memberId");
        r.add("orderItem", item(order(state, Json.str(request, "orderSn")), Json.str(request, "orderItemId")));
        return r;
    }

    static Reply viewReturn(Request req) {
        JsonObject request = req.state.find("returnProducts", req.param("id"));
        if (request == null || !Json.same(request, "memberId", Json.str(req.member(), "id"))) {
            return Reply.error("退换货申请不存在");
        }
        return Reply.success(returnView(req.state, request));
    }

    static Reply listReturns(Request req) {
        List<JsonObject> found = req.state.where("returnProducts", "memberId", Json.str(req.member(), "id"));
        found.sort(Comparator.comparingLong((JsonObject o) -> Json.lng(o, "createdDate")).reversed());
        JsonArray t = new JsonArray();
        for (JsonObject request : req.page(found, 10)) {
            t.add(returnView(req.state, request));
        }
        return Reply.success(t);
    }
}
