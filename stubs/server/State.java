// The backend stand-in for the app's tests and start: the in-memory state every answer is
// computed from, seeded from one data file (stubs/server/seed.json, or -Dbackend.seed).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {

    /** The host the stand-in names in the absolute URLs it hands out (images, uploads, pages). */
    public static final String BASE = "http://www.shop.example";

    private final JsonObject seed;
    private final KeyPair keyPair;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new HashMap<>();
    private final Map<String, String> categoryParents = new HashMap<>();
    private final Map<String, JsonObject> areas = new HashMap<>();
    private final Map<String, String> areaParents = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> smsValidated = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private String loginMemberId;
    private long nextId = 100000;

    private State(JsonObject seed, KeyPair keyPair) {
        this.seed = seed;
        this.keyPair = keyPair;
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                tables.put(entry.getKey(), Json.objects(entry.getValue().getAsJsonArray()));
            }
        }
        for (JsonObject root : table("categories")) {
            index(root, null, categories, categoryParents);
        }
        for (JsonObject root : table("areas")) {
            index(root, null, areas, areaParents);
        }
    }

    static State load(String path, KeyPair keyPair) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new State(JsonParser.parseString(text).getAsJsonObject(), keyPair);
    }

    private static void index(JsonObject node, String parent, Map<String, JsonObject> byId, Map<String, String> parents) {
        String id = Json.str(node, "id");
        byId.put(id, node);
        if (parent != null) {
            parents.put(id, parent);
        }
        if (!node.has("children")) {
            node.add("children", new com.google.gson.JsonArray());
        }
        for (JsonObject child : Json.objects(Json.array(node, "children"))) {
            index(child, id, byId, parents);
        }
    }

    // ---- tables -------------------------------------------------------------------------

    /** A list of records from the seed file's top-level array of that name (created empty when absent). */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The record of a table whose "id" is this id, or null. */
    public JsonObject find(String table, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject o : table(table)) {
            if (id.equals(Json.str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    /** The records of a table whose field equals the value. */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : table(table)) {
            if (Json.same(o, field, value)) {
                found.add(o);
            }
        }
        return found;
    }

    /** A named entry of the seed's "texts" object (what the read route answers), or null. */
    public JsonElement text(String name) {
        JsonObject texts = seed.has("texts") ? seed.getAsJsonObject("texts") : new JsonObject();
        return texts.get(name);
    }

    /** A value of the seed's "settings" object, or null. */
    public JsonElement setting(String name) {
        JsonObject settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        return settings.get(name);
    }

    /** The seed's html page for a path such as "/huiYuanZiGe.html" ({title, body}), or null. */
    public JsonObject page(String path) {
        JsonObject pages = seed.has("pages") ? seed.getAsJsonObject("pages") : new JsonObject();
        JsonElement page = pages.get(path);
        return page == null ? null : page.getAsJsonObject();
    }

    public synchronized long nextId() {
        return nextId++;
    }

    // ---- catalogue ----------------------------------------------------------------------

    public JsonObject category(String id) {
        return id == null ? null : categories.get(id);
    }

    public String categoryParent(String id) {
        return categoryParents.get(id);
    }

    /** The id and the ids of every category below it. */
    public Set<String> categorySubtree(String id) {
        Set<String> ids = new LinkedHashSet<>();
        JsonObject node = category(id);
        if (node != null) {
            collect(node, ids);
        }
        return ids;
    }

    private static void collect(JsonObject node, Set<String> ids) {
        ids.add(Json.str(node, "id"));
        for (JsonObject child : Json.objects(Json.array(node, "children"))) {
            collect(child, ids);
        }
    }

    public List<JsonObject> products() {
        return table("products");
    }

    /** A product by its id or by its sku id (defaultSkuId). */
    public JsonObject product(String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject p : products()) {
            if (id.equals(Json.str(p, "id")) || id.equals(Json.str(p, "defaultSkuId"))) {
                return p;
            }
        }
        return null;
    }

    // ---- areas --------------------------------------------------------------------------

    public JsonObject area(String id) {
        return id == null ? null : areas.get(id);
    }

    public String areaParent(String id) {
        return areaParents.get(id);
    }

    public JsonObject areaByAdcode(String adcode) {
        if (adcode == null) {
            return null;
        }
        for (JsonObject a : areas.values()) {
            if (adcode.equals(Json.str(a, "adcode"))) {
                return a;
            }
        }
        return null;
    }

    /** "广东省广州市天河区…" for an area id, the names from the top down. */
    public String areaFullName(String id) {
        StringBuilder name = new StringBuilder();
        String current = id;
        while (current != null && area(current) != null) {
            name.insert(0, Json.str(area(current), "name"));
            current = areaParent(current);
        }
        return name.toString();
    }

    /** The adcodes of an area and of every area below it. */
    public Set<String> adcodesUnder(JsonObject area) {
        Set<String> ids = new LinkedHashSet<>();
        collect(area, ids);
        Set<String> codes = new LinkedHashSet<>();
        for (String id : ids) {
            String code = Json.str(area(id), "adcode");
            if (code != null) {
                codes.add(code);
            }
        }
        return codes;
    }

    // ---- members and the device's one login ---------------------------------------------

    public List<JsonObject> members() {
        return table("members");
    }

    /** A member by id, mobile or username. */
    public JsonObject member(String key) {
        if (key == null) {
            return null;
        }
        for (JsonObject m : members()) {
            if (key.equals(Json.str(m, "id")) || key.equals(Json.str(m, "mobile")) || key.equals(Json.str(m, "username"))) {
                return m;
            }
        }
        return null;
    }

    public JsonObject loginMember() {
        return loginMemberId == null ? null : find("members", loginMemberId);
    }

    /** Logs this member in on the device; what was in the guest cart moves to the member's cart. */
    public void login(JsonObject member) {
        loginMemberId = Json.str(member, "id");
        for (JsonObject item : new ArrayList<>(cartItems("guest"))) {
            JsonObject own = null;
            for (JsonObject mine : cartItems(loginMemberId)) {
                if (Json.same(mine, "productId", Json.str(item, "productId"))) {
                    own = mine;
                }
            }
            if (own != null) {
                own.addProperty("quantity", Json.lng(own, "quantity") + Json.lng(item, "quantity"));
                table("cartItems").remove(item);
            } else {
                item.addProperty("owner", loginMemberId);
            }
        }
    }

    public void logout() {
        loginMemberId = null;
    }

    /**
     * The member as the app's User model reads it: no password, the signer flag under both
     * spellings, the points and rights summed from the member's records.
     */
    public JsonObject user(JsonObject member) {
        JsonObject user = member.deepCopy();
        user.remove("password");
        boolean signer = Json.bool(member, "signer");
        user.addProperty("signer", signer);
        user.addProperty("isSigner", signer);
        user.addProperty("totalDiscount", Json.money(CommunityApi.totalPoints(this, Json.str(member, "id"))));
        user.addProperty("totalRights", Json.money(CommunityApi.totalRights(this, Json.str(member, "id"))));
        return user;
    }

    /** Whether the member belongs to a signer's family. */
    public boolean isFamily(JsonObject member) {
        return !where("families", "memberId", Json.str(member, "id")).isEmpty();
    }

    // ---- carts (one per member, and one for the device while nobody is logged in) --------

    /** Whose cart the device uses now: the logged-in member's id, or "guest". */
    public String cartOwner() {
        return loginMemberId == null ? "guest" : loginMemberId;
    }

    public List<JsonObject> cartItems(String owner) {
        return where("cartItems", "owner", owner);
    }

    // ---- SMS codes ----------------------------------------------------------------------

    /** The last SMS code made for this phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsValidated.remove(phone);
        return code;
    }

    /** Checks a code; a right one marks the phone as verified. */
    public boolean validateSms(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsValidated.add(phone);
        return true;
    }

    public boolean smsValidated(String phone) {
        return smsValidated.contains(phone);
    }

    /** Uses up a phone's verification (and its code). */
    public void consumeSms(String phone) {
        smsValidated.remove(phone);
        smsCodes.remove(phone);
    }

    // ---- uploads ------------------------------------------------------------------------

    /** Keeps an uploaded file and returns the absolute URL that serves it back. */
    public String putUpload(String folder, String filename, byte[] data) {
        String extension = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : ".jpg";
        String path = "/upload/" + folder + "/" + nextId() + extension;
        uploads.put(path, data);
        return BASE + path;
    }

    /** An uploaded file's bytes by its path (with or without a leading "/app"), or null. */
    public byte[] upload(String path) {
        byte[] data = uploads.get(path);
        if (data == null && path.startsWith("/app/")) {
            data = uploads.get(path.substring("/app".length()));
        }
        return data;
    }

    // ---- the RSA key pair common/public_key serves --------------------------------------

    public RSAPublicKey publicKey() {
        return (RSAPublicKey) keyPair.getPublic();
    }

    /** The text inside a Base64 RSA ciphertext (PKCS#1 v1.5 padded or unpadded), or null. */
    public String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            String clean = base64.replace(' ', '+').replaceAll("[\\r\\n\\t]", "").replace('-', '+').replace('_', '/');
            byte[] cipher = Base64.getDecoder().decode(clean);
            RSAPrivateKey key = (RSAPrivateKey) keyPair.getPrivate();
            BigInteger m = new BigInteger(1, cipher).modPow(key.getPrivateExponent(), key.getModulus());
            int length = (key.getModulus().bitLength() + 7) / 8;
            byte[] block = new byte[length];
            byte[] raw = m.toByteArray();
            int copy = Math.min(raw.length, length);
            System.arraycopy(raw, raw.length - copy, block, length - copy, copy);
            int start;
            if (block[0] == 0 && block[1] == 2) {
                start = 2;
                while (start < length && block[start] != 0) {
                    start++;
                }
                start++;
            } else {
                start = 0;
                while (start < length && block[start] == 0) {
                    start++;
                }
            }
            if (start > length) {
                return null;
            }
            return new String(block, start, length - start, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | ArithmeticException e) {
            return null;
        }
    }
}
