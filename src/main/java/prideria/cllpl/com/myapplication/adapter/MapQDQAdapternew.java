/*
 * Shows one order per row for the grab list, built from MapQDBean.Goor items: time placed, order
 * number, shop name and address, and customer address. Two buttons open the map app for the shop
 * or customer coordinates, or show a toast when the x coordinate is missing or empty. The grab
 * button only posts MessageEventDTQD("1") on the EventBus. That event carries no order id or
 * position, so whatever handles it acts without knowing which row was tapped.
 */
package prideria.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDTQD;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.javabean.MapQDBean;
import prideria.cllpl.com.myapplication.util.AmapOpenUtil;

public class MapQDQAdapternew extends RecyclerView.Adapter<MapQDQAdapternew.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater inflater;
    private final List<MapQDBean.Goor> mList;

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public MapQDQAdapternew(Context context, List<MapQDBean.Goor> mlist) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mList = mlist;
    }

    @NonNull
    @Override
    public MapQDQAdapternew.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qdlayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MapQDQAdapternew.ViewHolder holder, int position) {

        // The text fields are trimmed before display, so each of market_name, market_address and
        // member_address must be non-null or binding throws.
        holder.songdatime.setText(mList.get(position).place_time);
        holder.danhaov.setText("#"+mList.get(position).order_on);
        holder.sjtitle.setText(mList.get(position).market_name.trim());
        holder.sjaddress.setText("#"+mList.get(position).market_address.trim());
        holder.khaddress.setText(mList.get(position).member_address.trim());

        // Like the grab button, these listeners capture the bind-time position, so list changes
        // need a notify call before the next tap.
        holder.imagsjdh.setOnClickListener(view -> {
            if(mList.get(position).market_xx==null ||  mList.get(position).market_xx.equals("") || mList.get(position).market_xx.equals("")){
                Toast.makeText(mContext, "暂无导航", Toast.LENGTH_SHORT).show();
            }else{
                AmapOpenUtil.OpenAmapWithXxYy(mContext, mList.get(position).market_xx, mList.get(position).market_yy);
            }
        });
        holder.imagkhdh.setOnClickListener(view -> {
            if(mList.get(position).member_xx==null ||  mList.get(position).member_xx.equals("") || mList.get(position).member_xx.equals("")){
                Toast.makeText(mContext, "暂无导航", Toast.LENGTH_SHORT).show();
            }else{
                AmapOpenUtil.OpenAmapWithXxYy(mContext, mList.get(position).member_xx, mList.get(position).member_yy);
            }
        });
        // Every row posts the same event, so the subscriber has to work out the order itself.
        holder.textjd.setOnClickListener(v->{
            MessageEventDTQD messageEvent = new MessageEventDTQD("1");
            EventBus.getDefault().post(messageEvent);
            System.out.println("点击了抢单");
        });

     }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row views once per inflated layout so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView zhipai;
        private final ImageView zhuandan;
        private final ImageView yudd;
        private final TextView songdatime;
        private final TextView danhaov;
        private final TextView sjtitle;
        private final TextView sjaddress;
        private final TextView khaddress;
        private final TextView textjd;
        private final ImageView imagsjdh;
        private final ImageView imagkhdh;

        public ViewHolder(View itemView) {
            super(itemView);
            zhipai=itemView.findViewById(R.id.zhipai);
            zhuandan=itemView.findViewById(R.id.zhuandan);
            yudd=itemView.findViewById(R.id.yudd);

            songdatime = itemView.findViewById(R.id.songdatime);
            danhaov = itemView.findViewById(R.id.danhaov);
            sjtitle = itemView.findViewById(R.id.sjtitle);
            sjaddress = itemView.findViewById(R.id.sjaddress);
            khaddress = itemView.findViewById(R.id.khaddress);
            textjd = itemView.findViewById(R.id.textjd);

            imagsjdh = itemView.findViewById(R.id.imagsjdh);
            imagkhdh = itemView.findViewById(R.id.imagkhdh);
        }
    }

}
