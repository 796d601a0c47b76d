package core;

/**
 * One action of a SubActionButton menu.
 */
public interface SubActionListener {
  void onAction();
}
