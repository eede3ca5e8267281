package prideria.cllpl.com.myapplication.javabean;

import java.util.List;

/**
 * 查看订单：骑手在某店铺的订单和当日统计
 */
public class OrderListBean {
    public String today;//今日订单数
    public String comp;//已完成
    public String delay;//超时
    public List<OrderBean> orderList;

    public static class OrderBean {
        public String order_on;//订单号
        public String address;//收货地址
        public String create_time;//下单时间
        public String status;//订单状态
        public String fee;//配送费
    }
}
