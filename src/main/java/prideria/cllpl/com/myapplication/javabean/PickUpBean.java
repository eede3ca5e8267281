package prideria.cllpl.com.myapplication.javabean;

/**
 * 待取货 订单（XRWSY type=2 的列表元素），字段与配送中相同
 */
public class PickUpBean extends InDistributionBean {
}
