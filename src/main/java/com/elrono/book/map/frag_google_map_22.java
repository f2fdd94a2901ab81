/*
 * Lets the user pick a position on a map. The map starts at the coordinates in gps_coodination
 * with a green marker. Each tap moves the marker and writes the tapped coordinates as "lat, lon"
 * text into PageList.p22.content. The type and zoom buttons work once onMapReady has stored the
 * map, and refresh_user_location moves the same marker to a device location. title and
 * gps_coodination must be set before the map is ready, because onMapReady parses the text without
 * checking it.
 */
package com.elrono.book.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrono.book.R;
import com.elrono.book.global.MyLocation;
import com.elrono.book.global.PageList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class frag_google_map_22 extends Fragment implements OnMapReadyCallback {
    private MapView mapView;
    private GoogleMap mMap;
    /**
     * Shared by the tap listener and refresh_user_location. It is created in onMapReady, so it is
     * null before then.
     */
    private Marker mMarker;

    int map_type =  GoogleMap.MAP_TYPE_NORMAL;

    float map_zoom = 14.0F;

    public String title;
    /**
     * Expected as "lat,lon". It is parsed only once, in onMapReady; later taps write their text to
     * PageList.p22.content instead.
     */
    public String gps_coodination;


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
                // The type alternates between normal and satellite on each tap.
                if (map_type==GoogleMap.MAP_TYPE_NORMAL) {
                    map_type=GoogleMap.MAP_TYPE_SATELLITE;
                } else {
                    map_type=GoogleMap.MAP_TYPE_NORMAL;
                }
                mMap.setMapType(map_type);
            }});

        final ImageView img2 = (ImageView) rootView.findViewById(R.id.a14_map_zoom_in);
        img2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Until the map is ready there is nothing to change.
                if (mMap == null) return;
                mMap.moveCamera(CameraUpdateFactory.zoomIn());
                // The zoom is read back after the move, so 14 becomes 15 on a zoom-in.
                map_zoom=mMap.getCameraPosition().zoom;
            }});

        final ImageView img3 = (ImageView) rootView.findViewById(R.id.a14_map_zoom_out);
        img3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Until the map is ready there is nothing to change.
                if (mMap == null) return;
                mMap.moveCamera(CameraUpdateFactory.zoomOut());
                map_zoom=mMap.getCameraPosition().zoom;
            }});


        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap m) {

        this.mMap =m;
        // "45.5,-73.6" splits into 45.5 and -73.6. Text with fewer than two parts throws
        // ArrayIndexOutOfBoundsException inside the map callback, and a non-number throws
        // NumberFormatException.
        String[] coord =  gps_coodination.split(",");

        double latitude= Double.parseDouble(coord[0]);
        double longitude= Double.parseDouble(coord[1]);
        LatLng latLng = new LatLng(latitude,longitude);

        mMap.setMapType(map_type);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, map_zoom));

        mMarker = mMap.addMarker( new MarkerOptions ().position(latLng).title(title));
        mMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

        // The tap listener is registered only after mMarker exists, because every tap moves it.
        set_ClickListener();
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

        @Override
        public void onCameraMove() {
                map_zoom = mMap.getCameraPosition().zoom;
            }
        });
    }

    private void set_ClickListener() {

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                mMarker.setPosition(latLng);
                // A tap at 45.5, -73.6 produces "45.5, -73.6". The space after the comma still
                // parses through the same split-and-parse path, because Double.parseDouble trims
                // it.
                String gps_coodination = Double.toString(latLng.latitude) + ", " + Double.toString(latLng.longitude);
                // Writes the picked coordinates into the content field of another page held by
                // PageList.
                PageList.p22.content.setText(gps_coodination);
            }
        });

    }

    /**
     *  refresh icone to user
     */

    public void refresh_user_location(MyLocation myLocation) {

        // Moves the same marker that taps move. It needs onMapReady to have run, or mMarker is
        // null.
        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        mMarker.setPosition(latLng);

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
