package cn.lanvevia.yxtea.courses;

import org.junit.Test;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;

public class ScratchCoursesTest extends AppTestBase {
    @Test
    public void explore() throws Exception {
        StartActivity main = openMain();
        FragmentMainFragment.instance.setTabSelection(1);
        pass(1500);
        System.out.println("SCREEN1 " + screenText(main));
        saveScreen(main, "c1");
        click(byText(main, "发布课程"));
        pass(1500);
        System.out.println("SCREEN2 " + screenText(main));
        saveScreen(main, "c2");
    }
}
