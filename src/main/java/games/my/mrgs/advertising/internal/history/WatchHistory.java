/*
 * Counts the watches of each campaign id in an MRGSMap and gives out copies of the counts.
 */
package games.my.mrgs.advertising.internal.history;

import games.my.mrgs.MRGSMap;

/**
 * How many times each campaign was watched, as the campaign check posts it.
 */
public class WatchHistory {
    private final MRGSMap watches = new MRGSMap();

    public void addWatch(String campaignId) {
        // get with a default of 0 starts a new id at 1, and a second watch makes it 2; every
        // stored value is cast to Integer.
        watches.put(campaignId, (Integer) watches.get(campaignId, 0) + 1);
    }

    /**
     * A copy, so a built request keeps the counts it was built with.
     */
    public MRGSMap toMRGSMap() {
        return new MRGSMap(watches);
    }
}
