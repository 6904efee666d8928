// Stands in for MagicIndicator 1.6.0 (net.lucode.hackware.magicindicator.FragmentContainerHelper).
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

/** Drives indicators that have no ViewPager: the caller reports each page switch. */
public class FragmentContainerHelper {
    private final List<MagicIndicator> mIndicators = new ArrayList<>();

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        if (magicIndicator != null) mIndicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageSelected(selectedIndex);
            indicator.onPageScrolled(selectedIndex, 0f, 0);
        }
    }
}
