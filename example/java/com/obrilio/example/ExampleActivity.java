/*
 * onCreate builds the view tree and registers a load listener and an error listener, and only then
 * calls startWithMapID; the end of loading runs showFloor, which asks a second data source for the
 * map model and writes the floor and POI lines. Every outcome, success or either error, ends as
 * text in floorInfo, which is the one output the launcher waits for. The map, that second data
 * source and floorInfo are shared by these callbacks, and onDestroy releases the data source.
 */
package com.obrilio.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.nagrand.core.Engine;
import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.easyapi.Map;
import com.obrilio.nagrand.io.IDataSource;
import com.obrilio.nagrand.io.IDataSourceFactory;
import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.view.MapView;

/**
 * The example: an app's part and no more. It starts the engine with its key, puts a map with the
 * default widgets on screen, starts the sample map by id and, once the map has loaded, shows the
 * chosen floor's name and a few POIs of that floor read through the map data source.
 */
public class ExampleActivity extends Activity {

    /** The map server's url, handed in by whoever starts the Activity. */
    public static final String EXTRA_SERVER_URL = "server_url";
    /**
     * Used both to start the map and to request its model, so both data paths must know this id.
     */
    public static final long MAP_ID = 1;
    private static final String APP_KEY = "example-app-key";
    /**
     * At most this many POI lines are shown; a floor with fewer shows all of them.
     */
    private static final int POIS_SHOWN = 3;

    private Map map;
    private IDataSource mapData;
    private TextView floorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same url feeds the map's DataSource and the factory below, so the view and the floor
        // text come from one server.
        String serverUrl = getIntent().getStringExtra(EXTRA_SERVER_URL);

        Engine.getInstance().startWithLicense(APP_KEY, this);

        // FrameLayout draws later children on top: the map is at the bottom, then the overlays and
        // the widgets, and the floor text runs across the full width at the top.
        FrameLayout root = new FrameLayout(this);
        map = new Map(this);
        map.setDataSource(new DataSource(serverUrl));
        root.addView(map.mapView());
        FrameLayout overlays = new FrameLayout(this);
        root.addView(overlays);
        map.setOverlayContainer(overlays);
        RelativeLayout widgets = new RelativeLayout(this);
        root.addView(widgets);
        map.setDefaultWidgetContrainer(widgets);
        floorInfo = new TextView(this);
        root.addView(floorInfo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        mapData = IDataSourceFactory.create(this, serverUrl, APP_KEY);
        map.addOnLoadStatusListener(new MapView.OnLoadStatusListener() {
            @Override
            public void onLoadStatus(MapView view, int load, MapView.LoadStatus status) {
                // Other statuses are ignored; each LOAD_EDN that is reported reruns showFloor,
                // which replaces the text.
                if (status == MapView.LoadStatus.LOAD_EDN) {
                    showFloor();
                }
            }
        });
        map.setOnDataSourceRequestError(new Map.OnDataSourceRequestError() {
            @Override
            public void onRequestError(String methodName, DataSource.ResourceState state) {
                floorInfo.setText("The map could not be loaded: " + methodName + " " + state);
            }
        });
        map.startWithMapID(MAP_ID);
    }

    public Map getMap() {
        return map;
    }

    public TextView getFloorInfo() {
        return floorInfo;
    }

    private void showFloor() {
        mapData.requestMapData(MAP_ID, new IDataSource.CallBack<MapModel>() {
            @Override
            public void onSuccess(int code, MapModel mapModel) {
                // The floor is the one the map view is showing, taken from the model's default
                // building, so the listed POIs match the screen.
                FloorModel floor = mapData.getFloorById(mapModel.getDefaultBuildingModel().getId(), map.getFloorId());
                StringBuilder text = new StringBuilder("Floor ").append(map.getFloorName())
                        .append(" (").append(floor.getName()).append(")");
                // Both bounds hold: five POIs give three lines, two POIs give two.
                for (int i = 0; i < floor.getPoiList().size() && i < POIS_SHOWN; i++) {
                    PoiModel poi = floor.getPoiList().get(i);
                    text.append("\n  ").append(poi.getName()).append(" ").append(poi.getAddress());
                }
                floorInfo.setText(text);
            }

            @Override
            public void onError(ErrorStatus status) {
                floorInfo.setText("The map data could not be loaded: " + status);
            }
        });
    }

    @Override
    protected void onDestroy() {
        mapData.destroy();
        super.onDestroy();
    }
}
