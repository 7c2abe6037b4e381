/*
 * Pairs a display name with a child_tag string for category lists. Both values are set by the
 * constructor and can be replaced through setters.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * @ClassName: CategoryChildBean
 * @Description: 注册用的使用在分类二级，三级列表
 */
public class CategoryChildBean implements Serializable {
    private String name;
    private String child_tag;

    /**
     * No no-argument constructor is declared, so every instance is built with both values; nulls
     * are stored as given.
     */
    public CategoryChildBean(String name, String child_tag) {
        this.name = name;
        this.child_tag = child_tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChild_tag() {
        return child_tag;
    }

    public void setChild_tag(String child_tag) {
        this.child_tag = child_tag;
    }
}
