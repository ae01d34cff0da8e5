/* Stand-in for the ad SDK's record of a shown ad, which its click report names. */
package com.xyz.informercial.entity;

public class PullAdBean {
    public final String adId;
    public final int adPlacementType;

    public PullAdBean(String adId, int adPlacementType) {
        this.adId = adId;
        this.adPlacementType = adPlacementType;
    }
}
