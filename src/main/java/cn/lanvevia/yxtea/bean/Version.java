package cn.lanvevia.yxtea.bean;

/**
 * 最新版本: v is the version, app_path the APK address.
 */
public class Version {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        public String v;
        public String app_path;
        public String ctime;
        public String info;
    }
}
