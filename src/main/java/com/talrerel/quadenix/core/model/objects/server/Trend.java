/*
 * Home slide of type TREND that carries a list of photo points of information and identifies
 * itself as a "trend" file by its id.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType;

import java.util.List;

import app.util.Pair2;

public class Trend extends HomeSlide {

    private final List<PhotoPointOfInformation> trendPois;

    public Trend(final long mapId, final int position, final List<PhotoPointOfInformation> trendPois) {
        super(mapId, position);
        // The list is kept as given, so later changes made by the caller show through getPois().
        this.trendPois = trendPois;
    }

    public List<PhotoPointOfInformation> getPois() {
        return trendPois;
    }

    @Override
    public HomeSlideType getType() {
        return HomeSlideType.TREND;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("trend", this.id());
    }
}
