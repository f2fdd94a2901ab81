/*
 * Displays one position, given as "lat,lon" text in gps_coodination, under a green marker.
 * refresh_GPS_45 can move that marker while is_gps_45 is true. onCreateView wires the type and
 * zoom buttons and sets the shared toolbar to a back arrow, the title and an empty menu.
 * onMapReady parses the text, positions the camera and adds the marker.
 */
package com.elrono.book.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrono.book.R;
import com.elrono.book.global.PageList;
import com.elrono.book.global.Variable;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class frag_google_map_22_display extends Fragment implements OnMapReadyCallback {
    private MapView mapView;
    private GoogleMap mMap;
    private Marker marker;

    public String title;
    public String gps_coodination;
    /**
     * When false, refresh_GPS_45 ignores new coordinates and the marker stays at the first
     * position.
     */
    public boolean is_gps_45=false;

    /**
     *  Map type and zoom
     */

    private int MAP_TYPE_P14=GoogleMap.MAP_TYPE_NORMAL;
    /**
     * The zoom starts at 14 and follows the buttons and camera moves. The type button flips
     * MAP_TYPE_P14, starting from normal, while setMarker takes the first type from
     * Variable.MAP_TYPE_P22.
     */
    private float MAP_ZOOM_P22=14.0F;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_google_map, container, false);

        mapView = (MapView) rootView.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(this);

        final ImageView img1 = (ImageView) rootView.findViewById(R.id.a14_map_type1);
        img1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Until the map is ready there is nothing to change.
                if (mMap == null) return;
                if (MAP_TYPE_P14==GoogleMap.MAP_TYPE_NORMAL) {
                    MAP_TYPE_P14=GoogleMap.MAP_TYPE_SATELLITE;
                } else {
                    MAP_TYPE_P14=GoogleMap.MAP_TYPE_NORMAL;
                }
                mMap.setMapType(MAP_TYPE_P14);
            }});

        final ImageView img2 = (ImageView) rootView.findViewById(R.id.a14_map_zoom_in);
        img2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Until the map is ready there is nothing to change.
                if (mMap == null) return;
                mMap.moveCamera(CameraUpdateFactory.zoomIn());
                MAP_ZOOM_P22=mMap.getCameraPosition().zoom;
            }});

        final ImageView img3 = (ImageView) rootView.findViewById(R.id.a14_map_zoom_out);
        img3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Until the map is ready there is nothing to change.
                if (mMap == null) return;
                mMap.moveCamera(CameraUpdateFactory.zoomOut());
                MAP_ZOOM_P22=mMap.getCameraPosition().zoom;
            }});

        setToolBar();
 
        return rootView;
    }
    
    /**
     * Only the navigation icon, title and menu are changed here; the toolbar keeps the colors the
     * previous page gave it.
     */
    void setToolBar() {
        
        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        PageList.toolbar.setTitle(title);

        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });

        // The menu is emptied so no action items from the previous page stay visible on this
        // display page.
        PageList.toolbar.getMenu().clear();

    }

    private void setMarker() {

        LatLng latLng = convertToLatLng(gps_coodination);

        // The initial type comes from the shared Variable rather than from this fragment's own
        // type field.
        mMap.setMapType(Variable.MAP_TYPE_P22);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM_P22));

        // refresh_GPS_45 moves this marker.
        marker = mMap.addMarker( new MarkerOptions ().position(latLng).title(title));
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
    }

    @Override
    public void onMapReady(GoogleMap m) {

        // mMap is stored before setMarker, which uses it, and before the camera listener reads it.
        this.mMap =m;
        setMarker();

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                MAP_ZOOM_P22 = mMap.getCameraPosition().zoom;
            }
        });
    }

    /**
     * "45.5,-73.6" gives LatLng(45.5, -73.6); spaces around either number are trimmed by
     * Double.parseDouble. Text with no comma throws ArrayIndexOutOfBoundsException.
     */
    private LatLng convertToLatLng(String gps_coordination) {

        String[] coord =  gps_coordination.split(",");
        double latitude= Double.parseDouble(coord[0]);
        double longitude= Double.parseDouble(coord[1]);

        return new LatLng(latitude,longitude);
    }

    private void set_ClickListener() {

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

    }

    public void refresh_GPS_45 ( String gps_coodination) {

        // The marker is null until onMapReady runs, so calls before the map is ready are ignored,
        // as are all calls while is_gps_45 is false.
        if (!is_gps_45 || marker==null) return;

        // The text is not validated here, so it must already be "lat,lon" or parsing throws.
        LatLng latLng = convertToLatLng(gps_coodination);
        marker.setPosition(latLng);

    }

    /**
     * Each lifecycle callback is forwarded to mapView so the map follows the fragment's state.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
