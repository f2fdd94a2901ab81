/*
 * Drives the app end to end under Robolectric against the stub server: changing the email,
 * switching the language, GPS sharing and the map pages. Each test prepares its users either
 * through the app's sign-up pages or through direct post requests. It then acts on the views and
 * checks both what the screen shows (toasts, texts, markers, camera) and the server Store.
 * Expected texts are read from the server's data.json through ref, so assertions compare the same
 * strings the app receives. The GPS tests grant location permission and simulate a position before
 * sharing starts, and they use waitTicking to advance the main looper so that the app's timers
 * fire.
 */
package com.elrono.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Mail;
import stubserver.Store;

/**
 * Tab 3 (account), live GPS sharing and the map pages. The app's own classes are
 * instrumented so that their clock (System.currentTimeMillis) is the looper's: a sharing time
 * then runs out as the test advances that clock.
 */
@Config(instrumentedPackages = "com.elrono.book")
public class AccountMapTest extends AppTest {

    /**
     * Language ids as keys of the texts section in data.json; EN equals the lang_id that post
     * sends, and FR is the id the server stores after the switch.
     */
    private static final int EN = 3, FR = 1;

    // ------------------------------------------------------------------ account

    @Test
    public void changeEmailWithTheMailedCodes() throws Exception {
        signUpAndLogIn("ann.mail@example.org", "Ann", "Lee", "secret12");
        askEmailChange("ann.new@example.org");
        // Each code is the last one the mail stub holds for that address and purpose; the old and
        // the new address must each confirm.
        type(R.id.a42_old_secret_code, Mail.lastCode("ann.mail@example.org", "email-change-old"));
        type(R.id.a42_new_secret_code, Mail.lastCode("ann.new@example.org", "email-change-new"));
        click(R.id.a42_btn_confirme);
        waitUntil(() -> message(EN, 283).equals(toast()));
        assertTrue(text(R.id.a41_btn_email).startsWith("ann.new@example.org"));
        // The change must reach both the app's local parameter table and the server's user store.
        assertEquals("ann.new@example.org", DbTool.parameterRead("email"));
        assertNotNull(server.store().user("ann.new@example.org"));
        // A fresh login at the new address with the old password through instruction 62;
        // message_code 0 is the success code the test expects.
        assertEquals(0, post("auth", null, 62, "email", "ann.new@example.org", "pwd", "secret12").getInt("message_code"));
    }

    @Test
    public void wrongCodesChangeNothing() throws Exception {
        signUpAndLogIn("ann.codes@example.org", "Ann", "Lee", "secret12");
        askEmailChange("ann.other@example.org");
        // Codes that do not match the mailed ones; the app must then show message 282 and leave
        // the local and server accounts as they were.
        type(R.id.a42_old_secret_code, "0000");
        type(R.id.a42_new_secret_code, "0000");
        click(R.id.a42_btn_confirme);
        waitUntil(() -> message(EN, 282).equals(toast()));
        assertEquals("ann.codes@example.org", DbTool.parameterRead("email"));
        assertNotNull(server.store().user("ann.codes@example.org"));
        assertEquals(null, server.store().user("ann.other@example.org"));
    }

    @Test
    public void changeAppLanguage() throws Exception {
        signUpAndLogIn("ann.lang@example.org", "Ann", "Lee", "secret12");
        drawer(R.id.nav3);
        click(R.id.a41_btn_lang);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        int fr = 0;
        while (!items[fr].toString().startsWith("FR")) fr++;
        dialog.clickOnItem(fr);
        // Message 229 is expected in French, so toasts already follow the new language.
        waitUntil(() -> message(FR, 229).equals(toast()));
        assertEquals(trad(FR, 84), text(R.id.a41_txt_lang));
        // The drawer's titles are rebuilt from lang_trad texts in the new language.
        assertEquals(trad(FR, 11), ((NavigationView) view(R.id.nav_view)).getMenu().findItem(R.id.nav3).getTitle().toString());
        assertEquals(FR, server.store().user("ann.lang@example.org").langId);
    }

    @Test
    public void gpsSharingSettingsShowTheTimeLeftAndStartTheTimer() throws Exception {
        allowLocation();
        signUpAndLogIn("ann.gps@example.org", "Ann", "Lee", "secret12");
        // A position must exist before sharing starts, so the first timed send has something to
        // send.
        setPosition(48.1, 2.2);
        drawer(R.id.nav3);
        assertTrue(text(R.id.a41_btn_gps).startsWith("OFF"));
        share(10, 30);
        Store.User me = server.store().user("ann.gps@example.org");
        // gpsSet holds the rate (30 s); gpsUntil lies 10 minutes after the request, so "more than
        // 9 minutes from now" allows for the time the steps took.
        assertEquals(30, me.gpsSet);
        assertTrue(me.gpsUntil > Store.now() + 9 * 60000L);
        activity.onBackPressed();
        waitUntil(() -> view(R.id.a41_btn_gps) != null);
        // The label shows the whole minutes left, 9 or 10 depending on whether a minute boundary
        // has passed; the label itself is the failure message.
        assertTrue(text(R.id.a41_btn_gps), text(R.id.a41_btn_gps).matches("(9|10) " + Constant.SINCE_UNIT[3] + " .*"));
        // The send happens on the sharing timer, so the clock is ticked until the server holds
        // "lat,lon", written without a space.
        waitTicking(() -> "48.1,2.2".equals(server.store().liveInfo(me.id).content));
    }

    // ------------------------------------------------------------------ live positions

    @Test
    public void livePositionsGoBothWaysUntilTheTimeRunsOut() throws Exception {
        allowLocation();
        String partner = partnerSharing("ann.live@example.org", "bob.live@example.org", "48.85,2.35");
        setPosition(48.8, 2.3);
        drawer(R.id.nav3);
        share(5, 30); // the partner asks for 10 s: 80 goes every 10 s
        drawer(R.id.nav2);
        // Taps the photo frame of Bob's row in the connections list, then the row of his live
        // position info, which opens the map.
        tapRow(R.id.v31_lista, "Bob", R.id.a31a_fl_photo);
        tapRow(R.id.v13_list, "Live position", 0);
        GoogleMap map = map();
        assertEquals(new LatLng(48.85, 2.35), only(map).getPosition());

        // The partner reports a new position through instruction 81, as its own device would; the
        // app only sees it on a later timed request, hence waitTicking.
        post("public", partner, 81, "content_txt", "48.9,2.4");
        waitTicking(() -> new LatLng(48.9, 2.4).equals(only(map).getPosition()));
        long me = server.store().user("ann.live@example.org").id;
        // In the meantime the app's own timed send has put its position on the server.
        assertEquals("48.8,2.3", server.store().liveInfo(me).content);
        activity.onBackPressed();
        waitUntil(() -> row(R.id.v13_list, "48.9,2.4") != null);

        // After 5 minutes the timer stops and the device GPS is asked every 5 s again, instead of 30.
        assertEquals(30000, gpsInterval());
        // Each step advances one second; with a 5 minute share, about 300 steps pass before the
        // timer stops and the request interval returns to 5 s.
        waitTicking(() -> gpsInterval() == 5000);
        // A new device position followed by another minute: with sharing over, this position must
        // not reach the server, which the last assertion checks.
        setPosition(49.0, 2.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Requests go out one after the other: once the pull's reply (17) is in, any later
        // position would be too.
        pull(R.id.swipe_container_13);
        // Message 250 shows once the pull's reply has been handled.
        waitUntil(() -> message(EN, 250).equals(toast()));
        assertEquals("48.8,2.3", server.store().liveInfo(me).content);
    }

    // ------------------------------------------------------------------ map pages

    @Test
    public void partnersLivePositionOnTheMap() throws Exception {
        allowLocation();
        partnerSharing("ann.map@example.org", "bob.map@example.org", "48.85,2.35");
        setPosition(48.8, 2.3);
        // Taps the group layout inside the "Friends" row; the next call, with child 0, taps Bob's
        // row itself.
        tapRow(R.id.v11_list, "Friends", R.id.a11_LL_group);
        tapRow(R.id.v12_list, "Bob", 0);
        waitUntil(() -> row(R.id.v13_list, "Live position") != null);
        // The zoom button tapped before the map is ready must change nothing, so the zoom read
        // below is the baseline.
        tapMapButtonEarly(row(R.id.v13_list, "Live position"), R.id.a14_map_zoom_in);
        GoogleMap map = map();
        LatLng partner = new LatLng(48.85, 2.35);
        assertEquals(partner, only(map).getPosition());
        assertEquals(partner, map.getCameraPosition().target);
        float zoom = map.getCameraPosition().zoom;
        click(R.id.a14_map_zoom_in);
        // Each zoom button moves the zoom by exactly one level; 0.001 absorbs float rounding.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);
        click(R.id.a14_map_zoom_out);
        assertEquals(zoom, map.getCameraPosition().zoom, 0.001);
        click(R.id.a14_map_type1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // On the map page this toolbar item adds the device position as a second marker and fits
        // the camera so that both points are visible.
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        idle();
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(48.8, 2.3), map.getMarkers().get(1).getPosition());
        assertTrue(inView(map, partner) && inView(map, new LatLng(48.8, 2.3)));
    }

    @Test
    public void ownPositionInfoFromTheDeviceAndByTappingTheMap() throws Exception {
        allowLocation();
        signUpAndLogIn("ann.pos@example.org", "Ann", "Lee", "secret12");
        setPosition(43.6, 1.44);
        drawer(R.id.nav1);
        // The same toolbar id opens the creation page on tab 1, whose a22_ll holds one child per
        // info type.
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        waitUntil(() -> view(R.id.a22_ll) != null);
        ViewGroup types = view(R.id.a22_ll);
        // The child for info type 40, which the final server check looks for;
        // getCreateIndexFromInfotype turns the type into the child's position.
        types.getChildAt(Constant.getCreateIndexFromInfotype(40)).performClick();
        idle();
        tapMapButtonEarly(view(R.id.a22_img_content), R.id.a14_map_type1);
        // The info content separates latitude and longitude with a comma and a space, unlike the
        // live info's "lat,lon".
        assertEquals("43.6, 1.44", text(R.id.a22_content));
        GoogleMap map = map();
        assertEquals(new LatLng(43.6, 1.44), only(map).getPosition());

        MapView mapView = view(R.id.map_view);
        // 40 px right of the centre and 30 px above it; with the camera on the device position and
        // screen y growing downward, both latitude and longitude increase.
        tap(mapView, mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f - 30);
        LatLng tapped = only(map).getPosition();
        assertTrue(tapped.latitude > 43.6 && tapped.longitude > 1.44);
        assertEquals(tapped.latitude + ", " + tapped.longitude, text(R.id.a22_content));

        type(R.id.a22_title, "Home");
        // Saves the info; message 230 confirms it.
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        waitUntil(() -> message(EN, 230).equals(toast()));
        long me = server.store().user("ann.pos@example.org").id;
        // get() throws if no type-40 info was saved, which fails the test.
        Store.Info info = server.store().infosOf(me).stream().filter(i -> i.type == 40).findFirst().get();
        assertEquals(tapped.latitude + ", " + tapped.longitude, info.content);
    }

    @Test
    public void myLiveInfoOnTheMapFollowsMyPosition() throws Exception {
        allowLocation();
        signUpAndLogIn("ann.me@example.org", "Ann", "Lee", "secret12");
        setPosition(45.5, 4.8);
        drawer(R.id.nav3);
        // Five minutes, with a send every 6 s.
        share(5, 6);
        drawer(R.id.nav1);
        waitUntil(() -> row(R.id.v21_list, "Live position") != null);
        tapMapButtonEarly(row(R.id.v21_list, "Live position").findViewById(R.id.a21_image), R.id.a14_map_zoom_out);
        GoogleMap map = map();
        // Until the first timed send, the marker sits at (0, 0); ticking then moves it to the
        // device position.
        assertEquals(new LatLng(0, 0), only(map).getPosition());
        waitTicking(() -> new LatLng(45.5, 4.8).equals(only(map).getPosition()));
        long me = server.store().user("ann.me@example.org").id;
        assertEquals("45.5,4.8", server.store().liveInfo(me).content);
    }

    // ------------------------------------------------------------------ helpers

    /** From tab 3: the email button's dialog with a new address, then p42 (22 sent). */
    private void askEmailChange(String newEmail) {
        drawer(R.id.nav3);
        click(R.id.a41_btn_email);
        // The latest dialog is the one the email button just opened; its positive button sends the
        // request.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.a11_new_email)).setText(newEmail);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> view(R.id.a42_btn_confirme) != null);
    }

    /** From tab 3: P42_GPS, picks the duration and the rate, confirms (83). */
    private void share(int minutes, int seconds) throws Exception {
        click(R.id.a41_btn_gps);
        waitUntil(() -> view(R.id.a42_gps_btn_confirme) != null);
        // Labels are built as "<number> <unit>", with the unit words at index 3 for the duration
        // and index 1 for the rate, matching the spinner items.
        pick(R.id.a42_gps_sp_duration, minutes + " " + Constant.SINCE_UNIT[3]);
        pick(R.id.a42_gps_sp_rate, seconds + " " + Constant.SINCE_UNIT[1]);
        click(R.id.a42_gps_btn_confirme);
        // Message 280 confirms that the server accepted the settings.
        waitUntil(() -> message(EN, 280).equals(toast()));
    }

    private void pick(int spinner, String label) {
        Spinner s = view(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // Selects the last item equal to the label; if none matches, the assertion below fails
            // and reports the label.
            if (label.equals(s.getItemAtPosition(i))) s.setSelection(i);
        }
        assertEquals(label, s.getSelectedItem());
    }

    /**
     * Me and a partner, registered on the server; we are connections, the partner is in a book
     * of mine ("Friends"), and shares its live position (at "lat,lon", sent every 10 s) with me
     * through a book of its own that holds me. Then I log in through the app.
     */
    private String partnerSharing(String me, String partner, String position) throws Exception {
        String mine = peerSignUp(me, "Ann", "Lee");
        String theirs = peerSignUp(partner, "Bob", "Ray");
        post("public", theirs, 19, "string_array", new JSONArray().put(me), "correspondant_msg", "hi");
        post("public", mine, 19, "string_array", new JSONArray().put(partner), "correspondant_msg", "hi");
        long myId = server.store().user(me).id;
        long theirId = server.store().user(partner).id;
        // Instruction 2 creates a book and returns its grp_id; instruction 5 adds members to it.
        long book = post("public", theirs, 2, "group_name", "Family").getLong("grp_id");
        post("public", theirs, 5, "group_id", book, "long_array", new JSONArray().put(myId));
        // Instruction 44 puts the partner's live info into the book that holds me, which is what
        // lets me see it.
        post("public", theirs, 44, "group_id", book, "long_array_2", new JSONArray().put(server.store().liveInfo(theirId).id));
        long myBook = post("public", mine, 2, "group_name", "Friends").getLong("grp_id");
        post("public", mine, 5, "group_id", myBook, "long_array", new JSONArray().put(theirId));
        // Instruction 83 starts the partner's sharing: a send every 10 s, for 60 minutes.
        post("public", theirs, 83, "gps_set", 10, "gps_timer_minute", 60);
        post("public", theirs, 81, "content_txt", position);
        // The app has been on its login page since startup; logging in only now lets the first
        // sync see all of this setup.
        waitUntil(() -> view(R.id.btn_login) != null);
        logIn(me, "secret12");
        return theirs;
    }

    private void allowLocation() {
        // Must run before the app registers for GPS, otherwise no location request exists.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private void setPosition(double lat, double lon) {
        // The GPS provider, the same one gpsInterval inspects.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Both timestamps come from the instrumented clocks, so the fix counts as current for the
        // app.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /** The period of the device GPS registration, in ms. */
    private long gpsInterval() {
        List<LocationRequest> requests = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER);
        // Exactly one registration: the test fails if the app left an older request in place or
        // has none.
        assertEquals(1, requests.size());
        return requests.get(0).getIntervalMillis();
    }

    /** Runs the app's clock a second per step until the condition holds. */
    private void waitTicking(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /** The row of a list showing that text, once laid out. */
    private View row(int list, String text) {
        RecyclerView rv = view(list);
        // Null while the list is not on screen, so that waitUntil can keep polling.
        if (rv == null) return null;
        // Only children that are laid out are searched, so rows scrolled out of view are not
        // found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) return rv.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // A partial text match, searched depth first through nested groups.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the row showing that text (or the view child of it). */
    private void tapRow(int list, String text, int child) {
        waitUntil(() -> row(list, text) != null);
        View r = row(list, text);
        // Child 0 means the row itself; performClick returns false when no click listener is set,
        // which fails the assertion.
        assertTrue((child == 0 ? r : r.findViewById(child)).performClick());
        idle();
    }

    /** Opens a map by that tap, then taps a map button before the map is ready: nothing happens. */
    private void tapMapButtonEarly(View opener, int button) {
        assertTrue(opener.performClick());
        // Runs the pending fragment transaction, so the map page and its buttons exist before the
        // early tap.
        activity.getFragmentManager().executePendingTransactions();
        click(button);
    }

    /** The map of the map view on screen, once it is ready. */
    private GoogleMap map() {
        waitUntil(() -> view(R.id.map_view) != null);
        // One-element array, so the callback lambda can store the map.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(R.id.map_view)).getMapAsync(m -> map[0] = m);
        // Also waits for a first marker, so callers can use only() straight away.
        waitUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    private static Marker only(GoogleMap map) {
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        return markers.get(0);
    }

    private boolean inView(GoogleMap map, LatLng p) {
        MapView v = view(R.id.map_view);
        CameraPosition c = map.getCameraPosition();
        // At zoom z the world is 256·2^z px wide, so one pixel covers 360/(256·2^z) degrees; at
        // zoom 10 that is 360/262144 ≈ 0.00137°. The same scale is applied to latitude, and the
        // point is in view if its offset fits within half the view.
        double degreesPerPixel = 360 / (256 * Math.pow(2, c.zoom));
        return Math.abs(p.longitude - c.target.longitude) / degreesPerPixel <= v.getWidth() / 2.0
                && Math.abs(p.latitude - c.target.latitude) / degreesPerPixel <= v.getHeight() / 2.0;
    }

    private void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap on the map.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A text of the server's reference data: message or lang_trad row "code" in that language. */
    private static String message(int lang, int code) {
        return ref(lang, "message", code);
    }

    private static String trad(int lang, int code) {
        return ref(lang, "lang_trad", code);
    }

    /**
     * Loaded on the first ref call and then kept for all later tests.
     */
    private static JSONObject data;

    private static String ref(int lang, String table, int code) {
        try {
            if (data == null) {
                // Relative path, resolved from the working directory of the test run.
                data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
            }
            // The path is texts, then the language id as a string, then the table; each row holds
            // the code first and the text last.
            JSONArray rows = data.getJSONObject("texts").getJSONObject(String.valueOf(lang)).getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                if (row.getInt(0) == code) return row.getString(row.length() - 1);
            }
        } catch (Exception e) {
            // File and JSON errors are rethrown unchecked, so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
        // Reached only when no row carries that code.
        throw new AssertionError("no " + table + " " + code);
    }
}
