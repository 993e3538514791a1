// The backend stand-in for the app's tests and start: member routes of the "Mine" tab and the
// profile screen (order counts, family news, avatar upload, profile update).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class MemberApi {

    private MemberApi() {
    }

    static void register(Router router) {
        router.add("member/order/total", MemberApi::orderTotal);
        router.add("member/family/hasNewInfo", MemberApi::hasNewInfo);
        router.add("member/member/uploadIcon", MemberApi::uploadIcon);
        router.add("member/member/updateInfo", MemberApi::updateInfo);
    }

    /**
     * Counts of the member's orders ("orders" records: memberId, status pendingPayment|
     * pendingShipment|shipped|completed|cancelled, reviewed, payerId = the householder asked to pay).
     */
    static Reply orderTotal(Request req) {
        String me = Json.str(req.member(), "id");
        int pendingPayment = 0;
        int pendingShipment = 0;
        int shipped = 0;
        int toReview = 0;
        int otherPayment = 0;
        for (JsonObject order : req.state.table("orders")) {
            String status = Json.str(order, "status");
            if (Json.same(order, "memberId", me)) {
                if ("pendingPayment".equals(status)) {
                    pendingPayment++;
                } else if ("pendingShipment".equals(status)) {
                    pendingShipment++;
                } else if ("shipped".equals(status)) {
                    shipped++;
                } else if ("completed".equals(status) && !Json.bool(order, "reviewed")) {
                    toReview++;
                }
            } else if (Json.same(order, "payerId", me) && "pendingPayment".equals(status)) {
                otherPayment++;
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("pendingPayment", pendingPayment);
        t.addProperty("pendingReview", pendingShipment);
        t.addProperty("shipped", shipped);
        t.addProperty("evaluated", toReview);
        t.addProperty("otherPayMent", otherPayment);
        return Reply.success(t);
    }

    /** The newest change time (ms) of these family requests. */
    public static long familyRequestsDate(List<JsonObject> requests) {
        long latest = 0;
        for (JsonObject r : requests) {
            latest = Math.max(latest, Math.max(Json.lng(r, "createdDate"), Json.lng(r, "modifyDate")));
        }
        return latest;
    }

    /**
     * The family requests ("familyRequests" records: fromMemberId, toMemberId, status) that are news
     * to the member: those waiting for its answer, and those it sent that were answered.
     */
    public static List<JsonObject> familyRequests(State state, JsonObject member) {
        String me = Json.str(member, "id");
        List<JsonObject> requests = new ArrayList<>();
        for (JsonObject r : state.where("familyRequests", "toMemberId", me)) {
            if (Json.same(r, "status", "onGoing")) {
                requests.add(r);
            }
        }
        for (JsonObject r : state.where("familyRequests", "fromMemberId", me)) {
            if (!Json.same(r, "status", "onGoing")) {
                requests.add(r);
            }
        }
        return requests;
    }

    /** New when the requests differ from what the app saw last (date = newest change in ms, fsize = count). */
    static Reply hasNewInfo(Request req) {
        List<JsonObject> requests = familyRequests(req.state, req.member());
        String date = req.param("date");
        String fsize = req.param("fsize");
        boolean seen = date != null && fsize != null
                && date.equals(String.valueOf(familyRequestsDate(requests)))
                && fsize.equals(String.valueOf(requests.size()));
        JsonObject t = new JsonObject();
        t.addProperty("hasNewInfo", !requests.isEmpty() && !seen);
        return Reply.success(t);
    }

    /** Keeps the uploaded picture (multipart "file") and makes it the member's icon. */
    static Reply uploadIcon(Request req) {
        Request.Part file = req.file("file");
        if (file == null || file.data.length == 0) {
            return Reply.error("请选择头像图片");
        }
        String url = req.state.putUpload("member", file.filename, file.data);
        req.member().addProperty("icon", url);
        return Reply.success("头像上传成功", url);
    }

    static Reply updateInfo(Request req) {
        JsonObject member = req.member();
        String username = req.param("username");
        String name = req.param("name");
        String idCard = req.param("IDCARD", "idcard");
        String email = req.param("email");
        if (username != null) {
            if (username.matches("\\d+")) {
                return Reply.error("用户名不能为纯数字");
            }
            JsonObject other = req.state.member(username);
            if (other != null && other != member) {
                return Reply.error("该用户名已存在");
            }
        }
        if (idCard != null && !validIdCard(idCard)) {
            return Reply.error("请输入正确的身份证号");
        }
        if (email != null && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            return Reply.error("请输入正确的电子邮箱");
        }
        if (username != null) {
            member.addProperty("username", username);
        }
        member.addProperty("name", name == null ? "" : name);
        member.addProperty("attributeValue0", idCard == null ? "" : idCard.toUpperCase());
        member.addProperty("email", email == null ? "" : email);
        return Reply.success("个人信息修改成功", null);
    }

    /** An 18-character resident ID number with a right check character. */
    public static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
