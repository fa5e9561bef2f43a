/*
 * Wraps another list adapter and mixes ad rows into its rows, so a ListView sees one combined
 * list. AdPositions decides which combined positions hold ads and maps every other position back
 * to a delegate position; getView, getItem and getItemViewType all branch on that test. AdHelper
 * attaches, loads and hands out the ad views, and this adapter registers with it as a listener so
 * that onChanged refreshes the list. A delegate must be set through setDelegate before the list
 * asks for view types, because getViewTypeCount and getItemViewType dereference it without a null
 * check.
 */
package com.apps.articles;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdInterleavedAdapter extends BaseAdapter implements AdCountSource, ArticleFeed.Listener {

    /**
     * Default size given to every new ad view, 280 by 250 dp; setAdSize can replace it before rows
     * are built.
     */
    private static final AdSize AD_SIZE = new AdSize(280, 250);
    private final String TAG = AdInterleavedAdapter.class.getCanonicalName();
    Context context;
    AdHelper adHelper;
    private String adUnitId;
    private AdSize adSize;
    private BaseAdapter delegate;
    /**
     * Field initializers run before the constructor body, so adPositions already exists when the
     * constructor calls its setters; it is given this adapter, which as an AdCountSource supplies
     * the delegate count.
     */
    private AdPositions adPositions = new AdPositions(this);

    public AdInterleavedAdapter(Context context) {
        // Defaults are handed to adPositions before any row is requested; the interval is left to
        // AdPositions unless setAdInterval is called.
        setFirstAdPosition(10);
        setAdsPerGroup(3);
        setAdUnitId("wrap_content");
        setAdSize(AD_SIZE);
        this.context = context;
        adHelper = new AdHelper(this.context);
        adHelper.addListener(this);
    }

    public BaseAdapter getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseAdapter delegate) {
        this.delegate = delegate;
        // Forwards the delegate's change and invalidation events, so the ListView recounts the
        // combined rows whenever the wrapped data changes; each call registers a new observer on
        // the given delegate.
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setFirstAdPosition(int firstAdPosition) {
        adPositions.setFirstPosition(firstAdPosition);
    }

    public void setAdInterval(int adInterval) {
        adPositions.setInterval(adInterval);
    }

    public void setAdsPerGroup(int adsPerGroup) {
        adPositions.setAdsPerGroup(adsPerGroup);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ad rows use the view type after the delegate's own. A new AdView is created, attached and
     * loaded only when no recycled view is passed in. A recycled ad view is returned unchanged,
     * without a new load.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (adPositions.isAdPosition(position)) {
            if (view == null) {
                view = createAdView(parent);

                adHelper.attachAd((AdView) view);

                adHelper.loadAd((AdView) view);
            }

        } else {
            int delegatePosition = adPositions.toDelegatePosition(position);
            return delegate.getView(delegatePosition, view, parent);
        }
        return view;
    }

    private AdView createAdView(ViewGroup parent) {
        AdView newAdView = new AdView(context);
        newAdView.setAdSize(getAdSize());
        newAdView.setAdUnitId(getAdUnitId());
        newAdView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                .MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return newAdView;
    }


    @Override
    public int getCount() {
        // Example: with 25 delegate rows and an adCount of 3 the list has 28 rows, while an empty
        // delegate gives 0 rows even when ads exist, so ads never appear on their own.
        if (delegate != null) {
            int adCount = adPositions.getAdCount();
            return delegate.getCount() > 0 ? adCount + delegate.getCount() : 0;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (adPositions.isAdPosition(position)) {
            // Ad rows return the ad object that adHelper holds for the ad index derived from the
            // position, not a delegate item.
            int adIndex = adPositions.toAdIndex(position);
            return adHelper.getAd(adIndex);
        } else {
            int delegatePosition = adPositions.toDelegatePosition(position);
            return delegate.getItem(delegatePosition);
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot in the combined list rather than a
        // particular article or ad.
        return position;
    }

    /**
     * One extra type for ad rows, numbered after the delegate's types.
     */
    @Override
    public int getViewTypeCount() {
        return 1 + getDelegate().getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (adPositions.isAdPosition(position)) {
            // Example: a delegate with 2 view types uses 0 and 1, so ad rows get type 2, matching
            // the count of 3 from getViewTypeCount; the list therefore only hands recycled ad
            // views back to ad rows.
            return getDelegate().getViewTypeCount();
        }
        int delegatePosition = adPositions.toDelegatePosition(position);
        return delegate.getItemViewType(delegatePosition);
    }

    /**
     * Exposes the same position mapping that getView and getItem use, for callers outside the
     * adapter.
     */
    public int getDelegatePosition(int position) {
        return adPositions.toDelegatePosition(position);
    }

    @Override
    public void onChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getDelegateCount() {
        return delegate.getCount();
    }

    /**
     * The adapter's only teardown hook, passed straight on to adHelper.
     */
    public void destroy() {
        adHelper.destroy();
    }

}
