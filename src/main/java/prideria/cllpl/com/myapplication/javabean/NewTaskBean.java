package prideria.cllpl.com.myapplication.javabean;

import java.util.List;

/**
 * 新任务（XRWSY type=1 的返回）
 */
public class NewTaskBean {
    public List<Order> order;//新订单

    public static class Order {
        public String orderId;
        public String order_on;//订单号
        public String ific;//"6" 跑腿单
        public String miao;//"1" 秒送
        public String tuan;//"1" 团购
        public String address_name;//商家名称
        public String address;//商家地址
        public String distance;//距离（米，整数）
        public String place_time;//下单时间
        public String delaydata;//送达时间
    }
}
