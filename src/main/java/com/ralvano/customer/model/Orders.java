/*
 * Serializable data holder for one parking order, which lets a whole order be put into an Intent
 * extra. It records the order number, owner, status code and name, the lot, plate number and time
 * span. On the money side it holds the total, the paid amount, the coupon amount and name, and the
 * payment type, account and discount.
 */
package com.ralvano.customer.model;

import java.io.Serializable;

/**
 * 订单
 */
public class Orders implements Serializable {
  private int id;
  /**
   * status is the numeric code and statusName its text. The setters do not keep the two in step,
   * so whoever fills the order must set both.
   */
  private int status;
  private String statusName;
  private String orderNumber;
  private String userName;
  private String orderTime;
  private String timeFrom;
  private String timeTo;
  /**
   * Amounts are floats, which hold about seven significant digits; 0.1f, for example, is stored as
   * 0.100000001490116. Round before comparing or displaying.
   */
  private float totalSum;
  private float paySum;
  private String payAccount;
  private String codeText;
  private int lotId;
  private String lotName;
  private String duration;
  private float couponsSum;
  private String couponsName;
  private int payTypeid;
  private String carNumber;
  private String payType;
  /**
   * discountPro is a double while the other amounts are floats. Mixing them widens the floats and
   * exposes their rounding: 0.1f becomes 0.10000000149011612.
   */
  private double discountPro;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStatusName(String statusName) {
    this.statusName = statusName;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setOrderTime(String orderTime) {
    this.orderTime = orderTime;
  }

  public String getTimeFrom() {
    return timeFrom;
  }

  public void setTimeFrom(String timeFrom) {
    this.timeFrom = timeFrom;
  }

  public String getTimeTo() {
    return timeTo;
  }

  public void setTimeTo(String timeTo) {
    this.timeTo = timeTo;
  }

  public float getTotalSum() {
    return totalSum;
  }

  public void setTotalSum(float totalSum) {
    this.totalSum = totalSum;
  }

  public float getPaySum() {
    return paySum;
  }

  public void setPaySum(float paySum) {
    this.paySum = paySum;
  }

  public void setPayAccount(String payAccount) {
    this.payAccount = payAccount;
  }

  public void setCodeText(String codeText) {
    this.codeText = codeText;
  }

  public void setLotId(int lotId) {
    this.lotId = lotId;
  }

  public String getLotName() {
    return lotName;
  }

  public void setLotName(String lotName) {
    this.lotName = lotName;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public float getCouponsSum() {
    return couponsSum;
  }

  public void setCouponsSum(float couponsSum) {
    this.couponsSum = couponsSum;
  }

  public void setCouponsName(String couponsName) {
    this.couponsName = couponsName;
  }

  public void setPayTypeid(int payTypeid) {
    this.payTypeid = payTypeid;
  }

  public String getCarNumber() {
    return carNumber;
  }

  public void setCarNumber(String carNumber) {
    this.carNumber = carNumber;
  }

  public String getPayType() {
    return payType;
  }

  public void setPayType(String payType) {
    this.payType = payType;
  }

  public double getDiscountPro() {
    return discountPro;
  }

  public void setDiscountPro(double discountPro) {
    this.discountPro = discountPro;
  }
}
