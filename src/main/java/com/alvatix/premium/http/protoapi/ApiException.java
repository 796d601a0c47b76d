/*
 * Unchecked exception that carries an integer error code along with its message and cause. The
 * code starts as ApiErrorCodes.UNKNOWN's value. It is then set explicitly, by int or by enum
 * value, or copied from a wrapped ApiException; the message-only and no-argument constructors keep
 * the default.
 */
package com.alvatix.premium.http.protoapi;

public class ApiException extends RuntimeException {
  private static final long serialVersionUID = 1824171233603511793L;
  private int errorCode = ApiErrorCodes.UNKNOWN.getValue();

  public ApiException() {
    super();
  }

  public ApiException(int errorCode, String detailMessage) {
    super(detailMessage);
    this.errorCode = errorCode;
  }

  public ApiException(int errorCode, String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
    this.errorCode = errorCode;
  }

  public ApiException(String detailMessage) {
    super(detailMessage);
  }

  public ApiException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
    inheritErrorCode(throwable);
  }

  public ApiException(Throwable throwable) {
    super(throwable);
    inheritErrorCode(throwable);
  }

  /**
   * Only an ApiException cause passes its code on; any other cause, or null, leaves the UNKNOWN
   * default in place.
   */
  private void inheritErrorCode(Throwable throwable) {
    if (throwable instanceof ApiException) {
      this.errorCode = ((ApiException)throwable).getErrorCode();
    }
  }

  public ApiException(ApiErrorCodes errorCode, String detailMessage) {
    this(errorCode.getValue(), detailMessage);
  }

  public ApiException(ApiErrorCodes errorCode, String detailMessage, Throwable throwable) {
    this(errorCode.getValue(), detailMessage, throwable);
  }

  public int getErrorCode() {
    return errorCode;
  }
}
