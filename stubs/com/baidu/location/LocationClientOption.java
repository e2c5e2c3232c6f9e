// Stand-in for Baidu Location's LocationClientOption. The stand-in always answers in bd09ll by GPS.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;
	boolean needAddress;

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
	}
}
