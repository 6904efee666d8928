package com.dratavia.gtuikit;

/**
 * A UI kit loaded by GtKit.registerUiKit; map() registers its item types with GtKit.map.
 */
public interface IGtUikit {

    void map();
}
