// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client always gives
// one fixed position, so only the address setting is kept.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress = true;

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void disableCache(boolean disable) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }
}
