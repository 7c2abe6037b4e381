package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 班课编辑数据: discount is "1" or "".
 */
public class EditMoreCourseBean extends CourseBaseBean<String, List<Course.Syllabus>> {
}
