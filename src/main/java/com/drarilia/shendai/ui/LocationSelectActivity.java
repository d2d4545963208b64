/*
 * A map screen for picking a place near the device's last known position. initViews sets up the
 * nearby place search, then the map. The map centres on BaiduLocationManager's last location,
 * drops a marker and runs a first search with that location's address. Each edit in the search box
 * runs a new nearby search. Results come back through the PoiSearch listener into poiInfoList,
 * which is handed to the adapter. Tapping a result moves the map and marker. Confirm returns the
 * selection's address, latitude and longitude with RESULT_OK. currentLocation is set only in
 * initMap, and search does nothing while it is null. Lifecycle calls are forwarded to the MapView.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.LocationAdapter;
import com.drarilia.shendai.location.BaiduLocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectActivity extends BaseActivity {

    private MapView mapView;
    private TextView cancleText;
    private EditText searchEdit;
    private TextView confirmText;
    private ListView searchListView;
    //地图控制器
    private BaiduMap baiduMap;
    //地图标记
    private Marker currentMarker;
    //适配器
    private LocationAdapter adapter;
    //搜索查询地理位置信息
    private PoiSearch poiSearch;
    //结果集合
    private List<PoiInfo> poiInfoList = new ArrayList<>();
    //位置信息
    private BDLocation currentLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission check runs only when isFirst() returns false.
        if (!sharedPreferencesDB.isFirst()) {
            checkLocationPermission();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_location_select);
        mapView = findViewById(R.id.mapView);
        cancleText = findViewById(R.id.cancel_text);
        searchEdit = findViewById(R.id.search_edit);
        confirmText = findViewById(R.id.confirm_text);
        searchListView = findViewById(R.id.search_listview);

        adapter = new LocationAdapter(this);
        searchListView.setAdapter(adapter);
        // initSearch has to come before initMap, because initMap may call search, which uses
        // poiSearch.
        initSearch();
        initMap();
    }




    private void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // Can be null. In that case the map is not centred, no marker is placed, and every later
        // search returns early.
        currentLocation = BaiduLocationManager.getLastLocation();
        if (currentLocation != null) {
            // The first search uses the full address string of the last location as its keyword.
            search(currentLocation.getAddrStr());
            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng)
                    .zoom(18f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Shows the device's position on the map, with accuracy taken from the location's
            // radius.
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(currentLocation.getRadius())
                    .direction(1000f)
                    .latitude(currentLocation.getLatitude())
                    .longitude(currentLocation.getLongitude())
                    .build();
            baiduMap.setMyLocationData(locationData);
            addMarker(latLng);
        }
    }

    private void initSearch() {
        poiSearch = PoiSearch.newInstance();
        // Results arrive asynchronously through this listener, not as the return value of
        // searchNearby.
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A not-found or failed search leaves the previous list on screen instead of
                // clearing it; only a result without error carries a place list.
                if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                // Clears and refills in place, so the list the adapter holds is the one updated.
                poiInfoList.clear();
                poiInfoList.addAll(poiResult.getAllPoi());
                adapter.setList(poiInfoList);
                adapter.notifyDataSetChanged();
            }

            // The three detail and indoor callbacks are empty, because only the nearby search is
            // used.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
    }

    private void search(String key) {
        // An empty keyword sends no request, so clearing the box leaves the last results on
        // screen.
        if (TextUtils.isEmpty(key) || currentLocation == null) {
            return;
        }
        // Searches within a radius of 10000 around the current location, nearest first, and takes
        // only the first page of 20 places.
        PoiNearbySearchOption option = new PoiNearbySearchOption()
                .keyword(key)
                .sortType(PoiSortType.distance_from_near_to_far)
                .location(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                .radius(10000)
                .pageNum(0)
                .pageCapacity(20);
        poiSearch.searchNearby(option);
    }

    @Override
    protected void initActions() {
        cancleText.setOnClickListener((v) -> finish());
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change starts a new search, with no delay between keystrokes.
                search(s.toString());
            }
        });

        // Places with no coordinates are ignored. Others centre the map at zoom 16 and move the
        // single marker there.
        adapter.setOnItemClickListener(info -> {
            if (info != null && info.location != null) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(info.location)
                        .zoom(16f);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                addMarker(info.location);
            }
        });
        // 选中的位置数据
        confirmText.setOnClickListener((v) -> {
            // Reads the selection back from the adapter. When nothing is selected, the tap does
            // nothing and the screen stays open.
            PoiInfo selectedLocation = adapter.getSelectedLocation();
            if (selectedLocation != null){
                Intent intent = new Intent();
                intent.putExtra("address", selectedLocation.address);
                // Latitude and longitude are put into the result intent as separate double extras.
                intent.putExtra("latitude", selectedLocation.location.latitude);
                intent.putExtra("longitude", selectedLocation.location.longitude);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs its host's lifecycle calls forwarded to it, here and in onPause and
        // onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Adds a marker with the bundled location icon and keeps it so the next call can remove it.
     */
    private void addMarker(LatLng latLng) {
        if (currentMarker != null) {
            currentMarker.remove();
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_marker);
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        // addOverlay returns an Overlay; the cast holds because the options passed are
        // MarkerOptions.
        currentMarker = (Marker) baiduMap.addOverlay(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The search object is released when the screen is destroyed, but only if initSearch
        // created it.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (currentMarker != null) {
            currentMarker.remove();
        }
    }
}
