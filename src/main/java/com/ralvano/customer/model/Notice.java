/*
 * Data holder for one message notice: an id, title, content, time, a type id and name, a link url
 * and extra info. NoticeAdapter reads the title, time and content for each list row and shows the
 * time string exactly as it is stored.
 */
package com.ralvano.customer.model;

/**
 * 消息通知
 */
public class Notice {
  private int id;
  private String title;
  private String content;
  private String time;
  private int typeId;
  private String typeName;
  private String url;
  private String info;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public void setTypeId(int typeId) {
    this.typeId = typeId;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setInfo(String info) {
    this.info = info;
  }
}
