/*
 * Shows a full-screen guide of three pages in a ViewPager with three indicator dots. onCreate
 * marks the activity as full screen before the base onCreate runs, and initView calls setupPages.
 * setupPages builds the three fragments, binds them through a FragmentPagerAdapter and keeps the
 * dots in step with the selected page.
 */
package com.jallatra.heart.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jallatra.heart.R;
import com.jallatra.heart.fragment.guide.GuideOneFragment;
import com.jallatra.heart.fragment.guide.GuideThreeFragment;
import com.jallatra.heart.fragment.guide.GuideTwoFragment;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_guide)
public class GuideAct extends IWOWNBaseAct {

    @EWidget(id = R.id.viewPager)
    private ViewPager viewPager;

    private int pageIndex = 0;
    private List<Fragment> fragments = null;
    private List<View> dotViews = null;

    @Override
    public void handNotification(INotification arg0) {

    }

    @Override
    public void handleException(SoftException arg0) {

    }

    @Override
    public void initView(View arg0, Bundle arg1) {
        this.setupPages();
    }

    /**
     * Each call makes a new list of three fragments, while the dot views are looked up only on the
     * first call and then reused.
     */
    public void setupPages() {
        fragments = new ArrayList<Fragment>();
        Fragment guideOne = GuideOneFragment.newInstance("guide01");
        Fragment guideTwo = GuideTwoFragment.newInstance("guide02");
        Fragment guideThree = GuideThreeFragment.newInstance("guide03");
        fragments.add(guideOne);
        fragments.add(guideTwo);
        fragments.add(guideThree);

        if (this.dotViews == null) {
            this.dotViews = new ArrayList<View>();
            this.dotViews.add(findViewById(R.id.v_dot0));
            this.dotViews.add(findViewById(R.id.v_dot1));
            this.dotViews.add(findViewById(R.id.v_dot2));
        }
        // The adapter reads the fragments field on each call, so its count is the list size, 3.
        // Indexes 0 to 2 map to the first, second and third guide fragments.
        viewPager.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // The page listener is attached after this call, so the first page's dots keep their
        // layout state until the selected page changes.
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // the last page hides the indicator dots
                if (arg0 == 2) {
                    dotViews.get(0).setVisibility(View.GONE);
                    dotViews.get(1).setVisibility(View.GONE);
                    dotViews.get(2).setVisibility(View.GONE);
                } else {
                    dotViews.get(0).setVisibility(View.VISIBLE);
                    dotViews.get(1).setVisibility(View.VISIBLE);
                    dotViews.get(2).setVisibility(View.VISIBLE);
                    // On pages 0 and 1 the matching dot gets its focused drawable and the other
                    // dot becomes normal, and dot 2 is reset to normal after the switch. For
                    // example, selecting page 1 makes dot 0 normal, dot 1 dot_focused_flue and dot
                    // 2 normal.
                    switch (arg0) {
                        case 0:
                            dotViews.get(0).setBackgroundResource(
                                    R.drawable.dot_focused_green);
                            dotViews.get(1).setBackgroundResource(
                                    R.drawable.dot_normal);
                            break;
                        case 1:
                            dotViews.get(0).setBackgroundResource(
                                    R.drawable.dot_normal);
                            dotViews.get(1).setBackgroundResource(
                                    R.drawable.dot_focused_flue);
                            break;
                        default:
                            return;
                    }
                    dotViews.get(2)
                            .setBackgroundResource(R.drawable.dot_normal);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void registNotifications() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both steps come before super.onCreate. The base onCreate reads fullScreen to leave out
        // the translucent status bar and the bar tints, and Android accepts requestWindowFeature
        // only before content is added.
        fullScreen = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void removeNotifications() {

    }

}
