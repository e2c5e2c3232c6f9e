package com.ralvano.customer.events;

/**
 * 登录事件
 */
public class LoginEvent {
}
