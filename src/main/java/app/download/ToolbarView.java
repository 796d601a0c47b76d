package app.download;

/**
 * A browser toolbar: back and forward buttons, the address, and whether it shows.
 */
public interface ToolbarView {
  void setGoBackEnable(boolean enable);

  void setGoForwardEnable(boolean enable);

  void setUrl(String url, boolean editing);

  void setVisible(boolean visible);
}
