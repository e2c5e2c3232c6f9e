/*
 * Immutable event that VersionUtil posts through EventBus to report each stage of an APK download.
 */
package com.ralvano.customer.events;

/**
 * 新版本下载进度事件
 */
public class ApkDownloadEvent {
    //0 开始, 1 下载中, 2 完成, 3 失败, 4 取消
    private final int status;
    /**
     * Percent is 0 to 100 while loading, 100 on completion and 0 in the other states.
     */
    private final int percent;

    public ApkDownloadEvent(int status, int percent) {
        this.status = status;
        this.percent = percent;
    }

    public int getStatus() {
        return status;
    }

    public int getPercent() {
        return percent;
    }
}
