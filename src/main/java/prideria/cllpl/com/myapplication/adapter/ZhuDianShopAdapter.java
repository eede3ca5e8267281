/*
 * Feeds fragments and their tab titles to a ViewPager. addFragment appends to two parallel lists,
 * so position n in getItem and getPageTitle refer to the same pair. The page count comes from the
 * fragment list.
 */
package prideria.cllpl.com.myapplication.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class ZhuDianShopAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new LinkedList<>();
    private final List<String> mTitles = new LinkedList<>();
    public ZhuDianShopAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages should be added before the adapter is attached to the pager, since this method does
     * not call notifyDataSetChanged.
     */
    public void addFragment (Fragment fragment, String title){
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
