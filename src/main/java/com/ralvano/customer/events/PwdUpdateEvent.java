package com.ralvano.customer.events;

/**
 * 密码修改事件
 */
public class PwdUpdateEvent {
}
