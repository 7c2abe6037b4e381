/*
 * Declares only empty nested types; no class here has fields, constructors or methods.
 */
package cn.lanvevia.yxtea.fragment;

/**
 * 学员管理；只有 StudentInfo.Data 这个类型被用到(FragmentMoreStudentHome 的构造参数)
 */
public class MoreStudentManagerFragment {

    public static class StudentInfo {

        public static class Data {
        }
    }
}
