package prideria.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.base.util.ToastUtil;

import java.util.List;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.activity.OrderDetails;
import prideria.cllpl.com.myapplication.javabean.PickUpBean;
import prideria.cllpl.com.myapplication.util.AmapOpenUtil;
import prideria.cllpl.com.myapplication.util.Player;

/**
 * 待取货 列表（行的样子与配送中相同），点击进入订单详情去上报到店/完成取货
 */
public class PickUpAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;
    private final List<PickUpBean> mList;     // 数据集合
    private final Player player;

    public PickUpAdapter(Context context, List<PickUpBean> data, Player playerGlobal) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mList = data;
        this.player = playerGlobal;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_indistributionnew, null);
            holder.zhipai = view.findViewById(R.id.zhipai);
            holder.zhuandan = view.findViewById(R.id.zhuandan);
            holder.danhao = view.findViewById(R.id.danhao);
            holder.time = view.findViewById(R.id.time);
            holder.sjtitle = view.findViewById(R.id.sjtitle);
            holder.sjaddress = view.findViewById(R.id.sjaddress);
            holder.distance = view.findViewById(R.id.distance);
            holder.yudd = view.findViewById(R.id.yudd);
            holder.songdatime = view.findViewById(R.id.songdatime);
            holder.imag_miao = view.findViewById(R.id.imag_miao);
            holder.imag_tuan = view.findViewById(R.id.imag_tuan);
            holder.linear_dh = view.findViewById(R.id.linear_dh);
            holder.linear_xdlx = view.findViewById(R.id.linear_xdlx);
            holder.linear_khlx = view.findViewById(R.id.linear_khlx);
            holder.imagpao = view.findViewById(R.id.imagpao);
            holder.relativexq = view.findViewById(R.id.relativexq);
            holder.relativetou = view.findViewById(R.id.relativetou);
            holder.textzt = view.findViewById(R.id.textzt);
            holder.zhipaih = view.findViewById(R.id.zhipaih);
            holder.img_yuyin = view.findViewById(R.id.img_yuyin);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        try {
            PickUpBean item = mList.get(position);
            if (item.ific.equals("9")) {
                holder.img_yuyin.setVisibility(View.VISIBLE);
                holder.sjtitle.setVisibility(View.GONE);
                holder.sjaddress.setVisibility(View.GONE);
            } else {
                holder.img_yuyin.setVisibility(View.GONE);
                holder.sjtitle.setVisibility(View.VISIBLE);
                holder.sjaddress.setVisibility(View.VISIBLE);
            }
            holder.imag_miao.setVisibility(item.miao.equals("1") ? View.VISIBLE : View.GONE);
            holder.imag_tuan.setVisibility(item.tuan.equals("1") ? View.VISIBLE : View.GONE);
            holder.imagpao.setVisibility(item.ific.equals("6") ? View.VISIBLE : View.GONE);

            //指派 / 预订单 / 转单
            holder.zhipai.setVisibility(item.rider_state.equals("1") ? View.VISIBLE : View.GONE);
            holder.yudd.setVisibility(item.rider_state.equals("3") ? View.VISIBLE : View.GONE);
            holder.zhuandan.setVisibility(!item.rider_state.equals("1") && !item.rider_state.equals("3") ? View.VISIBLE : View.GONE);

            holder.sjtitle.setText(item.address_name.trim());
            holder.danhao.setText("#" + item.order_on.trim());
            holder.time.setText("派单时间:" + item.jie_time);
            holder.sjaddress.setText(item.address);
            int dce = Integer.parseInt(item.distance.trim());
            if (dce < 1000) {
                holder.distance.setText(item.distance.trim() + "m");
            } else {
                double km = (Math.round(dce / 100.00)) / 10.0;
                holder.distance.setText(km + "km");
            }
            holder.songdatime.setText(item.rider_state.equals("3") ? item.c_time : item.delaydata);
            holder.textzt.setText(item.riderdata.equals("") ? "系统派" : item.riderdata);

            //超时的订单标红
            if (item.delay.equals("1")) {
                holder.zhipaih.setVisibility(View.VISIBLE);
                holder.relativetou.setBackgroundColor(Color.parseColor("#ffd9d8"));
                holder.songdatime.setTextColor(Color.parseColor("#db2b14"));
                holder.danhao.setTextColor(Color.parseColor("#db2b14"));
            } else {
                holder.zhipaih.setVisibility(View.GONE);
                holder.relativetou.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.songdatime.setTextColor(Color.parseColor("#4d4d4d"));
                holder.danhao.setTextColor(Color.parseColor("#262626"));
            }

            String orderId = item.orderId;
            String mobile = item.mobile;
            String riderdata = item.riderdata;

            holder.textzt.setOnClickListener(v -> {
                if (riderdata.length() >= 11) {
                    // 取末尾 11 位作为电话号码
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + riderdata.substring(riderdata.length() - 11)));
                    mContext.startActivity(intent);
                }
            });
            holder.img_yuyin.setOnClickListener(v -> new Thread(() -> {
                if (item.rediorunleg != null && !item.rediorunleg.isEmpty()) {
                    player.playUrl("http://media.ridercdn.example" + item.rediorunleg);
                }
            }).start());
            holder.linear_khlx.setOnClickListener(v -> openMap(item.xx, item.yy));
            holder.linear_xdlx.setOnClickListener(v -> openMap(item.mobile_xx, item.mobile_yy));
            holder.relativexq.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderDetails.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("pdzt", "1");
                intent.putExtra("pdjd", "2");
                mContext.startActivity(intent);
            });
            holder.linear_dh.setOnClickListener(v -> {
                if (mobile == null || mobile.equals("")) {
                    ToastUtil.showShortToast(mContext, "暂无送货电话");
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
                }
            });
        } catch (Exception e) {
            Log.e("aaa", "-------PickUp Exception-----" + e.getMessage());
        }
        return view;
    }

    //导航到经纬度
    private void openMap(String x, String y) {
        if (x != null && y != null && !x.equals("") && !x.equals("0.000000") && !y.equals("0.000000") && !y.equals("")) {
            AmapOpenUtil.OpenAmapWithXxYy(mContext, x, y);
        } else {
            ToastUtil.showShortToast(mContext, "暂无经纬度无法查看路线");
        }
    }

    static class ViewHolder {
        private ImageView zhipai;
        private ImageView zhuandan;
        private TextView danhao;
        private TextView time;
        private TextView sjtitle;
        private TextView sjaddress;
        private TextView distance;
        private ImageView yudd;
        private TextView songdatime;
        private ImageView imag_miao;
        private ImageView imag_tuan;
        private LinearLayout linear_dh;
        private LinearLayout linear_xdlx;
        private LinearLayout linear_khlx;
        private ImageView imagpao;
        private RelativeLayout relativexq;
        private RelativeLayout relativetou;
        private TextView textzt;
        private ImageView zhipaih;
        private ImageView img_yuyin;
    }
}
