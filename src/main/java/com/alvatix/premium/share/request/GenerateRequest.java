/*
 * Holds the string fields of a share-link generation request, filled either by assigning the
 * public fields after the no-argument constructor or through the nested Builder. Builder.build()
 * hands the builder to the private constructor, which copies each builder field into a new
 * instance.
 */
package com.alvatix.premium.share.request;

import java.io.Serializable;

public class GenerateRequest implements Serializable {
  public String type;
  public String vid;
  public String title;
  public String duration;
  public String originUrl;
  public String channelId;
  public String userId;

  /**
   * Copies every builder field into this request, so each build() call yields an independent
   * object from the builder's current values.
   */
  private GenerateRequest(Builder builder) {
    this.type = builder.type;
    this.title = builder.title;
    this.duration = builder.duration;
    this.originUrl = builder.originUrl;
    this.channelId = builder.channelId;
    this.userId = builder.userId;
    this.vid = builder.vid;
  }

  /**
   * Leaves every field null, for callers that assign the public fields themselves.
   */
  public GenerateRequest() {}

  /**
   * Each setter stores its value and returns the same builder, so calls can be chained before
   * build().
   */
  public static final class Builder {
    private String type;
    private String title;
    private String duration;
    private String originUrl;
    private String channelId;
    private String vid;
    private String userId;

    public Builder type(String type) {
      this.type = type;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder duration(String duration) {
      this.duration = duration;
      return this;
    }

    public Builder originUrl(String originUrl) {
      this.originUrl = originUrl;
      return this;
    }

    public Builder channelId(String channelId) {
      this.channelId = channelId;
      return this;
    }

    public Builder vid(String vid) {
      this.vid = vid;
      return this;
    }

    /**
     * The builder is not reset, so it can be called again to produce further requests with the
     * same values.
     */
    public GenerateRequest build() {
      return new GenerateRequest(this);
    }
  }
}
