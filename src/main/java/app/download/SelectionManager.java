package app.download;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Which adapter positions of a list are selected, in multi-select mode.
 */
public class SelectionManager {
    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            selected.clear();
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** In ascending order. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    /** Whether the list is in selection mode. */
    public boolean hasSelection() {
        return selectable;
    }

    /** Flips position when selecting is on; true when it is selected now. */
    public boolean toggle(int position) {
        if (selectable && position >= 0 && !selected.remove(position)) {
            selected.add(position);
        }
        return selected.contains(position);
    }

    public void clearSelections() {
        selected.clear();
    }

    public boolean isSelected(int position, long id) {
        return selected.contains(position);
    }

    /** Flips the holder's position when selecting is on, and shows the new state on the holder. */
    public void toggleSelection(BaseViewHolder2 holder) {
        int position = holder.getAdapterPosition();
        if (!selectable || position < 0) {
            return;
        }
        if (!selected.remove(position)) {
            selected.add(position);
        }
        holder.setActivated(selected.contains(position));
    }
}
