package com.ralvano.customer.events;

/**
 * 修改车辆事件
 */
public class ParkEvent {
}
