package com.ralvano.customer.events;

/**
 * 倒计时事件
 */
public class CountDownEvent {
}
