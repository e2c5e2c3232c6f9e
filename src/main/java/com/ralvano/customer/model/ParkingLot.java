/*
 * Serializable data holder for one parking lot as a map point. It holds the name, address,
 * coordinates, distance and price, total and remaining counts for two kinds of spaces, a nature id
 * and name, a type, info, free time and a link. It also carries a plate number, a gateway, a code
 * and a space id.
 */
package com.ralvano.customer.model;

import java.io.Serializable;

/**
 * 停车场（也用于搜索地点）
 */
public class ParkingLot implements Serializable {
  private int id;
  private String name;
  private String address;
  /**
   * distance is an int, so it carries no fraction. price is a float, so printing it as a double
   * shows rounding: 2.3f becomes 2.299999952316284.
   */
  private int distance;
  private float price;
  /**
   * Latitude and longitude are doubles. Set both together, because a position built when only one
   * has been set keeps the other at its default of 0.0.
   */
  private double lat;
  private double lng;
  /**
   * The ips and ipl pairs each hold a total and a remaining count. Nothing here keeps remaining at
   * or below total, so a total of 50 with 12 remaining means 38 in use only if the two values were
   * set consistently.
   */
  private int ipsNum;
  private int iplNum;
  private int ipsRemainNum;
  private int iplRemainNum;
  private int natureId;
  private String natureName;
  private int type;
  private String info;
  private String freeTime;
  private String lotIdbnUrl;
  private String gateway;
  private String carNumber;
  private String ipCode;
  private int spaceId;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setDistance(int distance) {
    this.distance = distance;
  }

  public float getPrice() {
    return price;
  }

  public void setPrice(float price) {
    this.price = price;
  }

  public double getLat() {
    return lat;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public double getLng() {
    return lng;
  }

  public void setLng(double lng) {
    this.lng = lng;
  }

  public int getIpsNum() {
    return ipsNum;
  }

  public void setIpsNum(int ipsNum) {
    this.ipsNum = ipsNum;
  }

  public void setIplNum(int iplNum) {
    this.iplNum = iplNum;
  }

  public int getIpsRemainNum() {
    return ipsRemainNum;
  }

  public void setIpsRemainNum(int ipsRemainNum) {
    this.ipsRemainNum = ipsRemainNum;
  }

  public void setIplRemainNum(int iplRemainNum) {
    this.iplRemainNum = iplRemainNum;
  }

  public int getNatureId() {
    return natureId;
  }

  public void setNatureId(int natureId) {
    this.natureId = natureId;
  }

  public void setNatureName(String natureName) {
    this.natureName = natureName;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public String getFreeTime() {
    return freeTime;
  }

  public void setFreeTime(String freeTime) {
    this.freeTime = freeTime;
  }

  public String getLotIdbnUrl() {
    return lotIdbnUrl;
  }

  public void setLotIdbnUrl(String lotIdbnUrl) {
    this.lotIdbnUrl = lotIdbnUrl;
  }

  public void setGateway(String gateway) {
    this.gateway = gateway;
  }

  public void setCarNumber(String carNumber) {
    this.carNumber = carNumber;
  }

  public void setIpCode(String ipCode) {
    this.ipCode = ipCode;
  }

  public void setSpaceId(int spaceId) {
    this.spaceId = spaceId;
  }
}
