// The backend stand-in for the app's tests and start: the member's receiving addresses
// ("receivers" records: memberId, consignee, phone, areaId, areaName, address, zipCode, isDefault).
package server;

import com.google.gson.JsonObject;

import java.util.List;

public final class AddressApi {

    private AddressApi() {
    }

    static void register(Router router) {
        router.add("member/receiver/save", AddressApi::save);
        router.add("member/receiver/edit", AddressApi::edit);
        router.add("member/receiver/update", AddressApi::update);
        router.add("member/receiver/delete", AddressApi::delete);
    }

    public static List<JsonObject> receivers(State state, JsonObject member) {
        return state.where("receivers", "memberId", Json.str(member, "id"));
    }

    /** The member's receiver with this id, or null. */
    public static JsonObject receiver(State state, JsonObject member, String id) {
        JsonObject receiver = state.find("receivers", id);
        return receiver != null && Json.same(receiver, "memberId", Json.str(member, "id")) ? receiver : null;
    }

    /** The member's default receiver, or null. */
    public static JsonObject defaultReceiver(State state, JsonObject member) {
        for (JsonObject receiver : receivers(state, member)) {
            if (Json.bool(receiver, "isDefault")) {
                return receiver;
            }
        }
        return null;
    }

    static Reply save(Request req) {
        JsonObject receiver = new JsonObject();
        receiver.addProperty("id", req.state.nextId());
        receiver.add("memberId", req.member().get("id"));
        String error = fill(req, receiver);
        if (error != null) {
            return Reply.error(error);
        }
        if (receivers(req.state, req.member()).isEmpty()) {
            receiver.addProperty("isDefault", true);
        }
        setDefault(req.state, req.member(), receiver);
        req.state.table("receivers").add(receiver);
        return Reply.success("保存成功", receiver);
    }

    static Reply edit(Request req) {
        JsonObject receiver = receiver(req.state, req.member(), req.param("id"));
        if (receiver == null) {
            return Reply.error("收货地址不存在");
        }
        return Reply.success(receiver);
    }

    static Reply update(Request req) {
        JsonObject receiver = receiver(req.state, req.member(), req.param("id"));
        if (receiver == null) {
            return Reply.error("收货地址不存在");
        }
        JsonObject changed = receiver.deepCopy();
        String error = fill(req, changed);
        if (error != null) {
            return Reply.error(error);
        }
        for (String key : changed.keySet()) {
            receiver.add(key, changed.get(key));
        }
        setDefault(req.state, req.member(), receiver);
        return Reply.success("修改成功", receiver);
    }

    static Reply delete(Request req) {
        JsonObject receiver = receiver(req.state, req.member(), req.param("id"));
        if (receiver == null) {
            return Reply.error("收货地址不存在");
        }
        req.state.table("receivers").remove(receiver);
        return Reply.success("删除成功", null);
    }

    /** Copies the form into the receiver; the error to answer when a field is wrong. */
    private static String fill(Request req, JsonObject receiver) {
        String consignee = req.param("consignee");
        String phone = req.param("phone");
        String areaId = req.param("areaId");
        String address = req.param("address");
        if (consignee == null) {
            return "请输入收货人姓名";
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "请输入正确的手机号码";
        }
        if (req.state.area(areaId) == null) {
            return "请选择所在地区";
        }
        if (address == null) {
            return "请输入详细地址";
        }
        receiver.addProperty("consignee", consignee);
        receiver.addProperty("phone", phone);
        receiver.addProperty("areaId", areaId);
        receiver.addProperty("areaName", req.state.areaFullName(areaId));
        receiver.addProperty("address", address);
        receiver.addProperty("zipCode", req.param("zipCode") == null ? "" : req.param("zipCode"));
        receiver.addProperty("isDefault", "true".equals(req.param("isDefault")));
        return null;
    }

    /** A default receiver makes the member's other receivers not default. */
    private static void setDefault(State state, JsonObject member, JsonObject receiver) {
        if (Json.bool(receiver, "isDefault")) {
            for (JsonObject other : receivers(state, member)) {
                if (other != receiver) {
                    other.addProperty("isDefault", false);
                }
            }
        }
    }
}
