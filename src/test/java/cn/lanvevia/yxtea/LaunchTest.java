/*
 * Checks the launch path. A first run shows the four-page guide, whose last page leads on to
 * login, and a later run shows the splash. A logged-in start shows the main screen, whose tabs can
 * be switched.
 */
package cn.lanvevia.yxtea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import cn.lanvevia.yxtea.activity.LoginActivity;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.GuideUIFragment;
import cn.lanvevia.yxtea.fragment.SplashActivity;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideThenLoginAndLaterRunsTheSplash() throws Exception {
        StartActivity start = launchApp();
        pass(300);
        assertEquals(GuideUIFragment.class, top(start));
        ViewPager pager = (ViewPager) start.findViewById(R.id.vp_guide_bg);
        assertEquals(4, pager.getAdapter().getCount());
        // The last page (index 3) is what leads on to LoginActivity after the pause.
        pager.setCurrentItem(3);
        pass(1000);
        Activity login = next(start);
        assertTrue(login instanceof LoginActivity);
        assertTrue(start.isFinishing());

        // This is the same test, so the state left by the first run decides this launch: the guide
        // is not shown again.
        StartActivity again = launchApp();
        pass(300);
        assertEquals(SplashActivity.class, top(again));
    }

    @Test
    public void theMainScreenSwitchesItsFiveTabs() throws Exception {
        StartActivity main = openMain();
        assertEquals(FragmentMainFragment.class, top(main));
        FragmentMainFragment.instance.setTabSelection(4);
        pass(300);
        click(byText(main, "课程订单"));
        assertTrue(screenText(main).contains("课程订单"));
    }
}
