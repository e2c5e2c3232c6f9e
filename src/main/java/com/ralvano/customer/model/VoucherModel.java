/*
 * Mutable holder for one voucher. Its fields are read and written directly through getters and
 * setters, with no checks or derived values. checked is the only flag and stays false until
 * setChecked is called.
 */
package com.ralvano.customer.model;

public class VoucherModel {
  private int id;
  private String cityIdtext;
  private String couponName;
  private String lotIdname;
  private boolean checked;
  private String timeTo;
  /**
   * Held as a double, with no rounding applied here.
   */
  private double price;

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public String getLotIdname() {
    return lotIdname;
  }

  public void setLotIdname(String lotIdname) {
    this.lotIdname = lotIdname;
  }

  public String getTimeTo() {
    return timeTo;
  }

  public void setTimeTo(String timeTo) {
    this.timeTo = timeTo;
  }

  public String getCityIdtext() {
    return cityIdtext;
  }

  public void setCityIdtext(String cityIdtext) {
    this.cityIdtext = cityIdtext;
  }

  public String getCouponName() {
    return couponName;
  }

  public void setCouponName(String couponName) {
    this.couponName = couponName;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }
}
