// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Login (MMDL) and token refresh (HQTOKEN, RENEW). */
final class Accounts {
    private Accounts() {}

    static final String SERVICE = "http://rider.example";

    static void register(Backend b) {
        b.route("/orderhistorynew/orderHistory/HcRiderController/login", Accounts::login);
        b.route("service:rider_token_s", Accounts::refreshToken);
        b.route("/orderhistorynew/orderHistory/RiderCaiJiController/token", Accounts::refreshToken);
    }

    /** MMDL: mobile, password (MD5 hex), city, dltoken. A token still valid is kept, so that re-logins started at once
     *  by two requests (the home screen's task list and its recommended groups) end with the same token. */
    static Reply login(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(r.p("password")))
            return Reply.fail("20000", "账号或密码错误");
        if (u.token.isEmpty() || State.tokenExpired(u)) s.issueToken(u);
        if (!r.p("dltoken").isEmpty()) u.dltoken = r.p("dltoken");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mobile", u.mobile);
        m.put("audit", u.audit);
        m.put("id", u.id);
        m.put("city", u.city);
        m.put("name", u.name);
        m.put("state", u.state);
        m.put("token", u.token);
        m.put("token_time", u.token_time);
        m.put("service", SERVICE);
        m.put("image_service", SERVICE);
        return Reply.ok("登录成功", m);
    }

    /** HQTOKEN / RENEW: the rider named by mobile (or id) whose old token matches, even if expired, gets a new one. */
    static Reply refreshToken(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) u = s.riderById(r.p("id"));
        if (u == null || u.token.isEmpty() || !u.token.equals(r.p("token")))
            return Reply.fail("70001", "登录已失效，请重新登录");
        s.issueToken(u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", u.token);
        m.put("token_time", u.token_time);
        return Reply.ok(m);
    }
}
