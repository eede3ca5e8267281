// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The map screens: the rider's orders on a map (DTZJK), the recommended groups (QDLB), checking one (JCQD), a group's
 *  details (QDDT) and grabbing it (QD). */
final class Maps {
    private Maps() {}

    static void register(Backend b) {
        b.route("/orderhistorynew/orderHistory/RiderMap/getMarketLocation", Maps::riderOrders);
        b.route("/orderprocessnew/orderprocess/TuiJianDetailsController/selectDetails", Maps::groupDetails);
        b.route("/orderprocessnew/orderprocess/RiderGrabController/recommendClick", Maps::grab);
        b.route("/orderprocessnew/orderprocess/RiderRecommendController/recommendList", Maps::groups);
        b.route("/orderprocessnew/orderprocess/RiderGrabController/checkRecommendClick", Maps::check);
    }

    /** The app's order status: "1" new, "2" to pick up (accepted or arrived; arrive_time tells), "3" delivering, "4" done. */
    static String appStatus(State.Order o) {
        switch (o.status) {
            case "0": return "1";
            case "1": case "2": return "2";
            default: return o.status;
        }
    }

    /** The rider's orders still in hand (accepted, arrived or picked up), in list order. */
    static List<State.Order> inHand(State s, State.Rider u) {
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : s.orders)
            if (o.rider.equals(u.id) && (o.status.equals("1") || o.status.equals("2") || o.status.equals("3"))) list.add(o);
        return list;
    }

    /** DTZJK: token → the rider's orders in hand with shop and customer positions (MapQBean list). */
    static Reply riderOrders(Req r, State s) {
        State.Rider u = s.requireRider(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Order o : inHand(s, u)) {
            State.Shop shop = s.shop(o.shop);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("orderId", o.id);
            m.put("order_on", o.order_on);
            m.put("status", appStatus(o));
            m.put("arrive_time", o.arrive_time);
            m.put("songtime", State.due(o.create_time, "yyyy-MM-dd HH:mm:ss"));
            m.put("market_name", shop == null ? "" : shop.name);
            m.put("market_address", shop == null ? "" : shop.address);
            m.put("market_mobile", shop == null ? "" : shop.phone);
            m.put("market_xx", shop == null ? "" : shop.xx);
            m.put("market_yy", shop == null ? "" : shop.yy);
            m.put("shop_xx", shop == null ? "" : shop.xx);
            m.put("shop_yy", shop == null ? "" : shop.yy);
            m.put("address", o.customer_address);
            m.put("address_username", o.customer_name);
            m.put("address_usermobile", o.customer_phone);
            m.put("member_xx", o.xx);
            m.put("member_yy", o.yy);
            m.put("mobile_xx", o.xx);
            m.put("mobile_yy", o.yy);
            list.add(m);
        }
        return Reply.ok(list);
    }

    /** QDDT: token, blage_id (group id) → MapQDBean: the group's orders (goor) and the rider's orders in hand (goor_1).
     *  A group that is gone or taken answers "80001". */
    static Reply groupDetails(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.Group g = s.group(r.p("blage_id"));
        if (g == null || !open(s, g)) return Reply.fail("80001", "该推荐单已被抢走了");
        List<Map<String, Object>> goor = new ArrayList<>(), goor1 = new ArrayList<>();
        for (String id : g.orders) goor.add(goor(s, s.order(id)));
        for (State.Order o : inHand(s, u)) goor1.add(goor(s, o));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("goor", goor);
        m.put("goor_1", goor1);
        return Reply.ok(m);
    }

    /** QD: token, id (group id) → the group's orders go to the rider; a group already taken answers "60000". */
    static Reply grab(Req r, State s) {
        State.Rider u = s.requireRider(r);
        State.Group g = s.group(r.p("id"));
        if (g == null) return Reply.fail("20000", "推荐单不存在");
        if (!open(s, g)) return Reply.fail("60000", "此订单已被抢走了");
        String now = State.now();
        for (String id : g.orders) {
            State.Order o = s.order(id);
            o.status = "1";
            o.rider = u.id;
            o.accept_time = now;
        }
        g.rider = u.id;
        return Reply.ok("抢单成功", "");
    }

    /** QDLB: token → the open groups of the rider's city (RecommendBean list): each group's id and its orders (goor). */
    static Reply groups(Req r, State s) {
        State.Rider u = s.requireRider(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Group g : s.groups) {
            if (!open(s, g) || !s.order(g.orders.get(0)).city.equals(u.city)) continue;
            List<Map<String, Object>> goor = new ArrayList<>();
            for (String id : g.orders) {
                State.Order o = s.order(id);
                Map<String, Object> m = goor(s, o);
                m.put("orderid", o.id);
                m.put("blage_id", g.id);
                m.put("da_time", State.due(o.create_time, "yyyy-MM-dd HH:mm:ss"));
                m.put("predetermined", "0");
                m.put("ific", o.ific);
                m.put("second", "0");
                m.put("regiments", "0");
                m.put("rediorunleg", "");
                goor.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("goor", goor);
            list.add(m);
        }
        return Reply.ok(list);
    }

    /** JCQD: orderId (an order of a group) → "10000" while its group is open, otherwise the reason. */
    static Reply check(Req r, State s) {
        for (State.Group g : s.groups)
            if (g.orders.contains(r.p("orderId"))) return open(s, g) ? Reply.ok("") : Reply.fail("60000", "该推荐单已被抢走了");
        return Reply.fail("20000", "推荐单不存在");
    }

    /** Nobody has the group and every order in it is still open. */
    static boolean open(State s, State.Group g) {
        if (!g.rider.isEmpty()) return false;
        for (String id : g.orders) {
            State.Order o = s.order(id);
            if (o == null || !o.status.equals("0") || !o.rider.isEmpty()) return false;
        }
        return true;
    }

    static Map<String, Object> goor(State s, State.Order o) {
        State.Shop shop = s.shop(o.shop);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_on", o.order_on);
        m.put("status", appStatus(o));
        m.put("place_time", o.create_time);
        m.put("market_name", shop == null ? "" : shop.name);
        m.put("market_address", shop == null ? "" : shop.address);
        m.put("market_xx", shop == null ? "" : shop.xx);
        m.put("market_yy", shop == null ? "" : shop.yy);
        m.put("member_address", o.customer_address);
        m.put("member_xx", o.xx);
        m.put("member_yy", o.yy);
        return m;
    }
}
