package com.jaltania.celiangvat.third;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that hands each selected page to its PagerAdapterCopy: the position modulo the real
 * page count, and the position itself.
 */
public class ViewPagerCopy extends ViewPager {

    public ViewPagerCopy(Context context) {
        this(context, null);
    }

    public ViewPagerCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Adapters of any other type get no call.
                if (getAdapter() instanceof PagerAdapterCopy) {
                    PagerAdapterCopy adapter = (PagerAdapterCopy) getAdapter();
                    int realCount = adapter.getRealCount();
                    // Example: with 3 real pages, position 7 arrives as 1 and 7. A count of 0
                    // passes 7 twice instead of dividing by zero.
                    adapter.onPageSelected(realCount > 0 ? position % realCount : position, position);
                }
            }
        });
    }
}
