// The backend stand-in for the app's tests and start: common routes (version check, public key,
// named texts and ads, articles, the address areas).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

final class CommonApi {

    private CommonApi() {
    }

    static void register(Router router) {
        router.add("common/isUp", CommonApi::isUp);
        router.add("common/public_key", CommonApi::publicKey);
        router.add("read", CommonApi::read);
        router.add("article/list", CommonApi::articles);
        router.add("common/area_mobile", CommonApi::areas);
    }

    /** t.state 1 when the seed's app version is newer than the one the app sends. */
    static Reply isUp(Request req) {
        JsonObject latest = req.state.setting("appVersion").getAsJsonObject();
        String version = req.param("version");
        JsonObject t = new JsonObject();
        t.addProperty("state", version != null && compareVersions(version, Json.str(latest, "version")) < 0 ? 1 : 0);
        t.addProperty("version", Json.str(latest, "version"));
        t.addProperty("url", Json.str(latest, "url"));
        t.addProperty("content", Json.str(latest, "content"));
        return Reply.success(t);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The RSA public key as Base64 of the big-endian bytes of modulus and exponent. */
    static Reply publicKey(Request req) {
        RSAPublicKey key = req.state.publicKey();
        JsonObject t = new JsonObject();
        t.addProperty("modulus", Base64.getEncoder().encodeToString(key.getModulus().toByteArray()));
        t.addProperty("exponent", Base64.getEncoder().encodeToString(key.getPublicExponent().toByteArray()));
        return Reply.success(t);
    }

    /** A named text of the seed (data, localService, share, ...), else the ads placed under that name. */
    static Reply read(Request req) {
        String name = req.param("name");
        if (name == null) {
            return Reply.error("参数错误");
        }
        JsonElement text = req.state.text(name);
        if (text != null) {
            return Reply.success(text);
        }
        List<JsonObject> ads = req.state.where("ads", "position", name);
        ads.sort(Comparator.comparingDouble(a -> Json.num(a, "order")));
        return Reply.success(Json.toArray(ads));
    }

    /** t.page.content: the articles of a category, newest first. */
    static Reply articles(Request req) {
        String id = req.param("id", "articleCategoryId");
        List<JsonObject> articles = new ArrayList<>();
        for (JsonObject a : req.state.table("articles")) {
            if (id == null || Json.same(a, "articleCategoryId", id)) {
                articles.add(a);
            }
        }
        articles.sort(Comparator.comparingLong((JsonObject a) -> Json.lng(a, "createdDate")).reversed());
        List<JsonObject> content = req.page(articles, 20);
        JsonObject page = new JsonObject();
        page.add("content", Json.toArray(content));
        page.addProperty("total", articles.size());
        page.addProperty("pageNumber", Math.max(1, req.intParam("pageNumber", 1)));
        page.addProperty("pageSize", req.intParam("pageSize", 20));
        JsonObject t = new JsonObject();
        t.add("page", page);
        return Reply.success(t);
    }

    /** The areas below parentId (provinces without it), as [{id, name}]. */
    static Reply areas(Request req) {
        String parentId = req.param("parentId");
        List<JsonObject> children;
        if (parentId == null) {
            children = req.state.table("areas");
        } else {
            JsonObject parent = req.state.area(parentId);
            children = parent == null ? new ArrayList<>() : Json.objects(Json.array(parent, "children"));
        }
        JsonArray t = new JsonArray();
        for (JsonObject area : children) {
            JsonObject a = new JsonObject();
            a.add("id", area.get("id"));
            a.add("name", area.get("name"));
            t.add(a);
        }
        return Reply.success(t);
    }
}
