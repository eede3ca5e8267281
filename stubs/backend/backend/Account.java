// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rider's account figures (WDZH), a month of completed orders (YWCLS), appeals (COMPLAINREQUEST), notices (NOTIFICATIONMANAGER). */
final class Account {
    private Account() {}

    static void register(Backend b) {
        b.route("/orderhistorynew/orderHistory/TodayOrderController/todayorder", Account::figures);
        b.route("/orderhistorynew/orderHistory/RiderSuccessHistoryController/accountHistory", Account::monthHistory);
        b.route("/orderprocessnew/orderprocess/HcRiderDeduction/deductionAppeal", Account::appeal);
        b.route("/orderprocessnew/hcRiderActivitySubsidy/selectAll", Account::notices);
    }

    /** The rider's delivered orders (status 4), latest delivery first. */
    static List<State.Order> delivered(State s, String riderId) {
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : s.orders) if (o.status.equals("4") && o.rider.equals(riderId)) list.add(o);
        list.sort(Comparator.comparing((State.Order o) -> o.shouhuo_time).reversed());
        return list;
    }

    static String count(List<State.Order> list, String mark) {
        return String.valueOf(list.stream().filter(o -> o.mark.equals(mark)).count());
    }

    static String delayed(List<State.Order> list) {
        return String.valueOf(list.stream().filter(o -> o.delay.equals("1")).count());
    }

    static String shopName(State s, State.Order o) {
        State.Shop shop = s.shop(o.shop);
        return shop == null ? "" : shop.name;
    }

    /** WDZH: token, mobile. All delivered, delivered today, delivered late, per mark A-D; details = today's deliveries. */
    static Reply figures(Req r, State s) {
        State.Rider u = s.requireRider(r);
        List<State.Order> all = delivered(s, u.id);
        String today = State.now().substring(0, 10);
        List<Map<String, Object>> details = new ArrayList<>();
        int todayCount = 0;
        for (State.Order o : all) {
            if (!o.shouhuo_time.startsWith(today)) continue;
            todayCount++;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("order_on", o.order_on);
            d.put("title", shopName(s, o));
            d.put("shouhuo_time", o.shouhuo_time);
            d.put("fee", o.fee);
            details.add(d);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("complete_order", String.valueOf(all.size()));
        m.put("today_order", String.valueOf(todayCount));
        m.put("delay_order", delayed(all));
        for (String mark : new String[]{"A", "B", "C", "D"}) m.put("complete_" + mark.toLowerCase(), count(all, mark));
        m.put("details", details);
        return Reply.ok(m);
    }

    /** YWCLS: id, time (yyyy-MM), page, pageSize. The month's totals and marks, and one page of its deliveries. */
    static Reply monthHistory(Req r, State s) {
        State.Rider u = s.riderById(r.p("id"));
        if (u == null) return Reply.fail("20000", "骑手不存在");
        String time = r.p("time");
        if (!time.matches("\\d{4}-\\d{2}")) return Reply.fail("20000", "时间格式错误");
        int page, size;
        try {
            page = Integer.parseInt(r.p("page"));
            size = Integer.parseInt(r.p("pageSize"));
        } catch (NumberFormatException e) {
            return Reply.fail("20000", "分页参数错误");
        }
        if (page < 1 || size < 1) return Reply.fail("20000", "分页参数错误");
        List<State.Order> month = new ArrayList<>();
        for (State.Order o : delivered(s, u.id)) if (o.shouhuo_time.startsWith(time)) month.add(o);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(month.size(), page * size); i++) {
            State.Order o = month.get(i);
            State.Shop shop = s.shop(o.shop);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("shouhuo_time", o.shouhuo_time);
            item.put("order_on", o.order_on);
            item.put("delay", o.delay);
            item.put("title", shop == null ? "" : shop.name);
            item.put("address", shop == null ? "" : shop.address);
            item.put("sh_address", o.customer_address);
            item.put("orderId", o.id);
            list.add(item);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("f_m_order", String.valueOf(month.size()));
        m.put("ot_m_order", delayed(month));
        for (String mark : new String[]{"A", "B", "C", "D"}) m.put(mark.toLowerCase() + "_mark", count(month, mark));
        m.put("list", list);
        return Reply.ok(m);
    }

    /** COMPLAINREQUEST (multipart): source_id, city, content, pic_one..pic_three. One appeal per fine. */
    static Reply appeal(Req r, State s) {
        if (r.p("source_id").isEmpty()) return Reply.fail("20000", "罚单不存在");
        if (r.p("content").trim().isEmpty()) return Reply.fail("20000", "请填写申诉理由");
        if (s.city(r.p("city")) == null) return Reply.fail("20000", "城市不存在");
        for (State.Appeal a : s.appeals)
            if (a.source_id.equals(r.p("source_id"))) return Reply.fail("20000", "该罚单已申诉，请勿重复提交");
        State.Appeal a = new State.Appeal();
        a.id = s.newId();
        a.source_id = r.p("source_id");
        a.city = r.p("city");
        a.content = r.p("content");
        a.time = State.now();
        for (String part : new String[]{"pic_one", "pic_two", "pic_three"}) {
            Req.Part f = r.files.get(part);
            if (f != null && f.bytes.length > 0) a.photos.add(f.filename);
        }
        s.appeals.add(a);
        return Reply.ok("申诉已提交", "");
    }

    /** NOTIFICATIONMANAGER: city. The city's notices, newest first, as {"data": [...]}. */
    static Reply notices(Req r, State s) {
        if (s.city(r.p("city")) == null) return Reply.fail("20000", "城市不存在");
        List<State.Notice> list = new ArrayList<>();
        for (State.Notice n : s.notices) if (n.city.equals(r.p("city"))) list.add(n);
        list.sort(Comparator.comparing((State.Notice n) -> n.time).reversed());
        List<Map<String, Object>> data = new ArrayList<>();
        for (State.Notice n : list) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", n.id);
            d.put("title", n.title);
            d.put("content", n.content);
            d.put("time", n.time);
            data.add(d);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", data);
        return Reply.ok(m);
    }
}
