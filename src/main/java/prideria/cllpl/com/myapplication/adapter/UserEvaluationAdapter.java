package prideria.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.base.util.BitmapHelp;
import com.common.base.util.CircleImageView;

import java.util.List;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.javabean.UserEvaluationBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;

/**
 * Shows one user review per row: avatar, name, time, star rating, delivery time and text.
 */
public class UserEvaluationAdapter extends BaseAdapter {

    private final List<UserEvaluationBean.Contents> mList;
    private final Context mContext;
    private final LayoutInflater inflater;

    public UserEvaluationAdapter(Context mContext, List<UserEvaluationBean.Contents> mList) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }


    /**
     * Appends without refreshing; the caller must call notifyDataSetChanged.
     */
    public void setData(List<UserEvaluationBean.Contents> data) {
        this.mList.addAll(data);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.uerevaluation_item, null);
            holder.iv_head_id = convertView.findViewById(R.id.iv_head_id);//头像id
            holder.texttitle = convertView.findViewById(R.id.texttitle);//标题
            holder.texttime = convertView.findViewById(R.id.texttime);//时间
            holder.pinglunzong = convertView.findViewById(R.id.pinglunzong);//评价总
            holder.songda_time = convertView.findViewById(R.id.songda_time);//送达时间
            holder.text_pingjia = convertView.findViewById(R.id.text_pingjia);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fields are bound in order. An exception skips the remaining fields of this row, which
        // then stay empty, not showing the recycled view's review.
        for (TextView t : new TextView[]{holder.texttitle, holder.texttime, holder.songda_time, holder.text_pingjia}) t.setText("");
        holder.pinglunzong.setRating(0);
        try {

            // The avatar URL is the base from ActivityUtil.getImageServiceUrl() plus pic; the same image
            // serves as placeholder and as error image.
            BitmapHelp.displayOnImageView(mContext, holder.iv_head_id, ActivityUtil.getImageServiceUrl() + mList.get(position).pic,
                    R.mipmap.my_herd_img, R.mipmap.my_herd_img);
            holder.texttitle.setText(mList.get(position).nickname.trim());
            holder.texttime.setText(mList.get(position).add_time.trim());
            // meets must be an integer string, e.g. "4" gives 4 stars. Anything else throws,
            // leaving rating, delivery time and review text empty.
            int num = Integer.parseInt(mList.get(position).meets);
            holder.pinglunzong.setRating(num);
            holder.songda_time.setText(mList.get(position).spend_time);
            holder.text_pingjia.setText(mList.get(position).conter);
        } catch (Exception e) {
        }
        return convertView;
    }

    static class ViewHolder {
        //头像
        private CircleImageView iv_head_id;
        //标题
        private TextView texttitle;

        //时间
        private TextView texttime;
        //评价总
        private RatingBar pinglunzong;
        //送达时间
        private TextView songda_time;
        //具体评价
        private TextView text_pingjia;
    }

}
