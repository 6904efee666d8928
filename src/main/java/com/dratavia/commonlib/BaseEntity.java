package com.dratavia.commonlib;

/**
 * Marker for data entities.
 */
public interface BaseEntity {
}
