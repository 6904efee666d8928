// Stands in for MagicIndicator 1.6.0 (net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Horizontal bounds of one title: the whole view, and its text. */
public class PositionData {
    public int mLeft, mRight, mContentLeft, mContentRight;
}
