/*
 * Contract for screens in YYApplication's list, which calls close on them.
 */
package com.yy.activity;

public interface YYActivityManage {
    int getIndex();

    void setIndex(int index);

    boolean isRun();

    void restore();

    void close();
}
