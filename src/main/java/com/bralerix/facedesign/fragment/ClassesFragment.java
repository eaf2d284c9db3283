/*
 * Category browser. A ViewPager shows eleven child fragments, each paired by index with a tab
 * title, and a TabLayout is bound to it. A menu popup jumps directly to a page. The order of
 * fragmentList, titleList and the indices in tabClickListener must match. A selected tab's text
 * uses style TabLayoutTextStyleL and an unselected one uses TabLayoutTextStyleS, both applied
 * through a custom tab view.
 */
package com.bralerix.facedesign.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bralerix.facedesign.R;
import com.bralerix.facedesign.base.BaseFragment;
import com.bralerix.facedesign.fragment.classes.CwFragment;
import com.bralerix.facedesign.fragment.classes.GirlFragment;
import com.bralerix.facedesign.fragment.classes.GxFragment;
import com.bralerix.facedesign.fragment.classes.KaFragment;
import com.bralerix.facedesign.fragment.classes.KissFragment;
import com.bralerix.facedesign.fragment.classes.LoveFragment;
import com.bralerix.facedesign.fragment.classes.MenFragment;
import com.bralerix.facedesign.fragment.classes.MhFragment;
import com.bralerix.facedesign.fragment.classes.SmokeFragment;
import com.bralerix.facedesign.fragment.classes.StarFragment;
import com.bralerix.facedesign.fragment.classes.WbFragment;

import java.util.ArrayList;
import java.util.List;

import ui.ClassPopupWindow;

public class ClassesFragment extends BaseFragment implements View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView menuButton;
    public ClassPopupWindow classPopup;
    public GirlFragment girlFragment;
    public MenFragment menFragment;
    public CwFragment cwFragment;
    public GxFragment gxFragment;
    public KaFragment kaFragment;
    public KissFragment kissFragment;
    public LoveFragment loveFragment;
    public MhFragment mhFragment;
    public SmokeFragment smokeFragment;
    public StarFragment starFragment;
    public WbFragment wbFragment;

    /**
     * These lists outlive the fragment's view, which is why initViews clears them before refilling
     * them.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    public List<CharSequence> titleList = new ArrayList<>();

    public final void initViews(View view) {
        // Each view creation builds new page fragments and replaces the earlier references.
        girlFragment = new GirlFragment();
        menFragment = new MenFragment();
        cwFragment = new CwFragment();
        gxFragment = new GxFragment();
        kaFragment = new KaFragment();
        kissFragment = new KissFragment();
        loveFragment = new LoveFragment();
        mhFragment = new MhFragment();
        smokeFragment = new SmokeFragment();
        starFragment = new StarFragment();
        wbFragment = new WbFragment();

        menuButton = view.findViewById(R.id.menu_button);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        menuButton.setOnClickListener(this);

        //视图重建时重新填充
        fragmentList.clear();
        titleList.clear();
        fragmentList.add(girlFragment);
        fragmentList.add(menFragment);
        fragmentList.add(loveFragment);
        fragmentList.add(kaFragment);
        fragmentList.add(mhFragment);
        fragmentList.add(cwFragment);
        fragmentList.add(gxFragment);
        fragmentList.add(kissFragment);
        fragmentList.add(smokeFragment);
        fragmentList.add(starFragment);
        fragmentList.add(wbFragment);

        titleList.add("女生");
        titleList.add("男生");
        titleList.add("情侣");
        titleList.add("可爱");
        titleList.add("漫画");
        titleList.add("萌宠");
        titleList.add("个性");
        titleList.add("搞笑");
        titleList.add("smoke");
        titleList.add("萌娃");
        titleList.add("歪脖");
        // The child fragment manager nests the pages inside this fragment. getItem hands back the
        // instances from the list and does not create new ones.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from getPageTitle, so it has to come after
        // setAdapter. Tab 0 is styled by hand because the listener, added below, does not fire for
        // the initial selection.
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt(0) is not null here because the adapter supplies eleven pages.
        final TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab.getCustomView() == null) {
            tab.setCustomView(R.layout.tab_normal_layout);
        }
        // TabLayout puts the tab's title into the custom view's android.R.id.text1, so styling
        // that TextView styles the visible label.
        TextView title = tab.getCustomView().findViewById(android.R.id.text1);
        title.setTextAppearance(getContext(), R.style.TabLayoutTextStyleL);

        // A tab gets the custom layout only when it is first selected or unselected. Until then it
        // keeps TabLayout's default view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置tab选中的自定义view
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_normal_layout);
                }
                TextView title = tab.getCustomView().findViewById(android.R.id.text1);
                title.setTextAppearance(getContext(), R.style.TabLayoutTextStyleL);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //设置tab未选中的自定义view
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_normal_layout);
                }
                TextView title = tab.getCustomView().findViewById(android.R.id.text1);
                title.setTextAppearance(getContext(), R.style.TabLayoutTextStyleS);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_classes, container, false);
        fitStatusBar(v, R.id.layout, 0);
        initViews(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_button) {
            // A new popup is built on every tap. setSelectedItem receives the current page index
            // so the menu can mark it, and on dismiss the background alpha goes back to 1.0.
            classPopup = new ClassPopupWindow(getActivity(), tabClickListener);
            classPopup.showAsDropDown(tabLayout,0,0,Gravity.BOTTOM);
            classPopup.setSelectedItem(viewPager.getCurrentItem());
            classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    classPopup.setBackgroundAlpha(getActivity(), 1.0f);
                }
            });
        }
    }

    /**
     * Maps each popup item id to a page index from 0 to 10 that mirrors the order of fragmentList.
     * For example, R.id.couple maps to 2, which is loveFragment with the third title. An unknown
     * id only dismisses the popup.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            classPopup.dismiss();
            int i = view.getId();
            if (i == R.id.female) {
                viewPager.setCurrentItem(0);
            } else if (i == R.id.male) {
                viewPager.setCurrentItem(1);
            } else if (i == R.id.couple) {
                viewPager.setCurrentItem(2);
            } else if (i == R.id.infant) {
                viewPager.setCurrentItem(3);
            } else if (i == R.id.comic) {
                viewPager.setCurrentItem(4);
            } else if (i == R.id.cute_pat) {
                viewPager.setCurrentItem(5);
            } else if (i == R.id.personality) {
                viewPager.setCurrentItem(6);
            } else if (i == R.id.funny) {
                viewPager.setCurrentItem(7);
            } else if (i == R.id.smoke) {
                viewPager.setCurrentItem(8);
            } else if (i == R.id.cute_baby) {
                viewPager.setCurrentItem(9);
            } else if (i == R.id.wry_neck) {
                viewPager.setCurrentItem(10);
            }
        }
    };
}
