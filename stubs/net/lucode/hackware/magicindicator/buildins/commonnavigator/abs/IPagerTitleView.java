/* Replacement for MagicIndicator (not served): one title of the tab strip. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /** Marks the given share (0..1) of the title as selected, counted from its left or right edge. */
    void setSelectedShare(float share, boolean fromLeft);
}
