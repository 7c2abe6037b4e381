/*
 * Holds one top-level category: its name, icon address, pid and child list. All four are set once
 * in the constructor and read through getters. getChilds hands back the very list that was passed
 * in.
 */
package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 分类一级: name and icon with its children.
 */
public class CategoryKindsBean {
    private String imgUrl;
    private String name;
    private String pid;
    private List<CategoryChildBean> childs;

    public CategoryKindsBean(String imgUrl, String name, String pid, List<CategoryChildBean> childs) {
        this.imgUrl = imgUrl;
        this.name = name;
        this.pid = pid;
        this.childs = childs;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public List<CategoryChildBean> getChilds() {
        return childs;
    }
}
