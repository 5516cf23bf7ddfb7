/* Replacement for MagicIndicator (not served): the mark under the selected title. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    /** The bounds of every title inside the strip, in title order. */
    void setTitleBounds(List<Rect> bounds);

    void onPageScrolled(int position, float positionOffset);
}
