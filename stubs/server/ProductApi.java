// The backend stand-in for the app's tests and start: the product page's routes (detail, sale area
// and stock, buy now, favourites, the member's receivers, questions and answers, booking a home visit).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ProductApi {

    /** Visits a bookable item takes a day when its record names no appointmentLimit. */
    static final int DAILY_APPOINTMENTS = 10;

    private ProductApi() {
    }

    static void register(Router router) {
        router.add("product/detail", ProductApi::detail);
        router.add("product/getAreaLimit", ProductApi::areaLimit);
        router.add("cart/buyNowCheck", ProductApi::buyNow);
        router.add("member/favorite/add", ProductApi::addFavorite);
        router.add("member/favorite/delete", ProductApi::deleteFavorite);
        router.add("member/favorite/list", ProductApi::favorites);
        router.add("member/receiver/list", ProductApi::receivers);
        router.add("consultation/list", ProductApi::consultations);
        router.add("consultation/save", ProductApi::saveConsultation);
        router.add("member/appointment/checkDate", ProductApi::checkDate);
        router.add("member/order/booking", ProductApi::booking);
        ReviewApi.register(router);
    }

    /** t.product: the product as the lists send it; t.isFav: whether the member keeps it among the favourites. */
    static Reply detail(Request req) {
        JsonObject product = req.state.find("products", req.param("productId", "id"));
        if (product == null) {
            return Reply.error("商品不存在");
        }
        if (!CatalogApi.onSale(product)) {
            return Reply.error("该商品已下架");
        }
        JsonObject member = req.member();
        JsonObject t = new JsonObject();
        t.add("product", CatalogApi.product(product));
        t.addProperty("isFav", member != null && favorite(req.state, member, Json.str(product, "id")) != null);
        return Reply.success(t);
    }

    /** t.isSale: on sale, in stock, and sold in the area (an area id of any level) or in an area above it. */
    static Reply areaLimit(Request req) {
        JsonObject product = req.state.product(req.param("id", "skuId"));
        String areaId = req.param("areaId");
        if (product == null || req.state.area(areaId) == null) {
            return Reply.error("参数错误");
        }
        JsonObject t = new JsonObject();
        t.addProperty("isSale", CatalogApi.onSale(product) && inStock(product, 1) && soldIn(req.state, product, areaId));
        return Reply.success(t);
    }

    static boolean soldIn(State state, JsonObject product, String areaId) {
        JsonArray saleAreas = Json.array(product, "saleAreas");
        if (saleAreas.size() == 0) {
            return true;
        }
        for (String id = areaId; id != null; id = state.areaParent(id)) {
            String adcode = Json.str(state.area(id), "adcode");
            for (int i = 0; i < saleAreas.size(); i++) {
                if (saleAreas.get(i).getAsString().equals(adcode)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean inStock(JsonObject product, long quantity) {
        return !product.has("stock") || Json.lng(product, "stock") >= quantity;
    }

    /**
     * Buy now: the quantity goes into the member's cart (as cart/add does) and that item becomes
     * the order in progress, the only checked item of the cart (member/order/info reads the checked items).
     */
    static Reply buyNow(Request req) throws Exception {
        if (req.member() == null) {
            return Reply.error("请登录后操作");
        }
        Reply added = CartApi.add(req);
        if (!"success".equals(Json.str(JsonParser.parseString(added.bodyText()).getAsJsonObject(), "type"))) {
            return added;
        }
        String productId = Json.str(req.state.product(req.param("skuId", "id", "productId")), "id");
        for (JsonObject item : req.state.cartItems(req.state.cartOwner())) {
            item.addProperty("checked", Json.same(item, "productId", productId));
        }
        return Reply.success("操作成功", null);
    }

    static JsonObject favorite(State state, JsonObject member, String productId) {
        for (JsonObject f : state.where("favorites", "memberId", Json.str(member, "id"))) {
            if (Json.same(f, "productId", productId)) {
                return f;
            }
        }
        return null;
    }

    static Reply addFavorite(Request req) {
        JsonObject product = req.state.find("products", req.param("id", "productId"));
        if (product == null) {
            return Reply.error("商品不存在");
        }
        String productId = Json.str(product, "id");
        if (favorite(req.state, req.member(), productId) != null) {
            return Reply.error("该商品已收藏");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", req.state.nextId());
        f.add("memberId", req.member().get("id"));
        f.addProperty("productId", productId);
        f.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("favorites").add(f);
        return Reply.success("收藏成功", null);
    }

    static Reply deleteFavorite(Request req) {
        JsonObject f = favorite(req.state, req.member(), req.param("id", "productId"));
        if (f == null) {
            return Reply.error("该商品未收藏");
        }
        req.state.table("favorites").remove(f);
        return Reply.success("已取消收藏", null);
    }

    /** The member's favourites, newest first, as the app's Favorite reads them. */
    static Reply favorites(Request req) {
        List<JsonObject> mine = req.state.where("favorites", "memberId", Json.str(req.member(), "id"));
        mine.sort(Comparator.comparingLong((JsonObject f) -> Json.lng(f, "createdDate")).reversed());
        JsonArray t = new JsonArray();
        for (JsonObject f : mine) {
            JsonObject product = req.state.find("products", Json.str(f, "productId"));
            if (product == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("productId", Json.str(product, "id"));
            row.addProperty("productName", Json.str(product, "name"));
            row.addProperty("productImage", Json.str(product, "image"));
            row.addProperty("productPrice", Json.num(product, "price"));
            row.addProperty("memberPrice", Json.num(product, "memberPrice"));
            t.add(row);
        }
        return Reply.success(t);
    }

    /** The member's receivers, the default one first. */
    static Reply receivers(Request req) {
        List<JsonObject> mine = req.state.where("receivers", "memberId", Json.str(req.member(), "id"));
        mine.sort(Comparator.comparing((JsonObject r) -> !Json.bool(r, "isDefault")));
        return Reply.success(Json.toArray(mine));
    }

    /** The product's questions, newest first, each with its replies (oldest first) in replyConsultations. */
    static Reply consultations(Request req) {
        String productId = req.param("productId");
        if (req.state.find("products", productId) == null) {
            return Reply.error("商品不存在");
        }
        List<JsonObject> questions = new ArrayList<>();
        for (JsonObject c : req.state.where("consultations", "productId", productId)) {
            if (Json.str(c, "forConsultationId") == null) {
                questions.add(c);
            }
        }
        questions.sort(Comparator.comparingLong((JsonObject c) -> Json.lng(c, "createdDate")).reversed());
        JsonArray t = new JsonArray();
        for (JsonObject q : req.page(questions, 10)) {
            List<JsonObject> replies = req.state.where("consultations", "forConsultationId", Json.str(q, "id"));
            replies.sort(Comparator.comparingLong((JsonObject c) -> Json.lng(c, "createdDate")));
            JsonArray replyConsultations = new JsonArray();
            for (JsonObject r : replies) {
                replyConsultations.add(consultation(r, new JsonArray()));
            }
            t.add(consultation(q, replyConsultations));
        }
        return Reply.success(t);
    }

    private static JsonObject consultation(JsonObject c, JsonArray replies) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.addProperty("content", Json.str(c, "content"));
        o.addProperty("createdDate", Json.lng(c, "createdDate"));
        o.add("replyConsultations", replies);
        return o;
    }

    /** A member's question about a product (productId, content). */
    static Reply saveConsultation(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.error("请登录后操作");
        }
        JsonObject product = req.state.find("products", req.param("productId"));
        if (product == null) {
            return Reply.error("商品不存在");
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.error("请输入您的问题");
        }
        if (content.length() > 200) {
            return Reply.error("问题不能超过200字");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", req.state.nextId());
        c.add("productId", product.get("id"));
        c.add("memberId", member.get("id"));
        c.addProperty("content", content.trim());
        c.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("consultations").add(c);
        return Reply.success("提问成功，请等待回复", null);
    }

    /** A bookable item: a product tagged 51 (home visit) or an examination. */
    static JsonObject bookable(State state, String id) {
        JsonObject product = state.find("products", id);
        if (product != null) {
            for (int i = 0; i < Json.array(product, "tagIds").size(); i++) {
                if ("51".equals(Json.array(product, "tagIds").get(i).getAsString())) {
                    return product;
                }
            }
            return null;
        }
        return state.find("examinations", id);
    }

    /** Appointments ("appointments" records: itemId, date yyyy-MM-dd, memberId, ...) of an item on a day. */
    static int booked(State state, String itemId, LocalDate date) {
        int n = 0;
        for (JsonObject a : state.where("appointments", "itemId", itemId)) {
            if (Json.same(a, "date", date.toString())) {
                n++;
            }
        }
        return n;
    }

    static long dailyLimit(JsonObject item) {
        return item.has("appointmentLimit") ? Json.lng(item, "appointmentLimit") : DAILY_APPOINTMENTS;
    }

    /** t: the days of the month (year, month) with the visits booked and left: [{day, appointmentNum, lessNum}]. */
    static Reply checkDate(Request req) {
        JsonObject item = bookable(req.state, req.param("id"));
        if (item == null) {
            return Reply.error("该项目不可预约");
        }
        int year = req.intParam("year", 0);
        int month = req.intParam("month", 0);
        if (year < 1 || month < 1 || month > 12) {
            return Reply.error("参数错误");
        }
        LocalDate first = LocalDate.of(year, month, 1);
        JsonArray t = new JsonArray();
        for (int day = 1; day <= first.lengthOfMonth(); day++) {
            int booked = booked(req.state, Json.str(item, "id"), first.withDayOfMonth(day));
            JsonObject d = new JsonObject();
            d.addProperty("day", day);
            d.addProperty("appointmentNum", booked);
            d.addProperty("lessNum", Math.max(0, dailyLimit(item) - booked));
            t.add(d);
        }
        return Reply.success(t);
    }

    /** Books a home visit: id (product tagged 51), appointmentDate yyyy-MM-dd after today, name, phone, address. */
    static Reply booking(Request req) {
        JsonObject item = bookable(req.state, req.param("id"));
        if (item == null || req.state.find("products", Json.str(item, "id")) == null) {
            return Reply.error("该商品不支持预约上门");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(String.valueOf(req.param("appointmentDate")));
        } catch (DateTimeParseException e) {
            return Reply.error("请选择预约日期");
        }
        String name = req.param("name");
        String phone = req.param("phone");
        String address = req.param("address");
        if (!date.isAfter(LocalDate.now())) {
            return Reply.error("请预约明天及以后的日期");
        }
        if (name == null || address == null) {
            return Reply.error("请填写联系人和上门地址");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Reply.error("请输入正确的手机号");
        }
        String itemId = Json.str(item, "id");
        if (booked(req.state, itemId, date) >= dailyLimit(item)) {
            return Reply.error("该日期已约满，请选择其他日期");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", req.state.nextId());
        a.add("memberId", req.member().get("id"));
        a.addProperty("itemId", itemId);
        a.addProperty("examinationName", Json.str(item, "name"));
        a.addProperty("date", date.toString());
        a.addProperty("appointmentDate", date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        a.addProperty("name", name);
        a.addProperty("phone", phone);
        a.addProperty("address", address);
        a.addProperty("status", "booked");
        a.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("appointments").add(a);
        return Reply.success("预约成功", null);
    }
}
