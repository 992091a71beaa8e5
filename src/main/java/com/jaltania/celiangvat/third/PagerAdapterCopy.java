package com.jaltania.celiangvat.third;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter that ViewPagerCopy tells which page was selected, both as the position within
 * the real pages and as the extended position it pages through.
 */
public abstract class PagerAdapterCopy extends PagerAdapter {

    /**
     * ViewPagerCopy takes positions modulo this count. At 0 or less it passes the position
     * unchanged.
     */
    public abstract int getRealCount();

    public abstract void onPageSelected(int position, int extendPos);
}
