/*
 * Event object carrying the plate number of a newly added car.
 */
package com.ralvano.customer.events;

/**
 * 新增车辆事件
 */
public class AddCarEvent {
    private String carNumber;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
}
