/*
 * Lists riders by name and phone in a RecyclerView. An optional click listener receives the tapped
 * view, its position and its RiderModel. updateList swaps in a new list and redraws every row.
 */
package prideria.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.javabean.RiderModel;

public class ZhuanDanAdapter extends RecyclerView.Adapter<ZhuanDanAdapter.MyViewHolder> {

    private List<RiderModel> mData;
    private final Context mContext;
    private final LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, RiderModel data);
    }

    public ZhuanDanAdapter(List<RiderModel> data, Context context) {
        this.mData = data;
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = inflater.inflate(R.layout.item_zhuandan, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(viewItem);
        myViewHolder.rider_name = viewItem.findViewById(R.id.rider_name);
        myViewHolder.rider_phone = viewItem.findViewById(R.id.rider_phone);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (mOnItemClickListener != null) {
            // The listener is attached only if it was set before this row was bound, and the
            // lambda keeps the position from bind time.
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.itemView, position, mData.get(position)));

        }
        holder.rider_name.setText(mData.get(position).getRiderName());
        holder.rider_phone.setText(mData.get(position).getRiderMobile());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return mData == null ? 0 : mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView rider_name;
        private TextView rider_phone;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Replaces the list reference instead of copying it, then redraws all rows, which also
     * re-attaches click listeners set since the last bind.
     */
    public void updateList(List<RiderModel> list) {
        this.mData = list;
        this.notifyDataSetChanged();
    }

}
