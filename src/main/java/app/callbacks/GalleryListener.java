/*
 * Receives gallery selection counts, deletions, clicks, item changes and entering or leaving
 * selection mode.
 */
package app.callbacks;

import java.util.ArrayList;

public interface GalleryListener {
    void onSelectionCountChanged(String sizeText, int count);

    void onItemsDeleted(ArrayList positions);

    void onItemClicked(String sizeText, int count, int position, boolean changeSelection, boolean selectionMode);

    void onItemsChanged(ArrayList items);

    void onSelectionModeChanged(boolean on);
}
