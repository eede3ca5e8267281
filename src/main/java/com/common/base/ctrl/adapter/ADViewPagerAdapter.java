/*
 * Shows a swipeable strip of ad images. Each page position pairs the ImageView at that index in
 * the supplied view list with the AdInfo at the same index, and that entry's pic value is loaded
 * into the view when the page is created. ViewPager asks getCount for the page total, calls
 * instantiateItem to attach a page and destroyItem to detach it, then matches pages to views by
 * identity.
 */
package com.common.base.ctrl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.common.base.R;
import com.common.base.db.AdInfo;
import com.common.base.util.BitmapHelp;
import com.common.base.util.MyUrlUtils;

import java.util.List;

public class ADViewPagerAdapter extends PagerAdapter {

	private List<ImageView> mViews;
	private List<AdInfo> mADbarInfos;
	private Context mContext;
	public ADViewPagerAdapter(List<ImageView> views,
                              Context context, List<AdInfo> data) {
		super();
		mViews = views;
		mContext = context;
		mADbarInfos = data;
	}

	@Override
	public int getCount() {
		// The page count comes from the ad list, so the view list must hold at least as many
		// entries, or get(position) throws IndexOutOfBoundsException.
		return mADbarInfos.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
							Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mViews.get(position));
		
		// The same view gets two image requests: first the full URL built by MyUrlUtils, then the
		// raw pic value with ic_launcher passed for both drawable arguments.
		BitmapHelp.getBitmapUtils(mContext).display(mViews.get(position), MyUrlUtils.getFullURL(mADbarInfos.get(position).pic));
		BitmapHelp.displayOnImageView(mContext, mViews.get(position), mADbarInfos.get(position).pic, R.drawable.ic_launcher, R.drawable.ic_launcher);
		mViews.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The view itself is the page key, which is why isViewFromObject can compare by identity.
		return mViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
