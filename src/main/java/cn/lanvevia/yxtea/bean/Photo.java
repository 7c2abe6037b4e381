package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * 图片: id is a numeric string ("0" for a local pick not yet on the server); path is a URL or a
 * local path.
 */
public class Photo implements Serializable {
    public String id;
    public String path;
}
