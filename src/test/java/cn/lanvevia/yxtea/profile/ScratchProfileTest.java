package cn.lanvevia.yxtea.profile;

import org.junit.Test;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;

public class ScratchProfileTest extends AppTestBase {
    @Test
    public void explore() throws Exception {
        StartActivity main = openMain();
        System.out.println("SCREEN0 " + screenText(main));
        click(main.findViewById(R.id.tx_nike));
        pass(1500);
        System.out.println("SCREEN1 " + top(main) + " " + screenText(main));
        saveScreen(main, "p1");
    }
}
