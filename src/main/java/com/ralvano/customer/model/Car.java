/*
 * Data holder for one car: an id, brand, model, plate number and attachment path. Unlike the
 * month-card and order models, it does not implement Serializable, so it cannot be put into an
 * Intent extra as it stands.
 */
package com.ralvano.customer.model;

/**
 * 车辆
 */
public class Car {
  private int id;
  private String brand;
  private String model;
  private String carNumber;
  private String attachmentPath;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getCarNumber() {
    return carNumber;
  }

  public void setCarNumber(String carNumber) {
    this.carNumber = carNumber;
  }

  public void setAttachmentPath(String attachmentPath) {
    this.attachmentPath = attachmentPath;
  }
}
