package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** One order from accepting to delivery: accept (JD), arrival (SBDD), pickup (WCQH), delivery (PSZ), and the
 *  action report with the rider's position (CZ, Valueutil and the location services). */
final class Orders {
    private Orders() {}

    /** Beyond this distance (metres) from the shop at pickup, the app is asked to check the shop's location. */
    static final double POPUP_METRES = 500;

    static void register(Backend b) {
        b.route("/orderprocessnew/orderprocess/RiderGetOrderController/select", Orders::accept);
        b.route("/orderprocessnew/orderprocess/HcOrderController/order", Orders::arrive);
        b.route("/orderprocessnew/orderprocess/RiderTarkOrderController/select", Orders::pickup);
        b.route("/orderprocessnew/orderprocess/RiderCompleteController/add", Orders::deliver);
        b.route("/orderhistorynew/orderHistory/HcRidAddressRecordController/riderSpeed", Orders::report);
    }

    /** The order named by "orderId" that belongs to the rider and is in the given status, else a "20000" failure. */
    static State.Order own(Req r, State s, State.Rider u, String status) {
        State.Order o = s.order(r.p("orderId"));
        if (o == null) throw new Reply.Failure("20000", "订单不存在");
        if (!o.rider.equals(u.id)) throw new Reply.Failure("20000", "该订单不属于您");
        if (!o.status.equals(status)) throw new Reply.Failure("20000", "订单状态已改变，请刷新");
        return o;
    }

    /** Stores the rider's position when the pair is a valid coordinate. */
    static void position(State.Rider u, String xx, String yy) {
        try {
            double x = Double.parseDouble(xx), y = Double.parseDouble(yy);
            if (x == 0 || y == 0 || Math.abs(x) > 90 || Math.abs(y) > 180) return;
            u.xx = xx; u.yy = yy;
        } catch (NumberFormatException | NullPointerException e) { /* no fix */ }
    }

    /** Great-circle distance in metres; -1 when a coordinate does not parse. */
    static double metres(String x1, String y1, String x2, String y2) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(x1)), la2 = Math.toRadians(Double.parseDouble(x2));
            double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(y2) - Double.parseDouble(y1));
            double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException | NullPointerException e) { return -1; }
    }

    /** JD: mobile, orderId, token, city. Only an open order of the rider's city; a taken one answers "20000". */
    static Reply accept(Req r, State s) {
        State.Rider u = s.requireRider(r);
        if (!"1".equals(u.audit)) return Reply.fail("20000", "您的账号还未通过审核");
        State.Order o = s.order(r.p("orderId"));
        if (o == null) return Reply.fail("20000", "订单不存在");
        if (!o.status.equals("0") || !o.rider.isEmpty()) return Reply.fail("20000", "该订单已被其他骑手接走");
        if (!o.city.equals(u.city)) return Reply.fail("20000", "不能接其他城市的订单");
        o.status = "1";
        o.rider = u.id;
        o.accept_time = State.now();
        return Reply.ok("接单成功", "");
    }

    /** SBDD: orderId, mobile, city (no token). The rider's accepted order becomes "arrived"; answers dateArriveTime. */
    static Reply arrive(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) return Reply.fail("20000", "骑手不存在");
        State.Order o = own(r, s, u, "1");
        o.status = "2";
        o.arrive_time = State.now();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dateArriveTime", o.arrive_time);
        return Reply.ok(m);
    }

    /** WCQH: token, mobile, orderId, xx, yy. Pickup done; popup "1" asks to check the shop's place when the rider
     *  stands far from it. */
    static Reply pickup(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.Order o = own(r, s, u, "2");
        o.status = "3";
        o.pickup_time = State.now();
        position(u, r.p("xx"), r.p("yy"));
        State.Shop shop = s.shop(o.shop);
        double d = shop == null ? -1 : metres(r.p("xx"), r.p("yy"), shop.xx, shop.yy);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("popup", d > POPUP_METRES ? "1" : "0");
        m.put("title", shop == null ? "" : shop.name);
        m.put("shopxx", shop == null ? "" : shop.xx);
        m.put("shopyy", shop == null ? "" : shop.yy);
        return Reply.ok(m);
    }

    /** PSZ: token, mobile, orderId, xx, yy. The picked-up order is delivered (counts as done from now on). */
    static Reply deliver(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.Order o = own(r, s, u, "3");
        o.status = "4";
        o.shouhuo_time = State.now();
        position(u, r.p("xx"), r.p("yy"));
        return Reply.ok("完成派单", "");
    }

    /** CZ: token, xx, yy; with type/orderId/rider_id (Valueutil) the action is recorded on the rider's order. */
    static Reply report(Req r, State s) {
        Reply stored = Riders.position(r, s);
        if (!"10000".equals(stored.code)) return stored;
        State.Rider u = s.requireRider(r);
        if (!r.p("type").isEmpty()) {
            if (!r.p("rider_id").isEmpty() && !r.p("rider_id").equals(u.id)) return Reply.fail("20000", "骑手不符");
            State.Order o = s.order(r.p("orderId"));
            if (o == null || !o.rider.equals(u.id)) return Reply.fail("20000", "订单不存在");
            o.actions.add(r.p("type") + "@" + State.now());
        }
        return stored;
    }
}
