// The backend stand-in for the app's tests and start: cart routes. The device has one cart while
// nobody is logged in ("guest"); logging in moves it into the member's own cart. The cart's checked
// items are the order in progress (member/order/info, calculate, create in OrderApi).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CartApi {

    private CartApi() {
    }

    static void register(Router router) {
        router.add("cart/cartNum", CartApi::cartNum);
        router.add("cart/add", CartApi::add);
        router.add("cart/storelist", CartApi::storeList);
        router.add("cart/check", CartApi::check);
        router.add("cart/checkAll", CartApi::checkAll);
        router.add("cart/checkByStoreId", CartApi::checkByStoreId);
        router.add("cart/clearCheck", CartApi::clearCheck);
        router.add("cart/edit", CartApi::edit);
        router.add("cart/delete", CartApi::delete);
        router.add("cart/clear", CartApi::clear);
        router.add("cart/goBackCart", CartApi::goBackCart);
    }

    /** The checked items of the device's current cart (the order in progress). */
    public static List<JsonObject> checkedItems(State state) {
        List<JsonObject> checked = new ArrayList<>();
        for (JsonObject item : state.cartItems(state.cartOwner())) {
            if (Json.bool(item, "checked")) {
                checked.add(item);
            }
        }
        return checked;
    }

    /** What the checked items cost at the member's prices. */
    public static double effectivePrice(State state) {
        double price = 0;
        for (JsonObject item : checkedItems(state)) {
            JsonObject product = state.product(Json.str(item, "productId"));
            price += CatalogApi.salePrice(product) * Json.lng(item, "quantity");
        }
        return Json.money(price);
    }

    /** How many pieces are checked. */
    public static long checkedCount(State state) {
        long num = 0;
        for (JsonObject item : checkedItems(state)) {
            num += Json.lng(item, "quantity");
        }
        return num;
    }

    /** A token of the checked items and their quantities; it changes whenever they change. */
    public static String cartTag(State state) {
        StringBuilder key = new StringBuilder(state.cartOwner());
        for (JsonObject item : checkedItems(state)) {
            key.append(';').append(Json.str(item, "id")).append('*').append(Json.lng(item, "quantity"));
        }
        return Integer.toHexString(key.toString().hashCode());
    }

    /** t {effectivePrice, cartItemCount, quantity}: the checked total and the checked pieces under both names. */
    private static JsonObject totals(State state) {
        JsonObject t = new JsonObject();
        t.addProperty("effectivePrice", effectivePrice(state));
        t.addProperty("cartItemCount", checkedCount(state));
        t.addProperty("quantity", checkedCount(state));
        return t;
    }

    private static JsonObject itemBy(State state, String field, String value) {
        for (JsonObject item : state.cartItems(state.cartOwner())) {
            if (Json.same(item, field, value)) {
                return item;
            }
        }
        return null;
    }

    /** Toggles one item (by cart item id). */
    static Reply check(Request req) {
        JsonObject item = itemBy(req.state, "id", req.param("id"));
        if (item == null) {
            return Reply.error("购物车中没有该商品");
        }
        item.addProperty("checked", !Json.bool(item, "checked"));
        return Reply.success(totals(req.state));
    }

    static Reply checkAll(Request req) {
        boolean checked = "true".equals(req.param("checked"));
        for (JsonObject item : req.state.cartItems(req.state.cartOwner())) {
            item.addProperty("checked", checked);
        }
        return Reply.success(totals(req.state));
    }

    static Reply checkByStoreId(Request req) {
        String storeId = req.param("storeId");
        boolean checked = "true".equals(req.param("checked"));
        for (JsonObject item : req.state.cartItems(req.state.cartOwner())) {
            if (Json.same(req.state.product(Json.str(item, "productId")), "storeId", storeId)) {
                item.addProperty("checked", checked);
            }
        }
        return Reply.success(totals(req.state));
    }

    static Reply clearCheck(Request req) {
        for (JsonObject item : req.state.cartItems(req.state.cartOwner())) {
            item.addProperty("checked", false);
        }
        return Reply.success(totals(req.state));
    }

    /** Sets an item's quantity (by skuId); a changed cart drops the coupon chosen for the order. */
    static Reply edit(Request req) {
        JsonObject item = itemBy(req.state, "skuId", req.param("skuId"));
        if (item == null) {
            return Reply.error("购物车中没有该商品");
        }
        int quantity = req.intParam("quantity", 0);
        if (quantity < 1) {
            return Reply.error("商品数量不正确");
        }
        JsonObject product = req.state.product(Json.str(item, "productId"));
        if (product.has("stock") && quantity > Json.lng(product, "stock")) {
            return Reply.error("商品库存不足");
        }
        item.addProperty("quantity", quantity);
        OrderApi.chooseCoupon(req.state, null);
        JsonObject t = totals(req.state);
        t.addProperty("cartTag", cartTag(req.state));
        return Reply.success(t);
    }

    static Reply delete(Request req) {
        JsonObject item = itemBy(req.state, "skuId", req.param("skuId"));
        if (item == null) {
            return Reply.error("购物车中没有该商品");
        }
        req.state.table("cartItems").remove(item);
        return Reply.success("删除成功", totals(req.state));
    }

    static Reply clear(Request req) {
        req.state.table("cartItems").removeAll(req.state.cartItems(req.state.cartOwner()));
        return Reply.success("购物车已清空", null);
    }

    /** Takes the products (comma-joined ids) out of the order in progress; they stay in the cart unchecked. */
    static Reply goBackCart(Request req) {
        String ids = req.param("id");
        if (ids == null) {
            return Reply.error("请选择商品");
        }
        for (String id : ids.split(",")) {
            JsonObject item = itemBy(req.state, "productId", id.trim());
            if (item != null) {
                item.addProperty("checked", false);
            }
        }
        return Reply.success(null);
    }

    /** How many pieces the device's current cart holds. */
    public static long count(State state) {
        long num = 0;
        for (JsonObject item : state.cartItems(state.cartOwner())) {
            num += Json.lng(item, "quantity");
        }
        return num;
    }

    static Reply cartNum(Request req) {
        JsonObject t = new JsonObject();
        t.addProperty("num", count(req.state));
        return Reply.success(t);
    }

    /** Adds quantity pieces of the product (by id or skuId) to the current cart. */
    static Reply add(Request req) {
        JsonObject product = req.state.product(req.param("skuId", "id", "productId"));
        if (product == null) {
            return Reply.error("商品不存在");
        }
        if (!CatalogApi.onSale(product)) {
            return Reply.error("该商品已下架");
        }
        int quantity = req.intParam("quantity", 1);
        if (quantity < 1) {
            return Reply.error("商品数量不正确");
        }
        String owner = req.state.cartOwner();
        JsonObject item = null;
        for (JsonObject i : req.state.cartItems(owner)) {
            if (Json.same(i, "productId", Json.str(product, "id"))) {
                item = i;
            }
        }
        long inCart = item == null ? 0 : Json.lng(item, "quantity");
        if (product.has("stock") && inCart + quantity > Json.lng(product, "stock")) {
            return Reply.error("商品库存不足");
        }
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", req.state.nextId());
            item.addProperty("owner", owner);
            item.add("productId", product.get("id"));
            item.addProperty("skuId", Json.str(product, "defaultSkuId") != null ? Json.str(product, "defaultSkuId") : Json.str(product, "id"));
            item.addProperty("quantity", 0);
            item.addProperty("checked", false);
            item.addProperty("createdDate", System.currentTimeMillis());
            req.state.table("cartItems").add(item);
        }
        item.addProperty("quantity", inCart + quantity);
        JsonObject t = new JsonObject();
        t.addProperty("num", count(req.state));
        t.addProperty("quantity", inCart + quantity);
        return Reply.success("加入购物车成功", t);
    }

    /** t.currentCart: the current cart's items grouped by store; the list starts with nothing checked. */
    static Reply storeList(Request req) {
        Map<String, JsonObject> stores = new LinkedHashMap<>();
        List<JsonObject> items = req.state.cartItems(req.state.cartOwner());
        for (JsonObject item : items) {
            item.addProperty("checked", false);
            JsonObject product = req.state.product(Json.str(item, "productId"));
            if (product == null) {
                continue;
            }
            String storeId = Json.str(product, "storeId");
            JsonObject store = stores.get(storeId);
            if (store == null) {
                JsonObject seedStore = req.state.find("stores", storeId);
                store = new JsonObject();
                store.addProperty("storeId", storeId);
                store.addProperty("sorteId", storeId);
                store.addProperty("storeName", seedStore == null ? "" : Json.str(seedStore, "name"));
                store.addProperty("check", false);
                store.addProperty("isCheck", false);
                store.add("products", new JsonArray());
                stores.put(storeId, store);
            }
            JsonObject line = new JsonObject();
            line.addProperty("cartItemId", Json.str(item, "id"));
            line.addProperty("skuId", Json.str(item, "skuId"));
            line.addProperty("productId", Json.str(product, "id"));
            line.addProperty("productName", Json.str(product, "name"));
            line.addProperty("img", Json.str(product, "image"));
            line.addProperty("price", CatalogApi.salePrice(product));
            line.addProperty("num", Json.lng(item, "quantity"));
            line.addProperty("check", false);
            line.addProperty("isCheck", false);
            store.getAsJsonArray("products").add(line);
        }
        JsonObject t = new JsonObject();
        t.add("currentCart", Json.toArray(stores.values()));
        return Reply.success(t);
    }
}
