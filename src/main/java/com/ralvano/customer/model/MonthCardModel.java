/*
 * Serializable data holder for one monthly parking card, which lets it be put whole into an Intent
 * extra or Bundle. It ties a plate number to a parking lot and a validity period, carries the year
 * and month prices, and holds the renewal state together with prompt text for display.
 */
package com.ralvano.customer.model;

import java.io.Serializable;

/**
 * 月卡
 */
public class MonthCardModel implements Serializable {
  private int id;
  private String carNumber;
  /**
   * Start and end of the validity period are plain strings, so comparing or formatting them
   * requires the reader to parse them first.
   */
  private String timeFrom;
  private String timeTo;
  private int lotId;
  private String lotName;
  /**
   * Prices are doubles, so sums can pick up binary rounding; 0.1 + 0.2, for example, gives
   * 0.30000000000000004. Round or format them before display.
   */
  private double yearPrice;
  private double monthPrice;
  private int isRenewal;
  private String spaces;
  /**
   * Besides the card data, the model carries display state: whether the renewal button is enabled,
   * and a title and detail text for a prompt.
   */
  private boolean renewalButtonEnable;
  private String promptTitle;
  private String promptDetails;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getCarNumber() {
    return carNumber;
  }

  public void setCarNumber(String carNumber) {
    this.carNumber = carNumber;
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

  public int getLotId() {
    return lotId;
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

  public double getYearPrice() {
    return yearPrice;
  }

  public void setYearPrice(double yearPrice) {
    this.yearPrice = yearPrice;
  }

  public double getMonthPrice() {
    return monthPrice;
  }

  public void setMonthPrice(double monthPrice) {
    this.monthPrice = monthPrice;
  }

  public int getIsRenewal() {
    return isRenewal;
  }

  public void setIsRenewal(int isRenewal) {
    this.isRenewal = isRenewal;
  }

  public String getSpaces() {
    return spaces;
  }

  public void setSpaces(String spaces) {
    this.spaces = spaces;
  }

  public boolean isRenewalButtonEnable() {
    return renewalButtonEnable;
  }

  public void setRenewalButtonEnable(boolean renewalButtonEnable) {
    this.renewalButtonEnable = renewalButtonEnable;
  }

  public String getPromptTitle() {
    return promptTitle;
  }

  public void setPromptTitle(String promptTitle) {
    this.promptTitle = promptTitle;
  }

  public String getPromptDetails() {
    return promptDetails;
  }

  public void setPromptDetails(String promptDetails) {
    this.promptDetails = promptDetails;
  }
}
