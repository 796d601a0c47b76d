package app.download;

/**
 * A cached result that stays valid for a fixed time after it was made.
 */
public class CachedResult {
  private final Object value;
  private final long expiresAt;

  public CachedResult(Object value, long ttlMillis) {
    this.value = value;
    this.expiresAt = System.currentTimeMillis() + ttlMillis;
  }

  public Object getValue() {
    return value;
  }

  public boolean isExpired() {
    return System.currentTimeMillis() >= expiresAt;
  }
}
