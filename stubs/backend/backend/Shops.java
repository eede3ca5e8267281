// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shops a rider is stationed at (settle-in hub and a shop's order list): YRZDP, FJSJLB, YYDPLB, SQRZDP, TYRZDP, CKDD.
 * The app names the rider by mobile (the hub) or by riderId (CKDD) and sends no token here.
 */
final class Shops {
    private Shops() {}

    private static final String P = "/orderhistorynew/orderHistory/";
    private static final String[] STATUS = {"待接单", "已接单", "已到店", "配送中", "已送达"};

    static void register(Backend b) {
        b.route(P + "HasBeenStationedController/getHasBeenStationed", Shops::stationed);
        b.route(P + "HcMarket/shoplist", Shops::nearby);
        b.route(P + "HasBeenStationedController/InvitationShop", Shops::invited);
        b.route(P + "HasBeenStationedController/settlementShop", Shops::apply);
        b.route(P + "HasBeenStationedController/agreeEnterShop", Shops::agree);
        b.route(P + "RiderCheckOrderController/ctrl", Shops::orders);
    }

    /** YRZDP: mobile. The shops the rider is stationed at. */
    static Reply stationed(Req r, State s) {
        State.Rider u = rider(r, s);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Shop shop : s.shops) if (shop.stationed.contains(u.id)) list.add(row(shop, u));
        return Reply.ok(list);
    }

    /** YYDPLB: mobile. The shops that invited the rider. */
    static Reply invited(Req r, State s) {
        State.Rider u = rider(r, s);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Shop shop : s.shops) if (shop.invited.contains(u.id)) list.add(row(shop, u));
        return Reply.ok(list);
    }

    /** FJSJLB: mobile, city (else the rider's), optional xx/yy (rider's latitude/longitude): the city's shops the
     *  rider is not stationed at, nearest first when the position is sent; status "1" once the rider has applied. */
    static Reply nearby(Req r, State s) {
        State.Rider u = rider(r, s);
        String city = r.p("city").isEmpty() ? u.city : r.p("city");
        Double lat = State.num(r.p("xx")), lng = State.num(r.p("yy"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Shop shop : s.shops) {
            if (!shop.city.equals(city) || shop.stationed.contains(u.id)) continue;
            Map<String, Object> m = row(shop, u);
            m.put("status", shop.applications.contains(u.id) ? "1" : "0");
            double d = State.metres(r.p("xx"), r.p("yy"), shop.xx, shop.yy);
            if (d >= 0) m.put("distance", String.valueOf(Math.round(d)));
            list.add(m);
        }
        if (lat != null && lng != null)
            list.sort(Comparator.comparingLong(m -> m.containsKey("distance") ? Long.parseLong((String) m.get("distance")) : Long.MAX_VALUE));
        return Reply.ok(list);
    }

    /** SQRZDP: mobile, marketId. Records the application; refused when already stationed or already applied. */
    static Reply apply(Req r, State s) {
        State.Rider u = rider(r, s);
        State.Shop shop = shop(r.p("marketId"), s);
        if (!shop.city.equals(u.city)) return Reply.fail("20000", "该店铺不在您所在的城市");
        if (shop.stationed.contains(u.id)) return Reply.fail("20000", "您已入驻该店铺");
        if (shop.applications.contains(u.id)) return Reply.fail("20000", "您已申请入驻该店铺，请等待店铺审核");
        shop.applications.add(u.id);
        return Reply.ok("申请成功", "");
    }

    /** TYRZDP: mobile, marketId. Accepts the shop's invitation: the rider is stationed there, the invitation (and any
     *  application) goes. */
    static Reply agree(Req r, State s) {
        State.Rider u = rider(r, s);
        State.Shop shop = shop(r.p("marketId"), s);
        if (!shop.invited.contains(u.id)) return Reply.fail("20000", "该店铺未邀请您入驻");
        shop.invited.remove(u.id);
        shop.applications.remove(u.id);
        if (!shop.stationed.contains(u.id)) shop.stationed.add(u.id);
        return Reply.ok("入驻成功", "");
    }

    /** CKDD: riderId, marketid, day (yyyy-MM-dd, empty = today). The rider's orders at the shop that day, with the
     *  day's counts: today (all), comp (delivered), delay (late). */
    static Reply orders(Req r, State s) {
        State.Rider u = s.riderById(r.p("riderId"));
        if (u == null) return Reply.fail("20000", "骑手不存在");
        State.Shop shop = shop(r.p("marketid"), s);
        String day = r.p("day").isEmpty() ? State.now().substring(0, 10) : r.p("day");
        List<Map<String, Object>> list = new ArrayList<>();
        int comp = 0, delay = 0;
        for (State.Order o : s.orders) {
            if (!o.rider.equals(u.id) || !o.shop.equals(shop.id) || !o.create_time.startsWith(day)) continue;
            if (o.status.equals("4")) comp++;
            if (o.delay.equals("1")) delay++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_on", o.order_on);
            m.put("address", o.customer_address);
            m.put("create_time", o.create_time);
            m.put("status", STATUS[Integer.parseInt(o.status)]);
            m.put("fee", o.fee);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("today", String.valueOf(list.size()));
        m.put("comp", String.valueOf(comp));
        m.put("delay", String.valueOf(delay));
        m.put("orderList", list);
        return Reply.ok(m);
    }

    private static State.Rider rider(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) throw new Reply.Failure("20000", "骑手不存在");
        return u;
    }

    private static State.Shop shop(String id, State s) {
        State.Shop shop = s.shop(id);
        if (shop == null) throw new Reply.Failure("20000", "店铺不存在");
        return shop;
    }

    /** One MarketInfo row as HasBeenStationedAdapter reads it. */
    private static Map<String, Object> row(State.Shop shop, State.Rider u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("marketid", shop.id);
        m.put("riderid", u.id);
        m.put("name", shop.name);
        m.put("address", shop.address);
        m.put("phone", shop.phone);
        m.put("ridersize", String.valueOf(shop.stationed.size()));
        m.put("noticeshop", shop.notice);
        m.put("logo", "");
        m.put("status", "0");
        return m;
    }
}
