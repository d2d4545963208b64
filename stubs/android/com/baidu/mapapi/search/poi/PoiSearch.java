// Stand-in for the Baidu search SDK's PoiSearch: searches the places file /baidu/places.txt (name, address, lat, lng; tab-separated) on the class path.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static List<PoiInfo> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places whose name or address contains the keyword (an empty keyword matches all), within the
     * radius of the location, nearest first when so asked, one page of them. The result reaches the
     * listener on the main thread; an empty page is RESULT_NOT_FOUND.
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        // A missing location gives false at once, and the listener hears nothing.
        if (option.location == null) return false;
        final LatLng center = option.location;
        String keyword = option.keyword == null ? "" : option.keyword;
        List<PoiInfo> found = new ArrayList<>();
        // Matches come from a place list read from a class-path file only once per process, not
        // from Baidu's online place search, so results never change while the app runs.
        for (PoiInfo place : places()) {
            if ((place.name.contains(keyword) || place.address.contains(keyword))
                    && distance(center, place.location) <= option.radius) {
                found.add(place);
            }
        }
        if (option.sortType == PoiSortType.distance_from_near_to_far) {
            found.sort(Comparator.comparingDouble(p -> distance(center, p.location)));
        }
        int from = Math.min(option.pageNum * option.pageCapacity, found.size());
        int to = Math.min(from + option.pageCapacity, found.size());
        List<PoiInfo> page = new ArrayList<>(found.subList(from, to));
        final PoiResult result = new PoiResult(page.isEmpty() ? null : page);
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    /**
     * Only the listener is dropped, so a result already posted to the main thread is skipped when
     * it runs.
     */
    public void destroy() {
        listener = null;
    }

    private static synchronized List<PoiInfo> places() {
        if (places == null) {
            List<PoiInfo> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("/baidu/places.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (f.length < 4) continue;
                    PoiInfo info = new PoiInfo();
                    info.name = f[0];
                    info.address = f[1];
                    info.location = new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
                    list.add(info);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = list;
        }
        return places;
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
