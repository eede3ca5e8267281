package prideria.cllpl.com.myapplication.javabean;

/**
 * 店铺信息（已入驻、附近、邀约店铺列表的一行）
 */
public class MarketInfo {
    public String marketid;//店铺id
    public String riderid;//骑手id
    public String name;//店铺名称
    public String address;//店铺地址
    public String phone;//店铺电话
    public String ridersize;//已入驻骑手数
    public String noticeshop;//店铺公告
    public String logo;//店铺logo
    public String status;//"1" 已申请入驻
}
