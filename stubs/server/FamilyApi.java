// The backend stand-in for the app's tests and start: family accounts. A signer invites another
// member by mobile ("familyRequests": fromMemberId, toMemberId, relation, status onGoing|agreed|
// cancelled, createdDate, modifyDate); when the invited member agrees, a "families" record
// (signerId, memberId, relation) links them. The relations are the "familyRelations" records.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class FamilyApi {

    private FamilyApi() {
    }

    static void register(Router router) {
        router.add("member/family/list", FamilyApi::list);
        router.add("member/family/familyAttribute", FamilyApi::relations);
        router.add("member/family/save", FamilyApi::save);
        router.add("member/family/requestList", FamilyApi::requestList);
        router.add("member/family/agree", FamilyApi::agree);
        router.add("member/family/cannel", FamilyApi::cancel);
        router.add("member/family/deleteInfo", FamilyApi::deleteInfo);
        router.add("member/family/deleteFamily", FamilyApi::deleteFamily);
    }

    static String displayName(JsonObject member) {
        String name = Json.str(member, "name");
        return name == null || name.isEmpty() ? Json.str(member, "username") : name;
    }

    static JsonObject account(JsonObject member, String relation) {
        JsonObject account = new JsonObject();
        account.addProperty("id", Json.str(member, "id"));
        account.addProperty("relation", relation);
        account.addProperty("name", displayName(member));
        account.addProperty("mobile", Json.str(member, "mobile"));
        return account;
    }

    /** A signer's family members; for a family member, the signer and the others of the family. */
    static Reply list(Request req) {
        JsonObject member = req.member();
        String me = Json.str(member, "id");
        List<JsonObject> accounts = new ArrayList<>();
        if (Json.bool(member, "signer")) {
            for (JsonObject family : req.state.where("families", "signerId", me)) {
                accounts.add(account(req.state.find("members", Json.str(family, "memberId")), Json.str(family, "relation")));
            }
        } else {
            for (JsonObject mine : req.state.where("families", "memberId", me)) {
                String signerId = Json.str(mine, "signerId");
                accounts.add(account(req.state.find("members", signerId), "签约人"));
                for (JsonObject family : req.state.where("families", "signerId", signerId)) {
                    if (!Json.same(family, "memberId", me)) {
                        accounts.add(account(req.state.find("members", Json.str(family, "memberId")), Json.str(family, "relation")));
                    }
                }
            }
        }
        return Reply.success(CommunityApi.page(req.page(accounts, 20)));
    }

    static Reply relations(Request req) {
        List<JsonObject> relations = new ArrayList<>(req.state.table("familyRelations"));
        relations.sort(Comparator.comparingLong(r -> Json.lng(r, "orders")));
        return Reply.success(Json.toArray(relations));
    }

    /** A signer invites the member with this mobile as relationId. */
    static Reply save(Request req) {
        JsonObject member = req.member();
        String me = Json.str(member, "id");
        JsonObject relation = req.state.find("familyRelations", req.param("relationId"));
        String mobile = req.param("mobile");
        if (!Json.bool(member, "signer")) {
            return Reply.error("只有签约会员可以邀请家人");
        }
        if (relation == null) {
            return Reply.error("请选择与家人的关系");
        }
        JsonObject invitee = mobile == null ? null : req.state.member(mobile);
        if (invitee == null || !mobile.equals(Json.str(invitee, "mobile"))) {
            return Reply.error("该手机号未注册");
        }
        String to = Json.str(invitee, "id");
        if (to.equals(me)) {
            return Reply.error("不能邀请自己");
        }
        if (Json.bool(invitee, "signer")) {
            return Reply.error("对方是签约会员，不能加入家庭");
        }
        if (req.state.isFamily(invitee)) {
            return Reply.error("对方已是家庭成员");
        }
        for (JsonObject r : req.state.where("familyRequests", "toMemberId", to)) {
            if (Json.same(r, "fromMemberId", me) && Json.same(r, "status", "onGoing")) {
                return Reply.error("已邀请过该家人，请等待对方同意");
            }
        }
        long now = System.currentTimeMillis();
        JsonObject request = new JsonObject();
        request.addProperty("id", req.state.nextId());
        request.addProperty("fromMemberId", me);
        request.addProperty("toMemberId", to);
        request.addProperty("relation", Json.str(relation, "nameParenet"));
        request.addProperty("status", "onGoing");
        request.addProperty("createdDate", now);
        request.addProperty("modifyDate", now);
        req.state.table("familyRequests").add(request);
        CommunityApi.message(req.state, to, "家庭账户邀请", displayName(member) + "邀请您加入家庭账户，请在“家庭账户”中查看");
        return Reply.success("邀请已发送，等待对方同意", null);
    }

    /**
     * A signer sees the invitations it sent, anyone else the invitations waiting for its answer;
     * date and fsize are what member/family/hasNewInfo compares with.
     */
    static Reply requestList(Request req) {
        JsonObject member = req.member();
        String me = Json.str(member, "id");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> requests = req.state.where("familyRequests", "toMemberId", me);
        requests.addAll(req.state.where("familyRequests", "fromMemberId", me));
        requests.sort(Comparator.comparingLong((JsonObject r) -> Json.lng(r, "createdDate")).reversed());
        for (JsonObject r : requests) {
            boolean sent = Json.same(r, "fromMemberId", me);
            boolean signer = Json.bool(member, "signer");
            if (signer ? !sent || Json.bool(r, "deletedBySender") : sent || !Json.same(r, "status", "onGoing")) {
                continue;
            }
            JsonObject from = req.state.find("members", Json.str(r, "fromMemberId"));
            JsonObject to = req.state.find("members", Json.str(r, "toMemberId"));
            JsonObject row = new JsonObject();
            row.addProperty("id", Json.str(r, "id"));
            row.addProperty("status", Json.str(r, "status"));
            row.addProperty("relation", Json.str(r, "relation"));
            row.addProperty("name", displayName(from));
            row.addProperty("childName", displayName(to));
            row.addProperty("childMobile", Json.str(to, "mobile"));
            rows.add(row);
        }
        JsonObject t = CommunityApi.page(req.page(rows, 20));
        List<JsonObject> news = MemberApi.familyRequests(req.state, member);
        t.addProperty("date", String.valueOf(MemberApi.familyRequestsDate(news)));
        t.addProperty("fsize", String.valueOf(news.size()));
        return Reply.success(t);
    }

    /** The invitation (id) sent to the member that still waits for its answer, or null. */
    static JsonObject waiting(Request req) {
        JsonObject r = req.state.find("familyRequests", req.param("id"));
        if (r == null || !Json.same(r, "toMemberId", Json.str(req.member(), "id")) || !Json.same(r, "status", "onGoing")) {
            return null;
        }
        return r;
    }

    static Reply agree(Request req) {
        JsonObject member = req.member();
        JsonObject r = waiting(req);
        if (r == null) {
            return Reply.error("该邀请不存在或已处理");
        }
        if (req.state.isFamily(member)) {
            return Reply.error("您已是家庭成员");
        }
        long now = System.currentTimeMillis();
        JsonObject family = new JsonObject();
        family.addProperty("id", req.state.nextId());
        family.add("signerId", r.get("fromMemberId"));
        family.add("memberId", member.get("id"));
        family.add("relation", r.get("relation"));
        family.addProperty("createdDate", now);
        req.state.table("families").add(family);
        r.addProperty("status", "agreed");
        r.addProperty("modifyDate", now);
        CommunityApi.message(req.state, Json.str(r, "fromMemberId"), "家人绑定成功", displayName(member) + "已同意加入您的家庭账户");
        return Reply.success("已同意，您已加入家庭账户", null);
    }

    static Reply cancel(Request req) {
        JsonObject r = waiting(req);
        if (r == null) {
            return Reply.error("该邀请不存在或已处理");
        }
        r.addProperty("status", "cancelled");
        r.addProperty("modifyDate", System.currentTimeMillis());
        CommunityApi.message(req.state, Json.str(r, "fromMemberId"), "家人拒绝绑定", displayName(req.member()) + "拒绝了您的家庭账户邀请");
        return Reply.success("已拒绝该邀请", null);
    }

    /** The signer drops an invitation from its records (the request itself stays). */
    static Reply deleteInfo(Request req) {
        JsonObject r = req.state.find("familyRequests", req.param("id"));
        if (r == null || !Json.same(r, "fromMemberId", Json.str(req.member(), "id")) || Json.bool(r, "deletedBySender")) {
            return Reply.error("该记录不存在");
        }
        r.addProperty("deletedBySender", true);
        return Reply.success("删除成功", null);
    }

    /** The signer unbinds a family member (memberId). */
    static Reply deleteFamily(Request req) {
        String me = Json.str(req.member(), "id");
        for (JsonObject family : req.state.where("families", "memberId", req.param("memberId"))) {
            if (Json.same(family, "signerId", me)) {
                req.state.table("families").remove(family);
                CommunityApi.message(req.state, Json.str(family, "memberId"), "家庭账户解绑", displayName(req.member()) + "已将您移出家庭账户");
                return Reply.success("解除绑定成功", null);
            }
        }
        return Reply.error("该家庭成员不存在");
    }
}
