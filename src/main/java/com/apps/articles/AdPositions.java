package com.apps.articles;

/**
 * Maps list positions to ad indexes and delegate positions. Ad k sits at firstPosition +
 * k * (interval + 1), so interval rows of the delegate come between two ads; at most adsPerGroup
 * ads are placed, and only where at least firstPosition + k * interval delegate rows come before.
 */
public class AdPositions {

    private final AdCountSource source;
    private int firstPosition;
    private int interval;
    private int adsPerGroup;

    public AdPositions(AdCountSource source) {
        this.source = source;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setAdsPerGroup(int adsPerGroup) {
        this.adsPerGroup = adsPerGroup;
    }

    public int getAdCount() {
        int count = 0;
        while (count < adsPerGroup && firstPosition + count * interval <= source.getDelegateCount()) {
            count++;
        }
        return count;
    }

    public boolean isAdPosition(int position) {
        int offset = position - firstPosition;
        return offset >= 0 && offset % (interval + 1) == 0 && toAdIndex(position) < getAdCount();
    }

    public int toAdIndex(int position) {
        return (position - firstPosition) / (interval + 1);
    }

    /**
     * The position less the ads placed before it.
     */
    public int toDelegatePosition(int position) {
        int adsBefore = position <= firstPosition ? 0 : (position - firstPosition - 1) / (interval + 1) + 1;
        return position - Math.min(adsBefore, getAdCount());
    }
}
