package com.jaltania.celiangvat.third;

/**
 * A PagerAdapter that reports an effectively infinite page count for wrap-around paging.
 */
public abstract class InfinitePagerAdapter extends PagerAdapterCopy {
    public InfinitePagerAdapter() {
    }


    @Override
    public int getCount() {
        return INFINITE_COUNT;
    }




    /**
     * The number of views available.
     */
    public static final int INFINITE_COUNT = Integer.MAX_VALUE;

    /**
     * Shifts position to near the middle of INFINITE_COUNT, on a whole multiple of realCount, so
     * paging works in both directions. For example, realCount 3 adds 357913941*3 = 1073741823. If
     * realCount is not positive, position is returned unchanged.
     */
    public int getExtendItem(int position){
        int realCount = getRealCount();
        int count = getCount();
        if(realCount<=0)return position;
        return position +(count/realCount/2)*realCount;
    }


}
