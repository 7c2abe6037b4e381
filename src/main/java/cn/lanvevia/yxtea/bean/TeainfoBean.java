/*
 * Response model of a teacher's profile: code and msg wrap one TeaInfo. All of TeaInfo's fields
 * are strings except the four Auth certification states and the video details.
 */
package cn.lanvevia.yxtea.bean;

import cn.lanvevia.android.comm.video.UpYunResp;

/**
 * 教师个人信息
 */
public class TeainfoBean {
    public String code;
    public String msg;
    public TeaInfo data;

    public static class TeaInfo {
        public String org_name;
        public String tea_sex;
        public String tea_age;
        public String mobile;
        public String exper;
        public String album_num;
        public String education;
        public String school;
        public String specialization;
        public String teach_major;
        public String teach_age;
        public String teach_time;
        public String teach_addr;
        public String teachLocateAddr;
        public String isTeaOrg;
        public String headimg;
        /**
         * The four certifications are separate Auth objects, each read on its own.
         */
        public Auth auth_name;
        public Auth auth_edu;
        public Auth auth_major;
        public Auth auth_teacher;
        /**
         * Video details reuse the shared UpYunResp type from the common video package instead of a
         * bean of this app.
         */
        public UpYunResp videoSource;
    }

    /**
     * 认证状态: state "3" is certified, state_str is shown.
     */
    public static class Auth {
        public String state;
        public String state_str;
    }
}
