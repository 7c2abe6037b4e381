// Stand-in for the camerasdk library's CameraSdkParameterInfo: the picker's settings and the
// paths of the images it returns.
package com.muzhi.camerasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraSdkParameterInfo implements Serializable {
    private boolean single_mode;
    private boolean croper_image;
    private int max_image = 9;
    private ArrayList<String> image_list = new ArrayList<String>();

    public boolean isSingle_mode() {
        return single_mode;
    }

    public void setSingle_mode(boolean single_mode) {
        this.single_mode = single_mode;
    }

    public void setCroper_image(boolean croper_image) {
        this.croper_image = croper_image;
    }

    public int getMax_image() {
        return max_image;
    }

    public void setMax_image(int max_image) {
        this.max_image = max_image;
    }

    public ArrayList<String> getImage_list() {
        return image_list;
    }

    public void setImage_list(ArrayList<String> image_list) {
        this.image_list = image_list;
    }
}
