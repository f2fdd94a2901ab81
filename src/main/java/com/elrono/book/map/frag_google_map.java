/*
 * Shows a stored position on a map with a green marker, can add an azure marker for the device's
 * location, and repaints the shared toolbar for this page. onCreateView inflates the layout,
 * forwards lifecycle to the MapView and asks for the map asynchronously. The type and zoom buttons
 * act only after onMapReady has stored the map. onMapReady reads the position text for info_id
 * from AppData, parses it as "lat,lon" and places the marker. The gps class then calls
 * refresh_correspondant_location and refresh_user_location to move the markers, and the toolbar's
 * menu item calls add_user_marker.
 */
package com.elrono.book.map;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrono.book.R;
import com.elrono.book.app.AppData;
import com.elrono.book.global.Constant;
import com.elrono.book.global.MyLocation;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class frag_google_map extends Fragment implements OnMapReadyCallback  {
    private MapView mapView;
    private GoogleMap mMap;

    /**
     * Row index into Constant.COLOR. Column 0 colors the toolbar and column 3 the status bar. It
     * is read by setToolBar during onCreateView, so it must be set before the view is created.
     */
    public int pageMenu = 0;
    public String title;
    /**
     * Key passed to AppData.getInfoContent to fetch the position text. It is read again on every
     * correspondant refresh, so a changed stored value moves the marker.
     */
    public long info_id;

    private Marker user_marker;
    /**
     * Set only by add_user_marker once user_marker exists. refresh_user_location checks it so it
     * never moves a marker that was never created.
     */
    public boolean isUserMarkerActif = false;

    private Marker correspondant_marker;
    /**
     * When false, refresh_correspondant_location does nothing and the green marker stays where
     * onMapReady put it.
     */
    public boolean is_gps_45=false;

/**
 *  Map zoom and type
 */

    private float MAP_ZOOM_P14=14.0F;
    /**
     * The zoom starts at 14 and follows every camera change through the button and camera-move
     * listeners. The type starts as normal and the type button flips it between normal and
     * satellite.
     */
    private int MAP_TYPE_P14=GoogleMap.MAP_TYPE_NORMAL;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_google_map, container, false);

        mapView = (MapView) rootView.findViewById(R.id.map_view);
        // A MapView hosted in a fragment must receive the fragment's lifecycle calls. onCreate is
        // forwarded here and the remaining callbacks are forwarded at the end of the class.
        mapView.onCreate(savedInstanceState);

        // The map arrives later in onMapReady. Until then mMap is null, which is why every button
        // listener returns early.
        mapView.getMapAsync(this);

        final ImageView img1 = (ImageView) rootView.findViewById(R.id.a14_map_type1);
        img1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Until the map is ready there is nothing to change.
                if (mMap == null) return;
                // Normal becomes satellite, and any other type becomes normal, so repeated taps
                // alternate between the two.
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
                // The zoom is read back from the camera after the move, so a zoom-in from 14
                // stores 15.
                MAP_ZOOM_P14=mMap.getCameraPosition().zoom;
            }});

        final ImageView img3 = (ImageView) rootView.findViewById(R.id.a14_map_zoom_out);
        img3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Until the map is ready there is nothing to change.
                if (mMap == null) return;
                mMap.moveCamera(CameraUpdateFactory.zoomOut());
                MAP_ZOOM_P14=mMap.getCameraPosition().zoom;
            }});

            // The toolbar is shared through PageList and keeps whatever the previous page set, so
            // it is repainted each time this view is created.
            setToolBar();

        return rootView;
    }

      /**
       *  refresh icone to correspondant
       */

    public void refresh_correspondant_location() {

        // correspondant_marker stays null when the map is not ready yet or the stored text was
        // invalid at map-ready time, so both cases return silently.
        if (!is_gps_45 || correspondant_marker==null) return;

        String gps_coodination = AppData.getInfoContent(info_id );
        // Only text that passes Outil.isValidLatLng reaches the parser. Invalid text leaves the
        // marker where it was.
        if (!Outil.isValidLatLng(gps_coodination)) return;

        LatLng latLng = getLatLngFromSqlite (gps_coodination);
        correspondant_marker.setPosition(latLng);

    }

    /**
     *  refresh icone to user
     */

    public void refresh_user_location(MyLocation myLocation) {

        // The caller must pass a non-null location; gps.refresh_user_location returns before
        // calling when it has none.
        if (!isUserMarkerActif) return;

        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        user_marker.setPosition(latLng);

    }

    @Override
    public void onMapReady(GoogleMap m) {

        // mMap is stored first so that setCorrepMarker, the buttons and add_user_marker can use it
        // from now on.
        this.mMap =m;
        setCorrepMarker();

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                // Keeps the stored zoom in step with pinch and drag gestures as well as the
                // buttons.
                MAP_ZOOM_P14 = mMap.getCameraPosition().zoom;
            }
        });
    }

    /**
     * When the text is invalid this returns before touching the map type or camera.
     * correspondant_marker stays null and the map keeps its default view.
     */
    private void setCorrepMarker() {

        String gps_coodination = AppData.getInfoContent(info_id );
        if (!Outil.isValidLatLng(gps_coodination)) return;

        LatLng latLng = getLatLngFromSqlite (gps_coodination);

        mMap.setMapType(MAP_TYPE_P14);
        // Centers on the stored position at the kept zoom, which is 14 the first time.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM_P14));

        // refresh_correspondant_location moves this marker.
        correspondant_marker = mMap.addMarker( new MarkerOptions ().position(latLng).title(title));
        correspondant_marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
    }

     void add_user_marker() {

        // Until the map is ready there is nothing to mark.
        if (mMap == null) return;

        // No location is available yet, so permission is requested and no marker is placed; the
        // user must tap the menu item again.
        MyLocation myLocation = gps.locationHelper.GetBestLocation();

        if (myLocation==null) {
            gps.locationHelper.askPemission();
            return;
        }

        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

        // A later tap replaces the marker of the one before.
        if (user_marker != null) user_marker.remove();
        user_marker = mMap.addMarker( new MarkerOptions ().position(latLng).title("me"));
        user_marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

        // Set only after user_marker exists, so that refresh_user_location can move it from then
        // on.
        isUserMarkerActif = true;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(user_marker.getPosition());
        // the correspondant marker is missing when its stored position is invalid
        if (correspondant_marker != null) {
            builder.include(correspondant_marker.getPosition());
        }
        // The bounds hold the user position and, when present, the correspondant position.
        LatLngBounds bounds = builder.build();

        // The camera fits the bounds with 20 pixels of padding on each side.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));

    }

     void setToolBar() {

        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor( Color.parseColor(Constant.COLOR[pageMenu][3]));
        }

        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[pageMenu][0]));
        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        PageList.toolbar.setTitle(title);

        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });

        // The previous page's items are cleared first so menus do not pile up when this one is
        // inflated.
        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_gps_fixed_white_24dp);

        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // Any menu item click is consumed by returning true, but only tb_m_one_0 places
                // the user marker.
                if (item.getItemId() == R.id.tb_m_one_0) {

                    PageList.clean_debug_msg();
                    add_user_marker();

                }
                return true;
            }
        });
    }

    /**
     * Splits the text on the comma and parses each side. For example "48.85, 2.35" gives
     * LatLng(48.85, 2.35), because Double.parseDouble trims the space. Text with no comma throws
     * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
     */
    private LatLng getLatLngFromSqlite(String gps_coordination) {

        String[] coord =  gps_coordination.split(",");

        PageList.add_debug_msg( "coord[0] : " + coord[0]);
        PageList.add_debug_msg( "coord[1] : " + coord[1]);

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

    /**
     * The remaining lifecycle callbacks are forwarded to mapView so the map resumes, pauses,
     * releases its resources and reacts to low memory together with the fragment.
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
