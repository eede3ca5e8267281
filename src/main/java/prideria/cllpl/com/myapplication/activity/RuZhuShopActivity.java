/*
 * Hosts three tabbed pages of shops in a ViewPager linked to a TabLayout. Each fragment is added
 * to ZhuDianShopAdapter together with its tab title, and the TabLayout takes its tabs and titles
 * from that adapter once it is bound.
 */
package prideria.cllpl.com.myapplication.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.ZhuDianShopAdapter;
import prideria.cllpl.com.myapplication.fragment.zhudian.HasBeenStationedFragment;
import prideria.cllpl.com.myapplication.fragment.zhudian.InvitationFragment;
import prideria.cllpl.com.myapplication.fragment.zhudian.NearbyShopsFragment;

/**
 * 入驻店铺
 * */
public class RuZhuShopActivity extends FragmentActivity {
    private TabLayout tabs;
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ruzhushop);
        init();
    }

    private void init() {
        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);

        // Built on the support FragmentManager because the pages are androidx fragments hosted by
        // this FragmentActivity.
        ZhuDianShopAdapter zhuDianShopAdapter = new ZhuDianShopAdapter(getSupportFragmentManager());
        // The order of these addFragment calls sets both the page order and the tab order: already
        // stationed, nearby, then invited shops.
        zhuDianShopAdapter.addFragment(HasBeenStationedFragment.newInstance(),"已入驻店铺");
        zhuDianShopAdapter.addFragment(NearbyShopsFragment.newInstance(),"附近店铺");
        zhuDianShopAdapter.addFragment(InvitationFragment.newInstance(),"邀约店铺");
        //为了让TabLayout和ViewPager联动起来, 我们这里给ViewPager设置了Adapter
        viewpager.setAdapter(zhuDianShopAdapter);
        //给ViewPager设置好PagerAdapter后, 我们再使用TabLayout和ViewPager绑定
        tabs.setupWithViewPager(viewpager);
    }
}
