// The backend stand-in for the app's tests and start: review routes (a product's reviews with
// counts by score, the member's bought items reviewed or not, photos, writing and reading a review).
// "reviews" records: productId, memberId, orderItemId, score 1-5, content, images (URLs), createdDate.
// Items can be reviewed once they are in a completed order of the member ("orders" records with
// orderItems [{id, productId, name, thumbnail, ...}]).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ReviewApi {

    private ReviewApi() {
    }

    static void register(Router router) {
        router.add("review/detail", ReviewApi::detail);
        router.add("review/productlist", ReviewApi::productList);
        router.add("review/upload_product_image", ReviewApi::uploadImages);
        router.add("review/save", ReviewApi::save);
        router.add("review/reviewDetail", ReviewApi::reviewDetail);
    }

    /** positive (4-5), moderate (3) or negative (1-2). */
    static String kind(JsonObject review) {
        long score = Json.lng(review, "score");
        return score >= 4 ? "positive" : score == 3 ? "moderate" : "negative";
    }

    /** review/detail/{productId}: counts of every kind, and t.page.content: the reviews of the type asked for, newest first. */
    static Reply detail(Request req) {
        String productId = req.rest != null ? req.rest : req.param("productId", "id");
        if (req.state.find("products", productId) == null) {
            return Reply.error("商品不存在");
        }
        String type = req.param("type");
        List<JsonObject> reviews = req.state.where("reviews", "productId", productId);
        reviews.sort(Comparator.comparingLong((JsonObject r) -> Json.lng(r, "createdDate")).reversed());
        int positive = 0;
        int moderate = 0;
        int negative = 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : reviews) {
            String kind = kind(r);
            if ("positive".equals(kind)) {
                positive++;
            } else if ("moderate".equals(kind)) {
                moderate++;
            } else {
                negative++;
            }
            if (type == null || type.equals(kind)) {
                found.add(r);
            }
        }
        JsonArray content = new JsonArray();
        for (JsonObject r : req.page(found, 20)) {
            content.add(evaluate(req.state, r));
        }
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("total", found.size());
        JsonObject t = new JsonObject();
        t.addProperty("positiveCount", positive);
        t.addProperty("moderateCount", moderate);
        t.addProperty("negativeCount", negative);
        t.add("page", page);
        return Reply.success(t);
    }

    /** A review as the app's Evaluate reads it. */
    static JsonObject evaluate(State state, JsonObject review) {
        JsonObject member = state.find("members", Json.str(review, "memberId"));
        JsonObject m = new JsonObject();
        m.addProperty("name", "");
        m.addProperty("icon", "");
        if (member != null) {
            String name = Json.str(member, "name");
            m.addProperty("name", name == null || name.isEmpty() ? Json.str(member, "username") : name);
            m.addProperty("icon", Json.str(member, "icon"));
        }
        JsonArray images = new JsonArray();
        for (JsonElement url : Json.array(review, "images")) {
            JsonObject image = new JsonObject();
            image.add("source", url);
            image.add("thumbnail", url);
            images.add(image);
        }
        JsonObject e = new JsonObject();
        e.add("id", review.get("id"));
        e.add("member", m);
        e.addProperty("score", Json.lng(review, "score"));
        e.addProperty("content", Json.str(review, "content"));
        e.addProperty("createdDate", Json.lng(review, "createdDate"));
        e.add("reviewImages", images);
        return e;
    }

    /** The items of the member's completed orders, newest order first: [{order, item}]. */
    static List<JsonObject[]> boughtItems(State state, JsonObject member) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : state.where("orders", "memberId", Json.str(member, "id"))) {
            if ("completed".equals(Json.str(o, "status"))) {
                orders.add(o);
            }
        }
        orders.sort(Comparator.comparingLong((JsonObject o) -> Json.lng(o, "createDate")).reversed());
        List<JsonObject[]> items = new ArrayList<>();
        for (JsonObject o : orders) {
            for (JsonObject item : Json.objects(Json.array(o, "orderItems"))) {
                items.add(new JsonObject[]{o, item});
            }
        }
        return items;
    }

    static JsonObject review(State state, String orderItemId) {
        List<JsonObject> found = state.where("reviews", "orderItemId", orderItemId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** hasReview true|false: t.totalCount (all bought items), t.page.total and t.page.content (the items in that state). */
    static Reply productList(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.error("请登录后操作");
        }
        boolean hasReview = "true".equals(req.param("hasReview"));
        List<JsonObject[]> all = boughtItems(req.state, member);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject[] pair : all) {
            JsonObject item = pair[1];
            if ((review(req.state, Json.str(item, "id")) != null) == hasReview) {
                JsonObject product = req.state.find("products", Json.str(item, "productId"));
                JsonObject p = new JsonObject();
                p.addProperty("id", Json.str(item, "productId"));
                p.addProperty("name", product == null ? Json.str(item, "name") : Json.str(product, "name"));
                p.addProperty("image", product == null ? Json.str(item, "thumbnail") : Json.str(product, "image"));
                p.addProperty("orderItemId", Json.str(item, "id"));
                found.add(p);
            }
        }
        JsonObject page = new JsonObject();
        page.add("content", Json.toArray(req.page(found, 10)));
        page.addProperty("total", found.size());
        JsonObject t = new JsonObject();
        t.addProperty("totalCount", all.size());
        t.add("page", page);
        return Reply.success(t);
    }

    /** Keeps each multipart "file"; t: their URLs, comma-joined (what review/save takes as list). */
    static Reply uploadImages(Request req) {
        if (req.member() == null) {
            return Reply.error("请登录后操作");
        }
        List<String> urls = new ArrayList<>();
        for (Request.Part file : req.files("file")) {
            if (file.data.length > 0) {
                urls.add(req.state.putUpload("review", file.filename, file.data));
            }
        }
        if (urls.isEmpty()) {
            return Reply.error("请选择图片");
        }
        return Reply.success("图片上传成功", String.join(",", urls));
    }

    /** A review of one bought item: productId, orderItemId, score 1-5, content, list (comma-joined image URLs). */
    static Reply save(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.error("请登录后操作");
        }
        String orderItemId = req.param("orderItemId");
        JsonObject[] bought = null;
        for (JsonObject[] pair : boughtItems(req.state, member)) {
            if (Json.same(pair[1], "id", orderItemId) && Json.same(pair[1], "productId", req.param("productId"))) {
                bought = pair;
            }
        }
        if (bought == null) {
            return Reply.error("只能评价已完成订单中的商品");
        }
        if (review(req.state, orderItemId) != null) {
            return Reply.error("该商品已评价");
        }
        int score = req.intParam("score", 0);
        if (score < 1 || score > 5) {
            return Reply.error("请对商品进行评分");
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.error("请输入评价内容");
        }
        JsonArray images = new JsonArray();
        String list = req.param("list");
        if (list != null) {
            for (String url : list.split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", req.state.nextId());
        r.add("productId", bought[1].get("productId"));
        r.add("memberId", member.get("id"));
        r.addProperty("orderItemId", orderItemId);
        r.addProperty("score", score);
        r.addProperty("content", content.trim());
        r.add("images", images);
        r.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("reviews").add(r);
        boolean all = true;
        for (JsonObject item : Json.objects(Json.array(bought[0], "orderItems"))) {
            all &= review(req.state, Json.str(item, "id")) != null;
        }
        bought[0].addProperty("reviewed", all);
        return Reply.success("评价成功", null);
    }

    /** The member's review of one bought item (productId, orderItemId), as Evaluate. */
    static Reply reviewDetail(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.error("请登录后操作");
        }
        JsonObject r = review(req.state, req.param("orderItemId"));
        if (r == null || !Json.same(r, "memberId", Json.str(member, "id")) || !Json.same(r, "productId", req.param("productId"))) {
            return Reply.error("评价不存在");
        }
        return Reply.success(evaluate(req.state, r));
    }
}
