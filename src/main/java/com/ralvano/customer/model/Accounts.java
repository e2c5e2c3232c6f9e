/*
 * Plain data holder for one wallet transaction entry: an id, a numeric type with its display name,
 * the changed amount, a time and a remark. The amount and time are kept as strings, so any
 * arithmetic, sorting or date handling is left to the code that reads them.
 */
package com.ralvano.customer.model;

/**
 * 钱包明细
 */
public class Accounts {
  private int id;
  private int typeId;
  private String typeName;
  private String changeSum;
  private String time;
  private String remark;

  public void setId(int id) {
    this.id = id;
  }

  public int getTypeId() {
    return typeId;
  }

  public void setTypeId(int typeId) {
    this.typeId = typeId;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public String getChangeSum() {
    return changeSum;
  }

  public void setChangeSum(String changeSum) {
    this.changeSum = changeSum;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }
}
