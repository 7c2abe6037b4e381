/*
 * Serializable so it can be put into an Intent or Bundle. is_device is kept as text, so checks
 * compare against the string "1" rather than a number.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * 课室设备: is_device "1" means the room has it.
 */
public class ClsRoomDevice implements Serializable {
    private String id;
    private String name;
    private String is_device;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIs_device() {
        return is_device;
    }

    public void setIs_device(String is_device) {
        this.is_device = is_device;
    }
}
