// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home screen's three task lists (XRWSY) and the collection of the rider's actions (XHTCZ). */
final class Tasks {
    private Tasks() {}

    static void register(Backend b) {
        b.route("/orderprocessnew/orderprocess/HcRiderOrderController/rider_controller", Tasks::list);
        b.route("/orderhistorynew/orderHistory/RiderCaiJiController/caiji", Tasks::collect);
    }

    /**
     * XRWSY: mobile, type (1 new, 2 to pick up, 3 being delivered), autograph = MD5(mobile+type), token, dltoken,
     * city, xx/yy (the rider's position, stored). Type 1 answers {"order":[rows]} (open orders of the city),
     * 2 and 3 a plain array of this rider's orders (status 1-2, status 3).
     */
    static Reply list(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) return Reply.fail("20000", "骑手不存在");
        String type = r.p("type");
        if (!State.md5(r.p("mobile") + type).equals(r.p("autograph"))) return Reply.fail("20000", "签名错误");
        if (!u.dltoken.isEmpty() && !u.dltoken.equals(r.p("dltoken"))) return Reply.fail("30000", "您的骑手账号已在别的手机登录");
        if (!u.token.equals(r.p("token"))) return Reply.fail("70001", "登录已失效，请重新登录");
        s.requireRider(r);
        if (State.num(r.p("xx")) != null && State.num(r.p("yy")) != null) {
            u.xx = r.p("xx");
            u.yy = r.p("yy");
        }
        String city = r.p("city").isEmpty() ? u.city : r.p("city");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Order o : s.orders) {
            boolean in;
            switch (type) {
                case "1": in = o.status.equals("0") && o.rider.isEmpty() && o.city.equals(city); break;
                case "2": in = o.rider.equals(u.id) && (o.status.equals("1") || o.status.equals("2")); break;
                case "3": in = o.rider.equals(u.id) && o.status.equals("3"); break;
                default: return Reply.fail("20000", "参数错误");
            }
            if (in) rows.add(row(s, u, o, type));
        }
        if (type.equals("1")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order", rows);
            return Reply.ok(m);
        }
        return Reply.ok(rows);
    }

    /** One list row: the order with its shop; distance in whole metres to the shop (1, 2) or the customer (3). */
    static Map<String, Object> row(State s, State.Rider u, State.Order o, String type) {
        State.Shop shop = s.shop(o.shop);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", o.id);
        m.put("order_on", o.order_on);
        Orders.kind(m, o);
        m.put("miao", "0");
        m.put("tuan", "0");
        m.put("address_name", shop == null ? "" : shop.name);
        m.put("address", shop == null ? "" : shop.address);
        boolean toCustomer = type.equals("3");
        m.put("distance", State.distance(u.xx, u.yy, toCustomer || shop == null ? o.xx : shop.xx, toCustomer || shop == null ? o.yy : shop.yy));
        m.put("place_time", o.create_time);
        m.put("jie_time", o.accept_time);
        String due = State.due(o.create_time, "HH:mm前送达");
        m.put("delaydata", due);
        m.put("c_time", due);
        m.put("delay", o.delay);
        m.put("mobile", o.customer_phone);
        m.put("xx", o.xx);
        m.put("yy", o.yy);
        m.put("mobile_xx", o.xx);
        m.put("mobile_yy", o.yy);
        m.put("rediorunleg", "");   // the stand-in keeps no voice notes
        return m;
    }

    /** XHTCZ: mobile, rider_id, token, source, content; records what the rider did. */
    static Reply collect(Req r, State s) {
        State.Rider u = s.requireRider(r);
        if (!u.id.equals(r.p("rider_id")) || !u.mobile.equals(r.p("mobile"))) return Reply.fail("20000", "骑手信息不符");
        if (r.p("source").isEmpty()) return Reply.fail("20000", "缺少来源");
        State.Collected c = new State.Collected();
        c.rider_id = u.id;
        c.mobile = u.mobile;
        c.source = r.p("source");
        c.content = r.p("content");
        c.time = State.now();
        s.collected.add(c);
        return Reply.ok("");
    }
}
