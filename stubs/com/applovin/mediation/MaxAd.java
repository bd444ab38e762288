// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.mediation;

/** One loaded ad: the unit id and format it was loaded for, who served it, what it paid. */
public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String placement;
    private final double revenue;
    private final String dspName;
    private final String dspId;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String placement,
                 double revenue, String dspName, String dspId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.placement = placement;
        this.revenue = revenue;
        this.dspName = dspName;
        this.dspId = dspId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** null when the ad was shown without a placement. */
    public String getPlacement() {
        return placement;
    }

    /** Revenue of this impression in USD. */
    public double getRevenue() {
        return revenue;
    }

    /** null when no DSP served the ad. */
    public String getDspName() {
        return dspName;
    }

    /** null when no DSP served the ad. */
    public String getDspId() {
        return dspId;
    }
}
