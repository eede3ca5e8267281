package prideria.cllpl.com.myapplication.javabean;

/**
 * 待取货 订单（XRWSY type=2 的列表元素）
 */
public class PickUpBean {
    public String orderId;
    public String order_on;//订单号
    public String ific;//"9" 语音单，"6" 跑腿单
    public String miao;//"1" 秒送
    public String tuan;//"1" 团购
    public String rider_state;//"1" 指派，"3" 预订单，其它 转单
    public String address_name;//商家名称
    public String address;//商家地址
    public String distance;//距离（米，整数）
    public String jie_time;//派单时间
    public String c_time;//预订单送达时间
    public String delaydata;//送达时间
    public String delay;//"1" 已超时
    public String riderdata;//派单人（末尾11位为电话），空为系统派
    public String mobile;//送货电话
    public String xx;//客户纬度
    public String yy;//客户经度
    public String mobile_xx;//下单位置纬度
    public String mobile_yy;//下单位置经度
    public String rediorunleg;//语音地址
}
