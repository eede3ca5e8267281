package prideria.cllpl.com.myapplication.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.ZhuDianShopAdapter;
import prideria.cllpl.com.myapplication.fragment.InDistributionFragment;
import prideria.cllpl.com.myapplication.fragment.MyFragment;
import prideria.cllpl.com.myapplication.fragment.NewTaskFragment;
import prideria.cllpl.com.myapplication.fragment.PickUpFragment;

/**
 * 首页：新任务 / 待取货 / 配送中
 * （各列表只在 setUserVisibleHint 里加载，所以用旧行为的 FragmentPagerAdapter）
 */
public class MianHomePage extends FragmentActivity {
    private TabLayout tabs;
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mianhomepage);
        init();
    }

    private void init() {
        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);

        ZhuDianShopAdapter adapter = new ZhuDianShopAdapter(getSupportFragmentManager());
        adapter.addFragment(NewTaskFragment.newInstance(), "新任务");
        adapter.addFragment(PickUpFragment.newInstance(), "待取货");
        adapter.addFragment(InDistributionFragment.newInstance(), "配送中");
        adapter.addFragment(MyFragment.newInstance(), "我的");
        viewpager.setAdapter(adapter);
        tabs.setupWithViewPager(viewpager);
    }
}
