package cn.lanvevia.android.comm.video;

import java.io.Serializable;

/**
 * An uploaded video: its address and its thumbnail's. Saved as JSON in the teacher's profile.
 */
public class UpYunResp implements Serializable {
    public String url;
    public String thumb;
}
