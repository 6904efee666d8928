/*
 * Declares a single lookup that returns the object held at an integer position.
 */
package com.allevio.module_common_business.widget.AdjustContentViewpager;

public interface ObjectAtPositionInterface {
    Object getObjectAtPosition(int position);
}
