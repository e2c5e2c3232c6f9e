/*
 * Data holder for one parking-income record. Each private field has a getter and a setter that
 * read or write it directly, with no validation and no derived values. Until a setter runs, int
 * fields hold 0 and String fields hold null.
 */
package com.ralvano.customer.model;

public class ParkIncome {
  private int id;
  private String lotName;
  /**
   * This field and spacesIdcodeText are stored separately and set independently; nothing here
   * keeps them in step.
   */
  private String spacesCodeText;
  private String orderNumber;
  private String timeText;
  private String timeFrom;
  private String timeTo;
  /**
   * Stored as a String rather than a number, so callers must parse it for any arithmetic.
   */
  private String settleSum;
  private String carNum;
  private int lotId;
  private int spacesId;
  private int spacesLogId;
  /**
   * Held as an int, not a boolean, so callers compare it against numeric values.
   */
  private int isLock;
  private String tollName;
  private int centerPayid;
  /**
   * Plain int with no unit conversion or checks applied.
   */
  private int timeOut;
  private int statusId;
  private String spacesIdcodeText;
  /**
   * Set and read only through the accessors below; the class gives it no default other than 0.
   */
  private int lotIdNatureId;


  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getLotName() {
    return lotName;
  }

  public void setLotName(String lotName) {
    this.lotName = lotName;
  }

  public String getSpacesCodeText() {
    return spacesCodeText;
  }

  public void setSpacesCodeText(String spacesCodeText) {
    this.spacesCodeText = spacesCodeText;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public String getTimeText() {
    return timeText;
  }

  public void setTimeText(String timeText) {
    this.timeText = timeText;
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

  public String getSettleSum() {
    return settleSum;
  }

  public void setSettleSum(String settleSum) {
    this.settleSum = settleSum;
  }

  public String getCarNum() {
    return carNum;
  }

  public void setCarNum(String carNum) {
    this.carNum = carNum;
  }

  public int getLotId() {
    return lotId;
  }

  public void setLotId(int lotId) {
    this.lotId = lotId;
  }

  public int getSpacesId() {
    return spacesId;
  }

  public void setSpacesId(int spacesId) {
    this.spacesId = spacesId;
  }

  public int getSpacesLogId() {
    return spacesLogId;
  }

  public void setSpacesLogId(int spacesLogId) {
    this.spacesLogId = spacesLogId;
  }

  public int getIsLock() {
    return isLock;
  }

  public void setIsLock(int isLock) {
    this.isLock = isLock;
  }

  public String getTollName() {
    return tollName;
  }

  public void setTollName(String tollName) {
    this.tollName = tollName;
  }

  public int getCenterPayid() {
    return centerPayid;
  }

  public void setCenterPayid(int centerPayid) {
    this.centerPayid = centerPayid;
  }

  public int getTimeOut() {
    return timeOut;
  }

  public void setTimeOut(int timeOut) {
    this.timeOut = timeOut;
  }

  public int getStatusId() {
    return statusId;
  }

  public void setStatusId(int statusId) {
    this.statusId = statusId;
  }

  public String getSpacesIdcodeText() {
    return spacesIdcodeText;
  }

  public void setSpacesIdcodeText(String spacesIdcodeText) {
    this.spacesIdcodeText = spacesIdcodeText;
  }

  public int getLotIdNatureId() {
    return lotIdNatureId;
  }

  public void setLotIdNatureId(int lotIdNatureId) {
    this.lotIdNatureId = lotIdNatureId;
  }
}
