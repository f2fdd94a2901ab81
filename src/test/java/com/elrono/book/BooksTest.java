/*
 * Drives the signed-in app. Each test makes a new account with start(), then acts through the
 * drawer, the toolbar's first menu item, list rows and finger swipes, and checks both the screen
 * and the stub server's store. Changes made on the server behind the app's back, with post,
 * connect or direct store edits, are brought in by restart(), which restarts the app and waits for
 * the books list to be filled again. The row helpers wait for a view holder before touching it.
 * clickRow, back and toolbarItem call idle twice, so work posted during the first pass also runs
 * before the checks.
 */
package com.elrono.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.PageList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


/** The app shell (sync, drawer, logout, back key) and tab 0 (books, members, shared infos). */
public class BooksTest extends AppTest {

    /**
     * The System.nanoTime() suffix gives each instance new addresses, so repeated sign-ups do not
     * collide.
     */
    private final String me = "ann" + System.nanoTime() + "@example.org";
    private final String bob = "bob" + System.nanoTime() + "@example.org";

    @Test
    public void syncAtEachStartFillsTheDrawerAndOpensBooks() throws Exception {
        // A new account shows its name in the drawer header, zero books, zero connections and one
        // info; each count is part of the drawer item's title.
        start();
        assertEquals("Ann Lee", text(R.id.header1));
        assertEquals("Books : 0", drawerTitle(R.id.nav0));
        assertEquals("Infos : 1", drawerTitle(R.id.nav1));
        assertEquals("Connections : 0", drawerTitle(R.id.nav2));
        assertEquals("Settings", drawerTitle(R.id.nav3));
        assertEquals("Exit", drawerTitle(R.id.nav6));
        assertEquals("Log out", drawerTitle(R.id.nav7));

        // Request 2 creates a book on the server and Bob is connected, both without the app
        // knowing; the restart's sync has to bring in both.
        post("public", session(), 2, "group_name", "Trips");
        connect(peerSignUp(bob, "Bob", "Ray"), bob, me);
        restart();
        assertEquals(1, rows(R.id.v11_list));
        assertEquals("Trips", rowText(R.id.v11_list, 0, R.id.a11_grp_name));
        assertEquals("Books : 1", drawerTitle(R.id.nav0));
        assertEquals("Connections : 1", drawerTitle(R.id.nav2));
    }

    @Test
    public void drawerOpensEachTabOnItsPageAndExitCloses() {
        start();
        addBook("Trips");
        // Opening the book moves tab 0 to its member page (v12_list).
        clickRow(R.id.v11_list, 0, R.id.a11_LL_group);
        waitUntil(() -> view(R.id.v12_list) != null);
        drawer(R.id.nav1);
        assertNotNull(view(R.id.v21_list));
        drawer(R.id.nav2);
        assertNotNull(view(R.id.v31_lista));
        drawer(R.id.nav3);
        assertNotNull(view(R.id.a41_btn_email));
        // Coming back to tab 0 lands on the member page that was still open, with the book name as
        // title, so each tab keeps the page it was on.
        drawer(R.id.nav0);
        assertNotNull(view(R.id.v12_list));
        assertEquals("Trips", PageList.toolbar.getTitle().toString());

        // The nav6 item finishes the activity.
        drawer(R.id.nav6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutClearsDataAndLoggingInAgainOpensTheApp() throws Exception {
        start();
        String session = session();
        drawer(R.id.nav1);
        // On the infos tab the toolbar item opens an info page (a22_title), which gives logout a
        // deeper page to clear.
        toolbarItem();
        assertNotNull(view(R.id.a22_title));

        drawer(R.id.nav7);
        // Logout is asynchronous, so the test waits for the login page before checking the cleared
        // state.
        waitUntil(() -> view(R.id.btn_login) != null);
        assertEquals("", DbTool.parameterRead("sessionid"));
        // sqlite_master lists the tables of the database; a count of 0 for name 'info' means the
        // local info table was dropped.
        assertEquals(0, DbTool.getRowNumber("select count(*) from sqlite_master where name = 'info'", null));
        // The server ends the session asynchronously, so its removal is polled.
        waitUntil(() -> server.store().sessionUser(session) == null);

        // After logging in again, the infos tab opens on its list, not on the info page that was
        // open before logout.
        logIn(me, "secret12");
        drawer(R.id.nav1);
        assertNotNull(view(R.id.v21_list));
        assertNull(view(R.id.a22_title));
    }

    @Test
    public void backKeyGoesToTheParentPageThenToThePreviousTab() {
        start();
        addBook("Trips");
        clickRow(R.id.v11_list, 0, R.id.a11_LL_group);
        waitUntil(() -> view(R.id.v12_list) != null);
        // Back from a member page goes to its parent, the books list.
        back();
        assertNotNull(view(R.id.v11_list));
        assertNull(view(R.id.v12_list));

        // Back from the first page of another tab returns to the tab before it, here tab 0's list.
        drawer(R.id.nav3);
        back();
        assertNotNull(view(R.id.v11_list));
        assertNull(view(R.id.a41_btn_email));
    }

    @Test
    public void addBookNeedsANameAndStopsAtTheLimit() {
        // The store's numbers setting is changed before login; with it, adding a second book is
        // refused below.
        server.store().numbers = "1,20";
        start();
        toolbarItem();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK with an empty name leaves the dialog open and creates nothing on the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, server.store().groupsOf(myId()).size());

        ((TextView) dialog.findViewById(R.id.a11_new_grp_name)).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(R.id.v11_list) == 1);
        assertEquals("Trips", rowText(R.id.v11_list, 0, R.id.a11_grp_name));
        assertEquals("Trips", server.store().groupsOf(myId()).get(0).name);
        assertEquals("Books : 1", drawerTitle(R.id.nav0));

        // The second add shows message 287 as a toast and opens no new dialog: the latest dialog
        // is still the first one.
        toolbarItem();
        assertEquals(message(287), toast());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void renameBookBySwipe() {
        start();
        addBook("Trips");
        // A left swipe reveals the row's right button, which opens the rename dialog filled with
        // the current name.
        swipe(R.id.v11_list, 0, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView name = dialog.findViewById(R.id.a11_new_grp_name);
        assertEquals("Trips", name.getText().toString());
        name.setText("Holidays");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rowText(R.id.v11_list, 0, R.id.a11_grp_name).equals("Holidays"));
        assertEquals("Holidays", server.store().groupsOf(myId()).get(0).name);
    }

    @Test
    public void deleteAnEmptyBookBySwipe() {
        start();
        addBook("Trips");
        // A right swipe reveals the left button, which deletes; the empty book is removed on the
        // server and in the drawer count.
        swipe(R.id.v11_list, 0, true);
        waitUntil(() -> rows(R.id.v11_list) == 0);
        assertEquals(0, server.store().groupsOf(myId()).size());
        assertEquals("Books : 0", drawerTitle(R.id.nav0));
    }

    @Test
    public void addAndRemoveBookMembers() throws Exception {
        start();
        // Bob is connected on the server, and the restart syncs him in so he can be offered as a
        // member.
        connect(peerSignUp(bob, "Bob", "Ray"), bob, me);
        restart();
        addBook("Trips");
        long book = server.store().groupsOf(myId()).get(0).id;
        long bobId = server.store().user(bob).id;
        clickRow(R.id.v11_list, 0, R.id.a11_LL_group);
        waitUntil(() -> view(R.id.v12_list) != null);
        assertEquals(0, rows(R.id.v12_list));

        // On the member page the toolbar item opens the list of connections to add; ticking Bob's
        // switch and pressing the item again saves and returns to the member page.
        toolbarItem();
        waitUntil(() -> rows(R.id.v13b_add_cor_list) == 1);
        assertEquals("Bob Ray", rowText(R.id.v13b_add_cor_list, 0, R.id.a13b_add_cor_name));
        clickRow(R.id.v13b_add_cor_list, 0, R.id.a13b_add_cor_switch);
        toolbarItem();
        waitUntil(() -> view(R.id.v12_list) != null && rows(R.id.v12_list) == 1);
        assertEquals("Bob Ray", rowText(R.id.v12_list, 0, R.id.a12_name));
        assertTrue(server.store().isMember(book, bobId));

        // Swiping the member row right and tapping the revealed button removes Bob from the book
        // on the server.
        swipe(R.id.v12_list, 0, true);
        waitUntil(() -> rows(R.id.v12_list) == 0);
        assertFalse(server.store().isMember(book, bobId));
    }

    @Test
    public void chooseTheInfosABookShares() {
        start();
        addBook("Trips");
        long book = server.store().groupsOf(myId()).get(0).id;
        // liveInfo gives the info the store holds for the user; it is the one row offered in the
        // share list.
        long live = server.store().liveInfo(myId()).id;
        // a11_v_info opens the list of infos the book can share.
        clickRow(R.id.v11_list, 0, R.id.a11_v_info);
        waitUntil(() -> view(R.id.v12_info_list) != null && rows(R.id.v12_info_list) == 1);
        clickRow(R.id.v12_info_list, 0, R.id.a12_add_info_switch);
        toolbarItem();
        // Toast 240 marks that the share was saved.
        waitUntil(() -> message(240).equals(toast()));
        assertTrue(server.store().shared(live, book));
        // The info count is at the start of a11_nb_info, so "1 " means the book shares one info.
        assertTrue(rowText(R.id.v11_list, 0, R.id.a11_nb_info).startsWith("1 "));

        // A book that shares infos stays.
        swipe(R.id.v11_list, 0, true);
        // Toast 207 appears with no wait, and the book stays on the server.
        assertEquals(message(207), toast());
        assertEquals(1, server.store().groupsOf(myId()).size());

        // a11_bt_share opens the same list; turning the switch off and saving removes the share
        // and brings the count back to "0 ".
        clickRow(R.id.v11_list, 0, R.id.a11_bt_share);
        waitUntil(() -> view(R.id.v12_info_list) != null && rows(R.id.v12_info_list) == 1);
        clickRow(R.id.v12_info_list, 0, R.id.a12_add_info_switch);
        toolbarItem();
        waitUntil(() -> rowText(R.id.v11_list, 0, R.id.a11_nb_info).startsWith("0 "));
        assertFalse(server.store().shared(live, book));
    }

    @Test
    public void aMembersInfosRefreshAndOpen() throws Exception {
        start();
        String peer = peerSignUp(bob, "Bob", "Ray");
        connect(peer, bob, me);
        // Bob creates a book and adds me with request 5, whose long_array lists user ids.
        long bobBook = post("public", peer, 2, "group_name", "Friends").getLong("grp_id");
        post("public", peer, 5, "group_id", bobBook, "long_array", new JSONArray().put(myId()));
        // The first shared info is of type 10 with text content; the second share, further down,
        // is of type 20 with Bob's address.
        share(peer, bobBook, 10, "See you at noon", "Lunch");
        long book = post("public", session(), 2, "group_name", "Trips").getLong("grp_id");
        post("public", session(), 5, "group_id", book, "long_array", new JSONArray().put(server.store().user(bob).id));
        restart();
        clickRow(R.id.v11_list, 0, R.id.a11_LL_group);
        waitUntil(() -> view(R.id.v12_list) != null && rows(R.id.v12_list) == 1);
        // A position id of 0 taps the row itself.
        clickRow(R.id.v12_list, 0, 0);
        waitUntil(() -> view(R.id.v13_list) != null && rows(R.id.v13_list) == 1);
        assertEquals("Bob Ray", text(R.id.a13_name));

        // The share made between the two pulls must appear after the second one, along with toast
        // 250 and a second row.
        pullOffline(R.id.swipe_container_13);
        share(peer, bobBook, 20, bob, "Mail");
        pull(R.id.swipe_container_13);
        waitUntil(() -> message(250).equals(toast()));
        waitUntil(() -> rows(R.id.v13_list) == 2);
        assertEquals("Mail", rowText(R.id.v13_list, 1, R.id.a13_title));

        // A type 10 info opens a page with its text, and its title becomes the toolbar title.
        clickRow(R.id.v13_list, 0, 0);
        waitUntil(() -> view(R.id.a14_msg_text_view) != null);
        assertEquals("See you at noon", text(R.id.a14_msg_text_view));
        assertEquals("Lunch", PageList.toolbar.getTitle().toString());

        back();
        waitUntil(() -> view(R.id.v13_list) != null && rows(R.id.v13_list) == 2);
        // Tapping the type 20 row starts an ACTION_VIEW intent with a mailto address instead of
        // opening a page.
        clickRow(R.id.v13_list, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:" + bob, intent.getDataString());
    }

    @Test
    public void aMemberWhoseFirstNameIsStoredEmptyShows() throws Exception {
        start();
        connect(peerSignUp(bob, "Bob", "Ray"), bob, me);
        long book = post("public", session(), 2, "group_name", "Trips").getLong("grp_id");
        post("public", session(), 5, "group_id", book, "long_array", new JSONArray().put(server.store().user(bob).id));
        // The first name is cleared directly in the store, and the restart brings in the empty
        // value. The avatar then shows only the last-name initial, and the member name begins with
        // the space that joins the two names.
        server.store().user(bob).fname = "";
        restart();
        ViewGroup photos = row(R.id.v11_list, 0).findViewById(R.id.a11_photos);
        assertEquals("R", ((TextView) ((ViewGroup) photos.getChildAt(0)).getChildAt(0)).getText().toString());
        clickRow(R.id.v11_list, 0, R.id.a11_LL_group);
        waitUntil(() -> view(R.id.v12_list) != null && rows(R.id.v12_list) == 1);
        assertEquals(" Ray", rowText(R.id.v12_list, 0, R.id.a12_name));
        assertEquals("R", ((TextView) ((ViewGroup) row(R.id.v12_list, 0).findViewById(R.id.a12_vw_photo)).getChildAt(0)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private void start() {
        // Every account here uses the password secret12, which the logout test types again to log
        // back in.
        signUpAndLogIn(me, "Ann", "Lee", "secret12");
    }

    private long myId() {
        return server.store().user(me).id;
    }

    private String session() {
        return DbTool.parameterRead("sessionid");
    }

    /** The peer creates an info and shares it in the peer's book. */
    private void share(String peer, long book, int type, String content, String title) throws Exception {
        // Request 30 creates the info and returns its id. Request 44 shares it in the book:
        // long_array stays empty and long_array_2 lists the info ids.
        long info = post("public", peer, 30, "content_type", type, "content_txt", content, "info_subject", title).getLong("info_id");
        post("public", peer, 44, "group_id", book, "long_array", new JSONArray(), "long_array_2", new JSONArray().put(info));
    }

    /** Restarts the app and waits for the sync to open the books tab. */
    private void restart() throws Exception {
        restartApp();
        // A non-null adapter shows the list has been given its data, not just inflated.
        waitUntil(() -> view(R.id.v11_list) != null && ((RecyclerView) view(R.id.v11_list)).getAdapter() != null);
    }

    private void addBook(String name) {
        // The count before the add lets the wait require exactly one more row.
        int before = rows(R.id.v11_list);
        toolbarItem();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.a11_new_grp_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(R.id.v11_list) == before + 1);
    }

    private String drawerTitle(int id) {
        return ((NavigationView) view(R.id.nav_view)).getMenu().findItem(id).getTitle().toString();
    }

    private void toolbarItem() {
        Menu menu = PageList.toolbar.getMenu();
        // The first menu item is taken by position, because its id differs from page to page.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
        idle();
    }

    private int rows(int list) {
        RecyclerView rv = view(list);
        // A missing list or adapter gives -1, so a wait for a count such as 0 keeps waiting rather
        // than passing on an absent list.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private View row(int list, int position) {
        // A view holder exists only once the row is laid out. The list is looked up again on every
        // call, because the view may be replaced.
        waitUntil(() -> ((RecyclerView) view(list)).findViewHolderForAdapterPosition(position) != null);
        return ((RecyclerView) view(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps a view of a row (0: the row itself). */
    private void clickRow(int list, int position, int id) {
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
        idle();
    }

    /** Swipes a row by finger (right shows the left button, left the right one) and taps the button shown. */
    private void swipe(int list, int position, boolean right) {
        RecyclerView rv = view(list);
        View row = row(list, position);
        // The swipe is a down at the row's centre, ten moves 10 ms apart, and an up at 110 ms. For
        // a list 900 pixels wide, dx is 300 and each move adds 30 pixels.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = rv.getWidth() / 2f;
        float dx = right ? rv.getWidth() / 3f : -rv.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        touch(rv, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(rv, t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        touch(rv, t, t + 110, MotionEvent.ACTION_UP, x + dx, y);
        // The row's release animation ends and the helper reports the swipe; the row then stays open.
        for (int i = 0; i < 30; i++) {
            idle();
        }
        // A non-zero translation shows the row stayed open after the swipe.
        waitUntil(() -> row.getTranslationX() != 0);
        // The tap lands in the middle of the revealed button. For a list 900 wide and a
        // translation of -240, a left swipe taps at 900 - 120 = 780; a right swipe of +240 taps at
        // 120.
        float button = right ? Math.abs(row.getTranslationX()) / 2 : rv.getWidth() - Math.abs(row.getTranslationX()) / 2;
        t = SystemClock.uptimeMillis();
        touch(rv, t, t, MotionEvent.ACTION_DOWN, button, y);
        // Down and up 50 ms apart at the same point make a tap, not a drag.
        touch(rv, t, t + 50, MotionEvent.ACTION_UP, button, y);
        idle();
        idle();
    }

}
