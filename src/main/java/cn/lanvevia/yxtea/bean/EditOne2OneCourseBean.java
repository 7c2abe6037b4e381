/*
 * Fills CourseBaseBean's two type parameters with a list of YouHuiEntity discounts and a list of
 * Syllabu rows.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一对一课程编辑数据
 */
public class EditOne2OneCourseBean extends CourseBaseBean<List<CourseBaseBean.YouHuiEntity>, List<EditOne2OneCourseBean.Syllabu>> {

    /**
     * One syllabus row with period and title as text. It is serializable along with the bean.
     */
    public static class Syllabu implements Serializable {
        public String period;
        public String title;
    }
}
