// The backend stand-in for the app's tests and start: account routes (the device's one login,
// the member header, SMS codes, password reset). Passwords arrive RSA-encrypted with the key
// that common/public_key serves.
package server;

import com.google.gson.JsonObject;

public final class AccountApi {

    private AccountApi() {
    }

    static void register(Router router) {
        router.add("login/check", AccountApi::check);
        router.add("login/get_member", AccountApi::getMember);
        router.add("login/submit", AccountApi::submit);
        router.add("logout", AccountApi::logout);
        router.add("password/checkPhone", AccountApi::checkPhone);
        router.add("sms/zgjkysend", AccountApi::sendSms);
        router.add("sms/validate", AccountApi::validateSms);
        router.add("password/reset", AccountApi::reset);
    }

    static Reply check(Request req) {
        if (req.member() == null) {
            return Reply.error("请登录后操作");
        }
        return Reply.success("已登录", null);
    }

    /** The invitation link a member's code opens. */
    public static String codeUrl(JsonObject member) {
        return State.BASE + "/register.html?code=" + Json.str(member, "code");
    }

    static Reply getMember(Request req) {
        JsonObject member = req.member();
        if (member == null) {
            return Reply.error("请登录后操作");
        }
        JsonObject t = new JsonObject();
        t.add("member", req.state.user(member));
        t.addProperty("isFamily", req.state.isFamily(member));
        t.addProperty("allStock", member.has("allStock") ? Json.str(member, "allStock") : "0");
        t.addProperty("codeUrl", codeUrl(member));
        t.add("memberRank", Reply.tree(req.state.find("memberRanks", Json.str(member, "memberRankId"))));
        return Reply.success(t);
    }

    /** username (or mobile/phone: the member's username or mobile) and the RSA-encrypted password. */
    static Reply submit(Request req) {
        JsonObject member = req.state.member(req.param("username", "mobile", "phone"));
        String password = req.state.decrypt(req.param("password"));
        if (member == null || password == null || !password.equals(Json.str(member, "password"))) {
            return Reply.error("用户名或密码错误");
        }
        req.state.login(member);
        return Reply.success("登录成功", req.state.user(member));
    }

    static Reply logout(Request req) {
        req.state.logout();
        return Reply.success("退出成功", null);
    }

    static Reply checkPhone(Request req) {
        String phone = req.param("phone", "mobile", "username");
        if (phone == null) {
            return Reply.error("请输入手机号");
        }
        JsonObject member = req.state.member(phone);
        if (member == null || !phone.equals(Json.str(member, "mobile"))) {
            return Reply.error("该手机号未注册");
        }
        return Reply.success("验证通过", phone);
    }

    /** Makes a 6-digit code for the phone; tests read it with Backend.state().smsCode(phone). */
    static Reply sendSms(Request req) {
        String phone = req.param("phone", "mobile", "username");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Reply.error("请输入正确的手机号");
        }
        String code = req.state.newSmsCode(phone);
        System.out.println("backend: SMS code for " + phone + " is " + code);
        return Reply.success("验证码已发送", null);
    }

    static Reply validateSms(Request req) {
        String phone = req.param("phone", "mobile", "username");
        String code = req.param("code", "smsCode", "validateCode", "verifyCode", "captcha");
        if (!req.state.validateSms(phone, code)) {
            return Reply.error("验证码错误");
        }
        return Reply.success("验证成功", phone);
    }

    /** Sets a new password for a phone whose SMS code was validated before. */
    static Reply reset(Request req) {
        String phone = req.param("phone", "mobile", "username");
        JsonObject member = req.state.member(phone);
        if (member == null || !phone.equals(Json.str(member, "mobile"))) {
            return Reply.error("该手机号未注册");
        }
        if (!req.state.smsValidated(phone)) {
            return Reply.error("请先验证手机号");
        }
        String password = req.state.decrypt(req.param("password"));
        String again = req.state.decrypt(req.param("passwordAgain"));
        if (password == null || again == null) {
            return Reply.error("密码格式不正确");
        }
        if (!password.equals(again)) {
            return Reply.error("两次密码不一致");
        }
        if (password.length() < 6) {
            return Reply.error("密码至少6位");
        }
        member.addProperty("password", password);
        req.state.consumeSms(phone);
        return Reply.success("密码重置成功", phone);
    }
}
