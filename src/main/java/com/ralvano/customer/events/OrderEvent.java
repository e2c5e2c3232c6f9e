package com.ralvano.customer.events;

/**
 * 刷新订单列表
 */
public class OrderEvent {
}
