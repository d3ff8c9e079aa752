// Stand-in for the Baidu location SDK: location options; only the scan span is used.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
