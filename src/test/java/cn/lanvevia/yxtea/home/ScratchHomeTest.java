package cn.lanvevia.yxtea.home;

import android.app.Activity;
import org.junit.Test;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;

public class ScratchHomeTest extends AppTestBase {
    @Test
    public void look() throws Exception {
        StartActivity main = openMain();
        pass(1500);
        saveScreen(main, "home-index");
        HomeTest.clickRow(main, "王子涵");
        saveScreen(main, "home-student");
        System.out.println("STU: " + screenText(main));
        main.getSupportFragmentManager().popBackStackImmediate();
        FragmentMainFragment.instance.setTabSelection(3);
        pass(300);
        click(byText(main, "系统消息"));
        Activity list = next(main);
        pass(800);
        saveScreen(list, "home-messages");
        FragmentMainFragment.instance.setTabSelection(4);
        pass(300);
        click(byText(main, "设置"));
        saveScreen(main, "home-settings");
        click(byText(main, "意见反馈"));
        saveScreen(main, "home-yijian");
    }
}
