/*
 * Groups the DateTime slots chosen for one day under that day's display text. Serializable so the
 * whole selection can travel in an Intent.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 某天选中的租用时段
 */
public class TempDateTime implements Serializable {
    public String dateStr;
    public List<DateTime> times;
}
