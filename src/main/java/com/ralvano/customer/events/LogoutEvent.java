/*
 * Event object carrying one flag, activeOut, fixed at construction.
 */
package com.ralvano.customer.events;

/**
 * 退出登录事件
 */
public class LogoutEvent {
    //是否是用户主动退出
    public boolean activeOut;

    public LogoutEvent(boolean activeOut) {
        this.activeOut = activeOut;
    }
}
