// The backend stand-in for the app's tests and start: the member's health-check appointments.
// "examinations" records: name, introduction, appointmentLimit (places a day); "examinationTimes"
// records: memberId, examinationId, times (bookings left); "appointments" records (home visits
// booked in ProductApi too): memberId, itemId, examinationName, name, date (yyyy-MM-dd),
// appointmentDate (ms), status. The days' places (checkDate) are ProductApi's.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;

public final class AppointmentApi {

    private AppointmentApi() {
    }

    static void register(Router router) {
        router.add("member/appointment/examination", AppointmentApi::examinations);
        router.add("member/appointment/examinationInfo", AppointmentApi::examinationInfo);
        router.add("member/appointment/checkCardNum", AppointmentApi::checkCardNum);
        router.add("member/appointment/checkExaminationTimes", AppointmentApi::checkTimes);
        router.add("member/appointment/save", AppointmentApi::save);
        router.add("member/appointment/list", AppointmentApi::list);
    }

    /** The member's record of bookings left for an examination, or null. */
    static JsonObject times(Request req, String examinationId) {
        for (JsonObject t : req.state.where("examinationTimes", "memberId", Json.str(req.member(), "id"))) {
            if (Json.same(t, "examinationId", examinationId)) {
                return t;
            }
        }
        return null;
    }

    static JsonObject examination(State state, JsonObject times) {
        JsonObject examination = state.find("examinations", Json.str(times, "examinationId"));
        JsonObject e = new JsonObject();
        e.addProperty("id", Json.str(examination, "id"));
        e.addProperty("name", Json.str(examination, "name"));
        e.addProperty("introduction", Json.str(examination, "introduction"));
        e.addProperty("times", Json.lng(times, "times"));
        return e;
    }

    static Reply examinations(Request req) {
        JsonArray t = new JsonArray();
        for (JsonObject times : req.state.where("examinationTimes", "memberId", Json.str(req.member(), "id"))) {
            t.add(examination(req.state, times));
        }
        return Reply.success(t);
    }

    static Reply examinationInfo(Request req) {
        JsonObject times = times(req, req.param("id"));
        if (times == null) {
            return Reply.error("体检项目不存在");
        }
        return Reply.success(examination(req.state, times));
    }

    static Reply checkCardNum(Request req) {
        String cardNum = req.param("cardNum");
        if (cardNum == null || !MemberApi.validIdCard(cardNum)) {
            return Reply.error("请输入正确的身份证号");
        }
        return Reply.success("身份证号可用", null);
    }

    static Reply checkTimes(Request req) {
        JsonObject times = times(req, req.param("id"));
        if (times == null || Json.lng(times, "times") <= 0) {
            return Reply.error("该项目剩余次数不足");
        }
        return Reply.success(Json.lng(times, "times"));
    }

    static Reply save(Request req) {
        String id = req.param("id");
        JsonObject times = times(req, id);
        String name = req.param("name");
        String cardNum = req.param("cardNum");
        LocalDate date;
        try {
            date = LocalDate.parse(String.valueOf(req.param("date")));
        } catch (DateTimeParseException e) {
            return Reply.error("请选择预约日期");
        }
        if (times == null || Json.lng(times, "times") <= 0) {
            return Reply.error("该项目剩余次数不足");
        }
        if (name == null) {
            return Reply.error("请输入体检人姓名");
        }
        if (cardNum == null || !MemberApi.validIdCard(cardNum)) {
            return Reply.error("请输入正确的身份证号");
        }
        if (!date.isAfter(LocalDate.now())) {
            return Reply.error("请预约明天及以后的日期");
        }
        JsonObject examination = req.state.find("examinations", id);
        if (ProductApi.booked(req.state, id, date) >= ProductApi.dailyLimit(examination)) {
            return Reply.error("该日期已约满");
        }
        times.addProperty("times", Json.lng(times, "times") - 1);
        JsonObject a = new JsonObject();
        a.addProperty("id", req.state.nextId());
        a.add("memberId", req.member().get("id"));
        a.addProperty("itemId", id);
        a.addProperty("examinationName", Json.str(examination, "name"));
        a.addProperty("name", name);
        a.addProperty("cardNum", cardNum.toUpperCase());
        a.addProperty("date", date.toString());
        a.addProperty("appointmentDate", date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        a.addProperty("status", "pending");
        a.addProperty("createdDate", System.currentTimeMillis());
        req.state.table("appointments").add(a);
        return Reply.success("预约成功", null);
    }

    /** The member's appointments, newest first, as AppointRecordFragment reads them. */
    static Reply list(Request req) {
        List<JsonObject> found = req.state.where("appointments", "memberId", Json.str(req.member(), "id"));
        found.sort(Comparator.comparingLong((JsonObject a) -> Json.lng(a, "createdDate")).reversed());
        JsonArray t = new JsonArray();
        for (JsonObject a : req.page(found, 10)) {
            JsonObject r = new JsonObject();
            r.addProperty("examinationName", Json.str(a, "examinationName"));
            r.addProperty("name", Json.str(a, "name"));
            r.addProperty("appointmentDate", Json.lng(a, "appointmentDate"));
            r.addProperty("statusStr", "completed".equals(Json.str(a, "status")) ? "已完成" : "已预约");
            t.add(r);
        }
        return Reply.success(t);
    }
}
