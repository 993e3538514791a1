// The backend stand-in for the app's tests and start: catalogue routes (category tree, product
// lists with paging, sorting, price and area filters, search, hot products, local-service cities).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CatalogApi {

    private CatalogApi() {
    }

    static void register(Router router) {
        router.add("product_category/index", CatalogApi::categoryTree);
        router.add("product/index_page", CatalogApi::indexPage);
        router.add("product/page", CatalogApi::page);
        router.add("product/search", CatalogApi::search);
        router.add("product/listProduct", CatalogApi::hot);
        router.add("product/all_native_country", CatalogApi::nativeAreas);
    }

    /** A category as the app's ProductCategory reads it, its subtree included, flags under both spellings. */
    public static JsonObject category(JsonObject node) {
        JsonObject c = new JsonObject();
        for (String key : node.keySet()) {
            if (!"children".equals(key)) {
                c.add(key, node.get(key));
            }
        }
        boolean pullOff = Json.bool(node, "pullOff");
        boolean appIsPullOff = Json.bool(node, "appIsPullOff");
        c.addProperty("pullOff", pullOff);
        c.addProperty("isPullOff", pullOff);
        c.addProperty("appIsPullOff", appIsPullOff);
        c.addProperty("isAppIsPullOff", appIsPullOff);
        JsonArray children = new JsonArray();
        for (JsonObject child : Json.objects(Json.array(node, "children"))) {
            children.add(category(child));
        }
        c.add("children", children);
        return c;
    }

    /** A product as the lists send it (the appIsPullOff flag under both spellings). */
    public static JsonObject product(JsonObject p) {
        JsonObject copy = p.deepCopy();
        boolean appIsPullOff = Json.bool(p, "appIsPullOff");
        copy.addProperty("appIsPullOff", appIsPullOff);
        copy.addProperty("isAppIsPullOff", appIsPullOff);
        return copy;
    }

    /** What a member pays: the member price when there is one, else the price. */
    public static double salePrice(JsonObject p) {
        double memberPrice = Json.num(p, "memberPrice");
        return memberPrice > 0 ? memberPrice : Json.num(p, "price");
    }

    public static boolean onSale(JsonObject p) {
        return !p.has("isMarketable") || Json.bool(p, "isMarketable");
    }

    static Reply categoryTree(Request req) {
        JsonObject node = req.state.category(req.param("id"));
        if (node == null) {
            return Reply.error("分类不存在");
        }
        return Reply.success(category(node));
    }

    /** Guess-you-like (no areaId: products sold everywhere) or nearby local services (areaId: sold there). */
    static Reply indexPage(Request req) {
        String areaId = req.param("areaId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : req.state.products()) {
            if (!onSale(p)) {
                continue;
            }
            boolean local = Json.array(p, "saleAreas").size() > 0;
            if (areaId == null ? !local : local && soldIn(req.state, p, areaId)) {
                found.add(p);
            }
        }
        found.sort(byOrder());
        return list(req.page(found, 20));
    }

    static Reply page(Request req) {
        String id = req.param("id", "productCategoryId");
        Set<String> categories = null;
        if (id != null) {
            if (req.state.category(id) == null) {
                return Reply.error("分类不存在");
            }
            categories = req.state.categorySubtree(id);
        }
        String areaId = req.param("areaId");
        String brandId = req.param("brandId");
        Double startPrice = req.numberParam("startPrice");
        Double endPrice = req.numberParam("endPrice");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : req.state.products()) {
            if (!onSale(p)
                    || categories != null && !categories.contains(Json.str(p, "productCategoryId"))
                    || areaId != null && !soldIn(req.state, p, areaId)
                    || brandId != null && !Json.same(p, "brandId", brandId)
                    || startPrice != null && startPrice >= 0 && salePrice(p) < startPrice
                    || endPrice != null && endPrice >= 0 && salePrice(p) > endPrice) {
                continue;
            }
            found.add(p);
        }
        found.sort(order(req.param("orderType")));
        return list(req.page(found, 20));
    }

    /** Products whose name, keyword, caption or category name hold the keyword; type 100 leaves out those hidden from the app. */
    static Reply search(Request req) {
        String keyword = req.param("keyword");
        String needle = keyword == null ? null : keyword.trim().toLowerCase(Locale.ROOT);
        boolean hide = "100".equals(req.param("type"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : req.state.products()) {
            if (!onSale(p) || hide && Json.bool(p, "appIsPullOff")) {
                continue;
            }
            if (needle == null || needle.isEmpty() || matches(req.state, p, needle)) {
                found.add(p);
            }
        }
        found.sort(order(req.param("orderType")));
        return list(req.page(found, 20));
    }

    private static boolean matches(State state, JsonObject p, String needle) {
        JsonObject category = state.category(Json.str(p, "productCategoryId"));
        String[] texts = {Json.str(p, "name"), Json.str(p, "keyword"), Json.str(p, "caption"),
                category == null ? null : Json.str(category, "name")};
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /** Hot products: the best sellers sold everywhere. */
    static Reply hot(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : req.state.products()) {
            if (onSale(p) && Json.array(p, "saleAreas").size() == 0) {
                found.add(p);
            }
        }
        found.sort(order("salesDesc"));
        return list(req.page(found, 10));
    }

    /** No areaId: the cities where local services are open; a city's adcode: its districts. */
    static Reply nativeAreas(Request req) {
        String areaId = req.param("areaId");
        JsonArray t = new JsonArray();
        if (areaId == null) {
            collectCities(req.state.table("areas"), t);
        } else {
            JsonObject city = req.state.areaByAdcode(areaId);
            if (city != null && Json.bool(city, "localService")) {
                for (JsonObject district : Json.objects(Json.array(city, "children"))) {
                    t.add(nativeArea(district));
                }
            }
        }
        return Reply.success(t);
    }

    private static void collectCities(List<JsonObject> areas, JsonArray into) {
        for (JsonObject area : areas) {
            if (Json.bool(area, "localService")) {
                into.add(nativeArea(area));
            }
            collectCities(Json.objects(Json.array(area, "children")), into);
        }
    }

    private static JsonObject nativeArea(JsonObject area) {
        JsonObject a = new JsonObject();
        a.add("name", area.get("name"));
        a.addProperty("areaId", Json.str(area, "adcode"));
        return a;
    }

    /** Whether a product is sold in the area with this adcode: no saleAreas means everywhere. */
    static boolean soldIn(State state, JsonObject p, String adcode) {
        JsonArray saleAreas = Json.array(p, "saleAreas");
        if (saleAreas.size() == 0) {
            return true;
        }
        JsonObject area = state.areaByAdcode(adcode);
        Set<String> codes = area == null ? Set.of(adcode) : state.adcodesUnder(area);
        for (int i = 0; i < saleAreas.size(); i++) {
            if (codes.contains(saleAreas.get(i).getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static Comparator<JsonObject> byOrder() {
        return Comparator.comparingDouble((JsonObject p) -> Json.num(p, "order")).thenComparingLong(p -> Json.lng(p, "id"));
    }

    private static Comparator<JsonObject> order(String orderType) {
        if ("salesDesc".equals(orderType)) {
            return Comparator.comparingLong((JsonObject p) -> Json.lng(p, "sales")).reversed().thenComparing(byOrder());
        } else if ("priceAsc".equals(orderType)) {
            return Comparator.comparingDouble(CatalogApi::salePrice).thenComparing(byOrder());
        } else if ("priceDesc".equals(orderType)) {
            return Comparator.comparingDouble(CatalogApi::salePrice).reversed().thenComparing(byOrder());
        }
        return byOrder();
    }

    private static Reply list(List<JsonObject> products) {
        JsonArray t = new JsonArray();
        for (JsonObject p : products) {
            t.add(product(p));
        }
        return Reply.success(t);
    }
}
