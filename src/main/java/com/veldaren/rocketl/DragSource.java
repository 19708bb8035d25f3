package com.veldaren.rocketl;

/**
 * Where a dragged item comes from.
 */
public interface DragSource {
}
