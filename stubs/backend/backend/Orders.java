// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One order from accepting to delivery: details (DDXQ), accept (JD), arrival (SBDD), pickup (WCQH), delivery (PSZ),
 *  transfer (ZDLB, ZD), pickup photos (PZSC), a wrong shop location (DZJZ), and the action report with the rider's
 *  position (CZ, from Valueutil and the location services). */
final class Orders {
    private Orders() {}

    /** Beyond this distance (metres) from the shop at pickup, the app is asked to check the shop's location. */
    static final double POPUP_METRES = 500;

    static void register(Backend b) {
        b.route("/orderprocessnew/orderprocess/RiderSituationController/situation", Orders::details);
        b.route("/orderprocessnew/orderprocess/HcRiderSingleController/Single", Orders::riders);
        b.route("/orderprocessnew/orderprocess/RiderChangeOrderController/changeOrder", Orders::transfer);
        b.route("service:rider_order_photographed", Orders::photos);
        b.route("service:rider_feedback", Orders::feedback);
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
        o.pickup_xx = r.p("xx"); o.pickup_yy = r.p("yy");
        position(u, r.p("xx"), r.p("yy"));
        State.Shop shop = s.shop(o.shop);
        double d = shop == null ? -1 : State.metres(r.p("xx"), r.p("yy"), shop.xx, shop.yy);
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
        o.deliver_xx = r.p("xx"); o.deliver_yy = r.p("yy");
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

    /** DDXQ: token, orderId, xx, yy. An open order of the rider's city, or one of the rider's own. */
    static Reply details(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.Order o = s.order(r.p("orderId"));
        if (o == null || !(o.rider.equals(u.id) || o.status.equals("0") && o.city.equals(u.city)))
            return Reply.fail("20000", "订单不存在");
        State.Shop shop = s.shop(o.shop);
        if (shop == null) shop = new State.Shop();
        String rx = State.num(r.p("xx")) == null ? u.xx : r.p("xx"), ry = State.num(r.p("yy")) == null ? u.yy : r.p("yy");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", o.id);
        m.put("order_on", o.order_on);
        m.put("marking", o.mark);
        kind(m, o);
        m.put("title", shop.name);
        m.put("address_shop", shop.address);
        m.put("mobile_shop", shop.phone);
        m.put("address_name", o.customer_name);
        m.put("address_member", o.customer_address);
        m.put("mobile_member", o.customer_phone);
        m.put("userLogin_Mobile", o.customer_phone);
        m.put("support_time", o.create_time);
        m.put("paidan_time", o.accept_time);
        m.put("turn_time", o.turn_time);
        m.put("arriveTime", o.arrive_time);
        m.put("quhuo_time", o.pickup_time);
        m.put("songda_time", o.shouhuo_time);
        m.put("songtime", State.due(o.create_time, "yyyy-MM-dd HH:mm:ss"));
        m.put("ysd_time", State.due(o.create_time, "yyyy-MM-dd HH:mm:ss"));
        m.put("out_time", null);
        m.put("delay", o.delay);
        m.put("photographed", o.photos.isEmpty() ? "0" : "1");
        m.put("distance_m", State.distance(rx, ry, shop.xx, shop.yy));
        m.put("distance_member", State.distance(shop.xx, shop.yy, o.xx, o.yy));
        m.put("m_xx", shop.xx);
        m.put("m_yy", shop.yy);
        m.put("shop_xx", o.pickup_xx);
        m.put("shop_yy", o.pickup_yy);
        m.put("xx", o.xx);
        m.put("yy", o.yy);
        m.put("mobile_xx", o.deliver_xx);
        m.put("mobile_yy", o.deliver_yy);
        m.put("freeprice", o.fee);
        m.put("packing", "0.00");
        m.put("youhui", "0.00");
        m.put("goods_sumPrice", o.money);
        m.put("note", o.remark);
        List<Map<String, Object>> goods = new ArrayList<>();
        for (State.Goods g : o.goods) {
            Map<String, Object> gm = new LinkedHashMap<>();
            gm.put("img", "");
            gm.put("title", g.name);
            gm.put("quantity", g.num);
            gm.put("send", "0");
            gm.put("price", g.price);
            goods.add(gm);
        }
        m.put("dtelet", goods);
        return Reply.ok(m);
    }

    /** The order's type and transfer, as the details and the task lists (Tasks.row) send them: ific, rider_state
     *  ("1" dispatched, "2" transferred) and riderdata (who handed it on, "" when dispatched). */
    static void kind(Map<String, Object> m, State.Order o) {
        m.put("ific", o.ific);
        m.put("rider_state", o.turn_time.isEmpty() ? "1" : "2");
        m.put("riderdata", o.turn_from);
    }

    /** ZDLB: mobile, city. The other approved riders of the rider's city. */
    static Reply riders(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) return Reply.fail("20000", "骑手不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Rider x : s.riders) {
            if (x == u || !x.city.equals(u.city) || !"1".equals(x.audit)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("riderName", x.name);
            m.put("riderMobile", x.mobile);
            list.add(m);
        }
        return Reply.ok(list);
    }

    /** ZD: token, orderId, turn (the chosen rider's mobile). The rider's undelivered order moves to that rider. */
    static Reply transfer(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.Order o = s.order(r.p("orderId"));
        if (o == null || !o.rider.equals(u.id)) return Reply.fail("20000", "该订单不属于您");
        if (!(o.status.equals("1") || o.status.equals("2") || o.status.equals("3"))) return Reply.fail("20000", "该订单不能转单");
        State.Rider to = s.riderByMobile(r.p("turn"));
        if (to == null || to == u || !to.city.equals(u.city) || !"1".equals(to.audit)) return Reply.fail("20000", "该骑手不能接收转单");
        o.rider = to.id;
        o.turn_time = State.now();
        o.turn_from = u.name + u.mobile;
        return Reply.ok("转单成功", "");
    }

    /** PZSC (multipart): orderId, rider_id, mobile, number, name, address; files pic0, pic1. */
    static Reply photos(Req r, State s) {
        State.Rider u = s.riderById(r.p("rider_id"));
        if (u == null || !u.mobile.equals(r.p("mobile"))) return Reply.fail("20000", "骑手不存在");
        State.Order o = s.order(r.p("orderId"));
        if (o == null || !o.rider.equals(u.id)) return Reply.fail("20000", "该订单不属于您");
        if (!r.p("number").matches("\\d{11}")) return Reply.fail("20000", "请输入正确的电话号码");
        List<String> names = new ArrayList<>();
        for (String k : new String[]{"pic0", "pic1"}) {
            Req.Part f = r.files.get(k);
            if (f != null && f.bytes.length > 0) names.add("/upload/" + o.id + "/" + k + "_" + f.filename);
        }
        if (names.isEmpty()) return Reply.fail("20000", "请上传照片");
        o.photos.addAll(names);
        o.receipt_number = r.p("number");
        o.receipt_name = r.p("name");
        o.receipt_address = r.p("address");
        return Reply.ok("上传成功", "");
    }

    /** DZJZ: token, market_name, xx, yy (rider), shop_xx, shop_yy, remark. Recorded on the shop of that name. */
    static Reply feedback(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.Shop shop = null;
        for (State.Shop x : s.shops) if (x.name.equals(r.p("market_name"))) shop = x;
        if (shop == null) return Reply.fail("20000", "商家不存在");
        position(u, r.p("xx"), r.p("yy"));
        shop.feedback.add(u.id + "|" + r.p("xx") + "," + r.p("yy") + "|" + r.p("remark") + "|" + State.now());
        return Reply.ok("提交成功，感谢您的反馈", "");
    }
}
