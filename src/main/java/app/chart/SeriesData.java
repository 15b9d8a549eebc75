/*
 * A serializable value holding a title. Its constructor passes the series list to a not-null check
 * and takes the title as given.
 */
package app.chart;

import util.AppUtils;

import java.io.Serializable;
import java.util.List;

import app.math.vector.Vector22;

public final class SeriesData implements Serializable {
    public final String title;

    public SeriesData(List<Vector22> series, String title) {
        AppUtils.checkNotNullParam(series, "series");
        this.title = title;
    }
}
