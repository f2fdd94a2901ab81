/*
 * Each test first creates its people on the server. mail() builds every address from a short name
 * plus a per-instance tag, and each person's session is kept in sessions, so setup requests can be
 * posted as them before "me" logs in. link makes two people connected by having each invite the
 * other; invite and shareWithMe create the requests and shares the pages then show.
 * ContactsProvider answers contact queries with the rows a test sets. The row helpers scroll a
 * position into view before reading it and fail when no row appears.
 */
package com.elrono.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrono.book.app.AppData;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Mail;
import stubserver.Store;

/**
 * Tab 2 (connections): invite, the requests both ways, the connections list with its
 * search and sort, deleting a connection, a connection's infos and books. "me" and the other people
 * get accounts on the server first; then "me" logs in through the login page and opens tab 2 from
 * the drawer.
 */
public class ConnectionsTest extends AppTest {

    /**
     * One day in milliseconds, 86,400,000. Tests age a request by DAY plus one minute to push it
     * past the 24-hour resend limit.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * nanoTime in base 36 makes a short suffix that keeps each instance's addresses new; the
     * search test also types it.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);
    /**
     * Maps short names to the sessions returned by peerSignUp.
     */
    private final Map<String, String> sessions = new HashMap<>();

    // ------------------------------------------------------------------ jobs

    @Test
    public void inviteContactsAndConnectionsOfConnections() throws Exception {
        person("me", "Me", "Myself");
        person("ann", "Ann", "Archer");
        person("bob", "Bob", "Baker");
        link("me", "ann");
        link("ann", "bob");
        // Robolectric registers the provider under the contacts authority, so the invite page's
        // queries reach it.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Ann is both a phone contact and a connection, so the contacts list must leave her out.
        contacts.rows = new String[][]{{mail("carl"), "Carl Cole"}, {mail("eve"), "Eve East"}, {mail("ann"), "Ann Archer"}};
        logInToTab2();

        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        waitUntil(() -> view(R.id.v32_list) != null);
        // Opening the invite page asks for a permission with request code 3; until it is granted,
        // the contacts list has no adapter.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(((RecyclerView) view(R.id.v32_list)).getAdapter());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not answer permission requests, so the grant is set on the application
        // and the result is delivered to the activity by hand.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // My phone's contacts that are not my connections yet, and the connections of my connections.
        assertEquals(Arrays.asList("Carl Cole", "Eve East"), rows(R.id.v32_list, R.id.a32_name));
        // Bob is connected only to Ann, so he appears as a connection of a connection.
        assertEquals(Arrays.asList("Bob Baker"), rows(R.id.v32_list2, R.id.a32_name));

        type(R.id.a32_name_search, "carl");
        assertEquals(Arrays.asList(mail("carl")), rows(R.id.v32_list, R.id.a32_email));
        // Select all ticks only the rows left by the search, Carl; Eve gets no request.
        click(R.id.a32_select_all);
        row(R.id.v32_list2, 0).findViewById(R.id.a32_checkBox).performClick();
        type(R.id.a32_message, "Join my address book");
        // A typed address adds Dave, who has no account, and he gets an invitation mail.
        type(R.id.a32_email, mail("dave"));
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);

        // Toast 223 marks the send.
        waitUntil(() -> AppData.getMessage(223).equals(toast()));
        Store st = server.store();
        for (String who : new String[]{"carl", "bob", "dave"}) {
            assertEquals("Join my address book", st.request(id("me"), mail(who)).msg);
        }
        // Exactly three requests exist, so nobody got a second one.
        assertEquals(3, st.requestsFrom(id("me")).size());
        // Mail.lines holds one entry per mail, containing "to=<address> kind=<kind>".
        assertTrue(Mail.lines().stream().anyMatch(l -> l.contains("to=" + mail("dave") + " kind=invitation")));
        // The page starts over: the invited people left both lists and the fields are empty.
        assertEquals(Arrays.asList("Eve East"), rows(R.id.v32_list, R.id.a32_name));
        assertEquals(0, count(R.id.v32_list2));
        assertEquals("", text(R.id.a32_email));
        assertEquals("", text(R.id.a32_name_search));
        // Nobody is ticked again, so a second send with only the kept message sends nothing.
        for (int list : new int[]{R.id.v32_list, R.id.v32_list2}) {
            for (int i = 0; i < count(list); i++) {
                assertFalse(((CheckBox) row(list, i).findViewById(R.id.a32_checkBox)).isChecked());
            }
        }
        // Sending again with nobody ticked leaves the count at three.
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        idle();
        assertEquals(3, st.requestsFrom(id("me")).size());
    }

    @Test
    public void sentRequestsCancelAndResend() throws Exception {
        person("me", "Me", "Myself");
        invite("me", "Please join", "xena", "yuri");
        // Moving created back by a day plus a minute makes Xena's request older than 24 hours.
        server.store().request(id("me"), mail("xena")).created -= DAY + 60000;
        logInToTab2();
        showList(2);

        assertEquals(Arrays.asList(mail("xena"), mail("yuri")), rows(R.id.v31_listc, R.id.a31c_email));
        assertEquals(Arrays.asList("Please join", "Please join"), rows(R.id.v31_listc, R.id.a31c_msg));
        // Only the request older than 24 h can be sent again.
        assertTrue(row(R.id.v31_listc, 0).findViewById(R.id.a31c_bt_resend).isShown());
        assertFalse(row(R.id.v31_listc, 1).findViewById(R.id.a31c_bt_resend).isShown());

        // Swiping Yuri's row and tapping the revealed button cancels the request: toast 225, and
        // it is gone from the server.
        swipeAndTap(R.id.v31_listc, row(R.id.v31_listc, 1));
        waitUntil(() -> AppData.getMessage(225).equals(toast()));
        assertNull(server.store().request(id("me"), mail("yuri")));
        assertEquals(Arrays.asList(mail("xena")), rows(R.id.v31_listc, R.id.a31c_email));

        // A resend tap that lands while the list is being rebuilt comes before the real resend
        // with the edited message.
        tapWhileRebuilt(R.id.v31_listc, R.id.a31c_bt_resend);
        ((TextView) row(R.id.v31_listc, 0).findViewById(R.id.a31c_msg)).setText("Second try");
        click(row(R.id.v31_listc, 0).findViewById(R.id.a31c_bt_resend));
        waitUntil(() -> AppData.getMessage(223).equals(toast()));
        Store.Request r = server.store().request(id("me"), mail("xena"));
        assertEquals("Second try", r.msg);
        // The resend sets the request's time back to now, so it is less than a day old and the
        // resend button is hidden again.
        assertTrue(Store.now() - r.created < DAY);
        assertEquals(Arrays.asList("Second try"), rows(R.id.v31_listc, R.id.a31c_msg));
        assertFalse(row(R.id.v31_listc, 0).findViewById(R.id.a31c_bt_resend).isShown());
    }

    @Test
    public void receivedRequestsAcceptAndRefuse() throws Exception {
        person("me", "Me", "Myself");
        person("ann", "Ann", "Archer");
        person("bob", "Bob", "Baker");
        invite("ann", "Hello from Ann", "me");
        invite("bob", "Hello from Bob", "me");
        logInToTab2();
        showList(1);
        assertEquals(Arrays.asList("Ann Archer", "Bob Baker"), rows(R.id.v31_listb, R.id.a31b_name));
        assertEquals(Arrays.asList("Hello from Ann", "Hello from Bob"), rows(R.id.v31_listb, R.id.a31b_msg));

        // A tap that lands while the list is rebuilt must not accept, so the store still shows no
        // connection right after it.
        tapWhileRebuilt(R.id.v31_listb, R.id.a31b_bt_accept);
        assertFalse(server.store().connected(id("me"), id("ann")));
        click(row(R.id.v31_listb, 0).findViewById(R.id.a31b_bt_accept));
        waitUntil(() -> AppData.getMessage(224).equals(toast()));
        assertTrue(server.store().connectionsOf(id("ann")).contains(id("me")));
        assertTrue(server.store().connectionsOf(id("me")).contains(id("ann")));
        assertEquals(Arrays.asList("Bob Baker"), rows(R.id.v31_listb, R.id.a31b_name));
        // The drawer's connections count rises to 1.
        assertTrue(drawerCount().endsWith(": 1"));

        swipeAndTap(R.id.v31_listb, row(R.id.v31_listb, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> AppData.getMessage(226).equals(toast()));
        // After toast 226, Bob's request is gone and no connection was made.
        assertNull(server.store().request(id("bob"), mail("me")));
        assertFalse(server.store().connected(id("me"), id("bob")));
        assertEquals(0, count(R.id.v31_listb));
        showList(0);
        assertEquals(Arrays.asList("Ann Archer"), rows(R.id.v31_lista, R.id.a31a_name));
    }

    @Test
    public void connectionsListAndPullToRefresh() throws Exception {
        person("me", "Me", "Myself");
        person("ann", "Ann", "Archer");
        person("bob", "Bob", "Baker");
        person("carl", "Carl", "Cole");
        link("me", "ann");
        link("me", "bob");
        long book = post("public", sessions.get("me"), 2, "group_name", "Work").getLong("grp_id");
        post("public", sessions.get("me"), 5, "group_id", book, "long_array", new JSONArray().put(id("ann")));
        // Sharing Ann's live info with me in a book of hers makes her info count "1".
        shareWithMe("ann", server.store().liveInfo(id("ann")).id);
        Store.User ann = server.store().user(id("ann"));
        // A photo set in the store with a new date is downloaded by the app into its local
        // database.
        ann.photo = png();
        ann.photoDate = Store.now();
        logInToTab2();

        // The photo slot holds an ImageView once the download is done; before that it shows
        // initials.
        waitUntil(() -> photo(0) instanceof ImageView);
        assertEquals(Arrays.asList("Ann Archer", "Bob Baker"), rows(R.id.v31_lista, R.id.a31a_name));
        assertEquals(Arrays.asList(mail("ann"), mail("bob")), rows(R.id.v31_lista, R.id.a31a_email));
        assertEquals(Arrays.asList("1", "0"), rows(R.id.v31_lista, R.id.a31_nb_info));
        assertArrayEquals(ann.photo, DbTool.get_photo(id("ann")));
        // Bob has no photo, so his slot shows his initials as text.
        assertEquals("BB", ((TextView) photo(1)).getText().toString());
        // The books strip: the phone sign, then one sign per book the person is in.
        assertEquals(2, ((ViewGroup) row(R.id.v31_lista, 0).findViewById(R.id.a31a_ll_books)).getChildCount());
        assertEquals(1, ((ViewGroup) row(R.id.v31_lista, 1).findViewById(R.id.a31a_ll_books)).getChildCount());
        // The "since" text ends with the second SINCE_UNIT entry.
        assertTrue(rows(R.id.v31_lista, R.id.a31a_since).get(0).endsWith(" " + Constant.SINCE_UNIT[1]));

        // Carl connects after the app has loaded the list, so only the pull can bring him in:
        // toast 251, a third row, and a drawer count of 3.
        link("carl", "me");
        pullOffline(R.id.swipe_container_31);
        pull(R.id.swipe_container_31);
        waitUntil(() -> AppData.getMessage(251).equals(toast()));
        assertEquals(Arrays.asList("Ann Archer", "Bob Baker", "Carl Cole"), rows(R.id.v31_lista, R.id.a31a_name));
        assertTrue(drawerCount().endsWith(": 3"));
    }

    @Test
    public void searchAndSortConnections() throws Exception {
        person("me", "Me", "Myself");
        person("mia", "Mia", "Clark");
        person("zoe", "Zoe", "Adams");
        person("amy", "Amy", "Brown");
        // Connected in this order, so that date, last name and first name each give another order.
        for (String who : new String[]{"mia", "zoe", "amy"}) {
            link("me", who);
            long t = Store.now();
            while (Store.now() == t) {
                Thread.yield();
            }
        }
        logInToTab2();
        // The default order is by last name: Adams, Brown, Clark.
        List<String> byLastName = Arrays.asList("Zoe Adams", "Amy Brown", "Mia Clark");
        assertEquals(byLastName, names());
        // A first click on a sort button sorts ascending and a repeated click reverses. sort_2
        // sorts by first name, sort_3 by connection time (Mia, Zoe, Amy), and sort_1 by last name
        // again.
        click(R.id.a31_sort_2);
        assertEquals(Arrays.asList("Amy Brown", "Mia Clark", "Zoe Adams"), names());
        click(R.id.a31_sort_2);
        assertEquals(Arrays.asList("Zoe Adams", "Mia Clark", "Amy Brown"), names());
        click(R.id.a31_sort_3);
        assertEquals(Arrays.asList("Mia Clark", "Zoe Adams", "Amy Brown"), names());
        click(R.id.a31_sort_3);
        assertEquals(Arrays.asList("Amy Brown", "Zoe Adams", "Mia Clark"), names());
        click(R.id.a31_sort_1);
        assertEquals(byLastName, names());
        click(R.id.a31_sort_1);
        assertEquals(Arrays.asList("Mia Clark", "Amy Brown", "Zoe Adams"), names());

        // The search matches part of a last name, and also part of the address, as "mia." plus the
        // tag shows.
        type(R.id.a31_name_search, "brow");
        assertEquals(Arrays.asList("Amy Brown"), names());
        type(R.id.a31_name_search, "mia." + tag);
        assertEquals(Arrays.asList("Mia Clark"), names());
    }

    @Test
    public void deleteConnection() throws Exception {
        person("me", "Me", "Myself");
        person("ann", "Ann", "Archer");
        link("me", "ann");
        logInToTab2();
        assertEquals(Arrays.asList("Ann Archer"), names());

        // Swipe, tap and confirm delete the connection on both sides, with toast 275.
        swipeAndTap(R.id.v31_lista, row(R.id.v31_lista, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> AppData.getMessage(275).equals(toast()));
        assertFalse(server.store().connected(id("me"), id("ann")));
        assertTrue(server.store().connectionsOf(id("ann")).isEmpty());
        assertEquals(0, count(R.id.v31_lista));
        assertTrue(drawerCount().endsWith(": 0"));
    }

    @Test
    public void connectionInfos() throws Exception {
        person("me", "Me", "Myself");
        person("ann", "Ann", "Archer");
        link("me", "ann");
        // Ann has two infos, type 10 with text and type 20 with her address; only the note is
        // shared with me at first.
        long note = info("ann", 10, "Note", "Back on Monday");
        long email = info("ann", 20, "Mail", mail("ann"));
        long book = shareWithMe("ann", note);
        logInToTab2();
        assertEquals(Arrays.asList("1"), rows(R.id.v31_lista, R.id.a31_nb_info));

        // Tapping the info count opens the connection's info page, titled with the name.
        click(row(R.id.v31_lista, 0).findViewById(R.id.a31_nb_info));
        waitUntil(() -> view(R.id.v13_list) != null);
        assertEquals("Ann Archer", text(R.id.a13_name));
        assertEquals(Arrays.asList("Note"), rows(R.id.v13_list, R.id.a13_title));

        // Request 44 shares the mail info later; a pull on the info page brings it in with toast
        // 250.
        post("public", sessions.get("ann"), 44, "group_id", book, "long_array_2", new JSONArray().put(email));
        pull(R.id.swipe_container_13);
        waitUntil(() -> AppData.getMessage(250).equals(toast()));
        assertEquals(Arrays.asList("Note", "Mail"), rows(R.id.v13_list, R.id.a13_title));

        click(row(R.id.v13_list, 0));
        waitUntil(() -> view(R.id.a14_msg_text_view) != null);
        assertEquals("Note", PageList.toolbar.getTitle().toString());
        assertEquals("Back on Monday", text(R.id.a14_msg_text_view));

        // The toolbar's navigation arrow, found by its position, returns to the info list.
        PageList.toolbar.getChildAt(navigationIndex()).performClick();
        waitUntil(() -> view(R.id.v13_list) != null);
        click(row(R.id.v13_list, 1));
        // The type 20 info opens a mailto intent instead of a page.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("mailto:" + mail("ann"), opened.getDataString());
    }

    @Test
    public void connectionBooks() throws Exception {
        person("me", "Me", "Myself");
        person("ann", "Ann", "Archer");
        link("me", "ann");
        long work = post("public", sessions.get("me"), 2, "group_name", "Work").getLong("grp_id");
        long home = post("public", sessions.get("me"), 2, "group_name", "Home").getLong("grp_id");
        post("public", sessions.get("me"), 5, "group_id", work, "long_array", new JSONArray().put(id("ann")));
        logInToTab2();
        // The strip shows the phone sign and the one book Ann is in.
        assertEquals(2, ((ViewGroup) row(R.id.v31_lista, 0).findViewById(R.id.a31a_ll_books)).getChildCount());

        // Tapping the strip opens the book page for Ann, titled with her name.
        click(row(R.id.v31_lista, 0).findViewById(R.id.a31a_ll_books));
        waitUntil(() -> view(R.id.v32b_add_book_list) != null);
        assertEquals("Ann Archer", PageList.toolbar.getTitle().toString());
        // Both of my books are listed in the order they were created, each switch showing whether
        // Ann is a member.
        assertEquals(Arrays.asList("Work", "Home"), rows(R.id.v32b_add_book_list, R.id.a32b_add_book_name));
        // Home's sign is saved so that after the save the strip can be checked for it in place of
        // Work's.
        String homeSign = ((TextView) ((ViewGroup) row(R.id.v32b_add_book_list, 1).findViewById(R.id.a32b_add_book_img)).getChildAt(0)).getText().toString();
        assertTrue(bookSwitch(0).isChecked());
        assertFalse(bookSwitch(1).isChecked());
        bookSwitch(0).performClick();
        bookSwitch(1).performClick();
        // tb_m_save_0 sends the changed switches; on the server Ann moves from Work to Home.
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_save_0, 0);

        waitUntil(() -> server.store().isMember(home, id("ann")) && !server.store().isMember(work, id("ann")));
        // Back on the list, Ann still has two signs, and the second is now Home's.
        waitUntil(() -> view(R.id.v31_lista) != null && count(R.id.v31_lista) == 1
                && ((TextView) ((ViewGroup) row(R.id.v31_lista, 0).findViewById(R.id.a31a_ll_books)).getChildAt(1)).getText()
                        .equals(homeSign));
        assertEquals(2, ((ViewGroup) row(R.id.v31_lista, 0).findViewById(R.id.a31a_ll_books)).getChildCount());
        assertTrue(drawerCount().endsWith(": 1"));
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void inviteNeedsMessageAndValidAddress() throws Exception {
        person("me", "Me", "Myself");
        logInToTab2();
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        waitUntil(() -> view(R.id.v32_list) != null);

        // Nothing chosen and no message.
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        assertEquals(AppData.getMessage(219), toast());
        // Clears the recorded toasts, so the next check sees only the new one.
        ShadowToast.reset();
        type(R.id.a32_message, "Join me");
        // An address without an @ is rejected with the same toast; after idle, the store confirms
        // no request was posted.
        type(R.id.a32_email, "dave-at-nowhere");
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        assertEquals(AppData.getMessage(219), toast());
        idle();
        assertTrue(server.store().requestsFrom(id("me")).isEmpty());
    }

    @Test
    public void refusedActions() throws Exception {
        person("me", "Me", "Myself");
        person("ann", "Ann", "Archer");
        person("bob", "Bob", "Baker");
        link("me", "ann");
        long book = post("public", sessions.get("me"), 2, "group_name", "Work").getLong("grp_id");
        post("public", sessions.get("me"), 5, "group_id", book, "long_array", new JSONArray().put(id("ann")));
        invite("bob", "Hello from Bob", "me");
        invite("me", "Please join", "xena");
        server.store().request(id("me"), mail("xena")).created -= DAY + 60000;
        logInToTab2();

        // Someone still in one of my books stays.
        swipeAndTap(R.id.v31_lista, row(R.id.v31_lista, 0));
        assertEquals(AppData.getMessage(274), toast());
        assertTrue(server.store().connected(id("me"), id("ann")));
        assertEquals(Arrays.asList("Ann Archer"), names());

        // Bob takes his request back before I accept it: the server refuses.
        post("public", sessions.get("bob"), 9, "correspondant_email", mail("me"));
        showList(1);
        click(row(R.id.v31_listb, 0).findViewById(R.id.a31b_bt_accept));
        waitUntil(() -> AppData.getMessage(218).equals(toast()));
        assertFalse(server.store().connected(id("me"), id("bob")));

        // A resend needs a message.
        showList(2);
        ((TextView) row(R.id.v31_listc, 0).findViewById(R.id.a31c_msg)).setText("  ");
        click(row(R.id.v31_listc, 0).findViewById(R.id.a31c_bt_resend));
        assertEquals(AppData.getMessage(222), toast());
        idle();
        assertEquals("Please join", server.store().request(id("me"), mail("xena")).msg);
    }

    // ------------------------------------------------------------------ helpers

    /** Phone contacts as the Email data rows of the contacts provider. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Each row is {address, display name}.
         */
        String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each requested column is filled from the row: Email.ADDRESS gets r[0] and any other
            // column r[1]. For example, projection {ADDRESS, DISPLAY_NAME} with row {"carl…",
            // "Carl Cole"} gives {"carl…", "Carl Cole"}.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Email.ADDRESS) ? r[0] : r[1];
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods do nothing; only query is answered.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String mail(String who) {
        // For example, mail("ann") gives "ann.<tag>@example.org".
        return who + "." + tag + "@example.org";
    }

    private long id(String who) {
        return server.store().user(mail(who)).id;
    }

    /** Someone with an account, on their own device. */
    private void person(String who, String first, String last) throws Exception {
        // Signs the person up and keeps their session for posting requests as them.
        sessions.put(who, peerSignUp(mail(who), first, last));
    }

    /** who asks each of the others to connect. */
    private void invite(String who, String msg, String... others) throws Exception {
        JSONArray to = new JSONArray();
        for (String o : others) {
            to.put(mail(o));
        }
        // Request 19 sends one request per address in string_array, all with the same message.
        post("public", sessions.get(who), 19, "string_array", to, "correspondant_msg", msg);
    }

    /** Each asks the other: they are connected. */
    private void link(String a, String b) throws Exception {
        // Two invitations, one in each direction, make the two people connected.
        invite(a, "hi", b);
        invite(b, "hi", a);
    }

    private long info(String who, int type, String title, String content) throws Exception {
        return post("public", sessions.get(who), 30, "content_type", type, "content_txt", content, "info_subject", title).getLong("info_id");
    }

    /** who puts me in a new book of theirs and shares the infos there; returns the book. */
    private long shareWithMe(String who, long... infos) throws Exception {
        // Request 2 creates the book, request 5 adds me, and request 44 shares the given infos;
        // with no infos an empty array is shared.
        long book = post("public", sessions.get(who), 2, "group_name", "Friends").getLong("grp_id");
        post("public", sessions.get(who), 5, "group_id", book, "long_array", new JSONArray().put(id("me")));
        JSONArray shared = new JSONArray();
        for (long i : infos) {
            shared.put(i);
        }
        post("public", sessions.get(who), 44, "group_id", book, "long_array_2", shared);
        return book;
    }

    /** I log in through the login page and open tab 2 from the drawer. */
    private void logInToTab2() {
        // The app must be on the login page before logIn types into it.
        waitUntil(() -> view(R.id.au_login_email) != null);
        logIn(mail("me"), "secret12");
        drawer(R.id.nav2);
        // The adapter check makes sure the connections list has its data before tests read rows.
        waitUntil(() -> view(R.id.v31_lista) != null && ((RecyclerView) view(R.id.v31_lista)).getAdapter() != null);
    }

    /** Taps the list's tab: 0 connections, 1 requests I received, 2 requests I sent. */
    private void showList(int i) {
        // The list tabs are found by position among a31_menu's children; performClick must report
        // that a listener ran.
        assertTrue(((ViewGroup) view(R.id.a31_menu)).getChildAt(i).performClick());
        idle();
    }

    private String drawerCount() {
        return ((NavigationView) view(R.id.nav_view)).getMenu().findItem(R.id.nav2).getTitle().toString();
    }

    private int count(int list) {
        return ((RecyclerView) view(list)).getAdapter().getItemCount();
    }

    private View row(int list, int position) {
        ((RecyclerView) view(list)).scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder h = ((RecyclerView) view(list)).findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", h);
        return h.itemView;
    }

    private List<String> rows(int list, int textId) {
        List<String> texts = new ArrayList<>();
        // The row count is read again on each pass, and each row is scrolled into view before its
        // text is read.
        for (int i = 0; i < count(list); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<String> names() {
        return rows(R.id.v31_lista, R.id.a31a_name);
    }

    private View photo(int position) {
        // The first child of the photo frame is an ImageView once a photo is downloaded, and a
        // TextView with initials otherwise.
        return ((ViewGroup) row(R.id.v31_lista, position).findViewById(R.id.a31a_fl_photo)).getChildAt(0);
    }

    private android.widget.Switch bookSwitch(int position) {
        return row(R.id.v32b_add_book_list, position).findViewById(R.id.a32b_add_book_switch);
    }

    /** Taps the first row's button while the list is being rebuilt, before the row has a position again. */
    private void tapWhileRebuilt(int list, int button) {
        // The button comes from the current holder; notifyDataSetChanged drops the row's position,
        // and the click is made before any layout restores it.
        View v = row(list, 0).findViewById(button);
        ((RecyclerView) view(list)).getAdapter().notifyDataSetChanged();
        click(v);
    }

    private void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    private int navigationIndex() {
        // The navigation button has no id, so its index is found as the first ImageButton child of
        // the toolbar.
        for (int i = 0; i < PageList.toolbar.getChildCount(); i++) {
            if (PageList.toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return i;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 blank bitmap compressed to PNG gives valid image bytes; PNG ignores the quality
        // value.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
