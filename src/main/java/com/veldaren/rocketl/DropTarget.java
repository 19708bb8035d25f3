package com.veldaren.rocketl;

/**
 * A view that accepts dragged items.
 */
public interface DropTarget {
    class DragObject {
        public DragSource dragSource;
        public ItemInfo dragInfo;
    }

    boolean acceptDrop(DragObject d);

    void onDrop(DragObject d);
}
