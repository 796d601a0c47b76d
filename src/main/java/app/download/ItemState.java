/*
 * Reports two flags for an item: whether it is checked and whether it can be edited.
 */
package app.download;

public interface ItemState {
    boolean isChecked();

    boolean isEditable();
}
