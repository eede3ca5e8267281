// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** The rider's position report (CZ), basic information (WDZHSJ) and push settings (CHECKPUSH, push_setting). */
final class Riders {
    private Riders() {}

    static void register(Backend b) {
        b.route("/orderhistorynew/orderHistory/HcRiderController/jichuxinxi", Riders::basicInfo);
        b.route("/orderprocessnew/orderprocess/CheckPushISNormalController/checkPush", Riders::checkPush);
        b.route("/UserProject/PushSetting/pushsetting", Riders::pushSetting);
    }

    /** CZ (后台重置, routed through Orders.report): token, xx (latitude), yy (longitude). Stores the last position; an empty pair clears it. */
    static Reply position(Req r, State s) {
        State.Rider u = s.requireRider(r);
        String xx = r.p("xx").trim(), yy = r.p("yy").trim();
        if (xx.isEmpty() && yy.isEmpty()) {
            u.xx = "";
            u.yy = "";
            return Reply.ok("位置已重置", "");
        }
        double lat, lng;
        try {
            lat = Double.parseDouble(xx);
            lng = Double.parseDouble(yy);
        } catch (NumberFormatException e) {
            return Reply.fail("20000", "经纬度错误");
        }
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) return Reply.fail("20000", "经纬度错误");
        u.xx = xx;
        u.yy = yy;
        return Reply.ok("");
    }

    /** WDZHSJ (个人中心基础信息): token. The signed-in rider's basic information, the id card number masked. */
    static Reply basicInfo(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.City c = s.city(u.city);
        String id = u.idcard;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("mobile", u.mobile);
        m.put("sex", u.sex);
        m.put("age", u.age);
        m.put("idcard", id.length() > 8 ? id.substring(0, 4) + "*".repeat(id.length() - 8) + id.substring(id.length() - 4) : id);
        m.put("city", u.city);
        m.put("city_name", c == null ? "" : c.name);
        return Reply.ok(m);
    }

    /** CHECKPUSH: token, dltoken (this device). Pushes reach the rider when they are on and bound to this device. */
    static Reply checkPush(Req r, State s) {
        State.Rider u = s.requireRider(r);
        String message;
        if (!"1".equals(u.push)) message = "推送已关闭";
        else if (u.dltoken.isEmpty() || !u.dltoken.equals(r.p("dltoken"))) message = "推送未绑定当前设备";
        else message = "推送正常";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("push", u.push);
        return Reply.ok(message, m);
    }

    /** push_setting: token, push ("1" on, "0" off), dltoken; turning on binds the pushes to this device. */
    static Reply pushSetting(Req r, State s) {
        State.Rider u = s.requireRider(r);
        String push = r.p("push");
        if (!push.equals("1") && !push.equals("0")) return Reply.fail("20000", "参数错误");
        if (push.equals("1")) {
            if (r.p("dltoken").isEmpty()) return Reply.fail("20000", "设备标识为空");
            u.dltoken = r.p("dltoken");
        }
        u.push = push;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("push", u.push);
        return Reply.ok("设置成功", m);
    }
}
