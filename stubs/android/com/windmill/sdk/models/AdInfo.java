// Stand-in for the WindMill ad SDK's AdInfo: the placement of a blank ad, with an eCPM of "0".
package com.windmill.sdk.models;

public class AdInfo {
    private final String placementId;

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String geteCPM() {
        return "0";
    }
}
