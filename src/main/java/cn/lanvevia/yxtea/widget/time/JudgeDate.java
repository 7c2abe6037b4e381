package cn.lanvevia.yxtea.widget.time;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class JudgeDate {

    /**
     * True when the text is a valid date in the pattern (strict parse).
     */
    public static boolean isDate(String text, String pattern) {
        if (text == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
