package com.ralvano.customer.events;

/**
 * 注册成功事件
 */
public class RegisterEvent {
}
