/*
 * Generic over the element type T, so one class serves every paged list.
 */
package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 分页列表：list 为数据，desc 为说明文字
 */
public class ResponseData<T> {

    public List<T> list;
    public String desc;
}
