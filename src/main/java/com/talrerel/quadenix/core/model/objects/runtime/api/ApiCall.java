/*
 * Describes one API request: its type, mode, url, headers, post body and url parameters, plus a
 * mutable payload map and a computedSteps counter. Equality and hashing use only type, mode, url,
 * headers, postParameters and payload. Two calls that differ only in fileSize, urlParameters or
 * computedSteps are therefore equal. Both methods check the same fields in the same order through
 * null-tolerant helpers, which keeps equals and hashCode consistent.
 */
package com.talrerel.quadenix.core.model.objects.runtime.api;

import com.talrerel.quadenix.core.model.enums.api.APIHeader;
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode;
import com.talrerel.quadenix.core.model.enums.api.ApiType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.util.DateUtils;

public final class ApiCall implements Serializable {
  /**
   * Starts empty and is filled after construction. Because it takes part in equals and hashCode,
   * changing it alters the hash of a call already used as a set element or map key.
   */
  public final Map<String, Object> payload = new HashMap<>();
  public final ApiType type;
  public final ApiCallMode mode;
  public final String url;
  public final Long fileSize;
  public final Map<String, APIHeader> headers;
  public final String postParameters;
  public final Map<String, Object> urlParameters;
  public int computedSteps;

  public ApiCall(ApiType type, ApiCallMode mode, String url, Long fileSize, Map<String, APIHeader> headers, String postParameters, Map<String, Object> urlParameters) {
    this.type = type;
    this.mode = mode;
    this.url = url;
    this.fileSize = fileSize;
    this.headers = headers;
    this.postParameters = postParameters;
    // A null argument is replaced by an empty map, so readers never get null from this field.
    this.urlParameters = urlParameters == null ? new HashMap<>() : urlParameters;
  }

  @Override
  public boolean equals(Object object) {
    if (object != null && object.getClass() == ApiCall.class) {
      ApiCall other = (ApiCall) object;
      if (!DateUtils.equalsNullable(this.type, other.type)) {
        return false;
      } else if (!DateUtils.equalsNullable(this.mode, other.mode)) {
        return false;
      } else if (!DateUtils.equalsNullable(this.url, other.url)) {
        return false;
      } else if (!DateUtils.equalsNullable(this.headers, other.headers)) {
        return false;
      } else if (!DateUtils.equalsNullable(this.postParameters, other.postParameters)) {
        return false;
      } else if (!DateUtils.equalsNullable(this.payload, other.payload)) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Starts from 0 and folds in the same fields that equals compares, in the same order.
    int result = 0;
    result = DateUtils.combineHash(result, this.type);
    result = DateUtils.combineHash(result, this.mode);
    result = DateUtils.combineHash(result, this.url);
    result = DateUtils.combineHash(result, this.headers);
    result = DateUtils.combineHash(result, this.postParameters);
    result = DateUtils.combineHash(result, this.payload);
    return result;
  }
}
