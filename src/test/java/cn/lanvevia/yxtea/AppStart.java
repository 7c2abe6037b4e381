package cn.lanvevia.yxtea;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the app as the launcher does, on a
 * fresh install, against the replacement server; prints each screen and saves it as a PNG under
 * target/screens/.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity start = launchApp();
        pass(500);
        show(start, "1-guide");
        ViewPager pager = (ViewPager) start.findViewById(R.id.vp_guide_bg);
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            pass(300);
            show(start, "1-guide-" + page);
        }
        pass(1000);
        Activity login = next(start);
        pass(500);
        show(login, "2-login");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": " + screenText(activity)
                + " -> " + saveScreen(activity, name));
    }
}
