/*
 * Robolectric tests of tab 1, the user's own infos, driven through the real screens. Most tests
 * first build data directly on the server with a peer session (preSignUp, addInfo, post), then log
 * the app in, so the list is filled from the server. Each action runs through the toolbar, the
 * drawer, row clicks or swipes, and is then checked three ways: by the toast messages shown, by
 * the views, and by the server's Store. The helpers at the end find a row by title through the
 * adapter's list and the RecyclerView, press the toolbar's first item, and wait for screens to
 * appear before touching them.
 */
package com.elrono.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import stubserver.Store;

/** Tab 1 (my infos), from the drawer after logging in. */
public class InfosTest extends AppTest {

    /**
     * Password for every login here: signUpAndLogIn receives it, and logInAgain reuses it for
     * accounts created with preSignUp.
     */
    private static final String PWD = "secret12";

    // ------------------------------------------------------------------ jobs

    @Test
    public void listShowsMyPhotoNameAndInfos() throws Exception {
        String s = preSignUp("list@example.org");
        long mail = addInfo(s, 20, "Work mail", "ann@mail.org");
        // Code 2 creates a book and returns its grp_id; the code 40 post then links the info to
        // that book through long_array_2, which is why the row shows 1 book.
        long book = post("public", s, 2, "group_name", "Family").getLong("grp_id");
        post("public", s, 40, "info_id", mail, "long_array", new JSONArray(), "long_array_2", new JSONArray().put(book));
        logInAgain("list@example.org");
        openInfos();

        // With no photo stored, the photo frame's first child is a TextView with the initials of
        // Ann Lee.
        assertEquals("AL", ((TextView) ((FrameLayout) view(R.id.v21_photo)).getChildAt(0)).getText().toString());
        assertTrue(text(R.id.a21_name).startsWith("Ann Lee "));
        // Two rows: the added mail and the Live position info that a new account already has,
        // which shows 0,0 and no books.
        assertEquals(2, list().getAdapter().getItemCount());
        View r = row("Work mail");
        assertEquals("📧", emoji(r));
        assertEquals("ann@mail.org", rowText(r, R.id.a21_content));
        assertEquals("1", rowText(r, R.id.a21_nb_grp));
        assertFalse(rowText(r, R.id.a21_since).isEmpty());
        View live = row("Live position");
        assertEquals("⛳️", emoji(live));
        assertEquals("0,0", rowText(live, R.id.a21_content));
        assertEquals("0", rowText(live, R.id.a21_nb_grp));
    }

    @Test
    public void addInfoWithTitleInOtherLanguage() throws Exception {
        signUpAndLogIn("add@example.org", "Ann", "Lee", PWD);
        openInfos();
        menu();
        // The first toolbar item on the list opens the empty form. Its language button then leads
        // to the title list, whose first row is filled in before the toolbar's back arrow returns
        // to the form.
        waitUntil(() -> view(R.id.a22_title) != null);
        click(R.id.a22_bt_lang_Title);
        titleRow().setText("Courriel pro");
        toolbarBack();
        waitUntil(() -> view(R.id.a22_title) != null);
        pickType(20);
        // Picking type 20 switches the content field to email input, the same type that later
        // opens a mailto link.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) view(R.id.a22_content)).getInputType());
        type(R.id.a22_title, "Work mail");
        type(R.id.a22_content, "ann@mail.org");
        menu();

        // showedToast searches every toast shown so far, so after waiting for one message the test
        // can still check the other without waiting again.
        waitUntil(() -> ShadowToast.showedToast(message(241)));
        assertTrue(ShadowToast.showedToast(message(230)));
        assertEquals("ann@mail.org", rowText(row("Work mail"), R.id.a21_content));
        // The drawer item's title ends with the info count, now 2 with Live position.
        assertTrue(drawerItem(R.id.nav1).endsWith(": 2"));
        Store.Info i = serverInfo("add@example.org", 20);
        assertEquals("ann@mail.org", i.content);
        // The main title is stored under language 3, and the title typed on the language row is
        // stored under language 1.
        assertEquals("Work mail", server.store().title(i.id, 3));
        assertEquals("Courriel pro", server.store().title(i.id, 1));
    }

    @Test
    public void editTitleContentOrNothing() throws Exception {
        String s = preSignUp("edit@example.org");
        long id = addInfo(s, 20, "Work mail", "ann@mail.org");
        logInAgain("edit@example.org");
        openInfos();

        // Title only: the content stays, and the server's language-3 title changes.
        edit(row("Work mail").findViewById(R.id.a21_title), "Office mail", null);
        assertEquals("ann@mail.org", rowText(row("Office mail"), R.id.a21_content));
        assertEquals(message(231), toast());
        assertEquals("Office mail", server.store().title(id, 3));

        edit(row("Office mail").findViewById(R.id.a21_content), null, "lee@mail.org");
        // The row is polled instead of read once, until it shows the new content.
        waitUntil(() -> rowText(row("Office mail"), R.id.a21_content).equals("lee@mail.org"));
        assertEquals("lee@mail.org", server.store().info(id).content);

        edit(row("Office mail").findViewById(R.id.a21_title), "Mail", "me@mail.org");
        assertEquals("me@mail.org", rowText(row("Mail"), R.id.a21_content));
        assertEquals("Mail", server.store().title(id, 3));
        assertEquals("me@mail.org", server.store().info(id).content);

        // With neither field changed, confirming shows a message and the form stays open, so edit
        // does not wait for the list.
        edit(row("Mail").findViewById(R.id.a21_title), null, null);
        assertEquals(message(236), toast());
        assertNotNull(view(R.id.a22_title));
    }

    @Test
    public void titlesInOtherLanguagesStayInTab1() throws Exception {
        String s = preSignUp("titles@example.org");
        long id = addInfo(s, 20, "Work mail", "ann@mail.org");
        logInAgain("titles@example.org");
        openInfos();
        click(row("Work mail").findViewById(R.id.a21_title));
        waitUntil(() -> view(R.id.a22_title) != null);
        click(R.id.a22_bt_lang_Title);

        EditText title = titleRow();
        assertEquals("fr Français", title.getHint().toString());
        // While extra titles are edited, the active tab stays 1 and p31 sits third in
        // AppActivePage; after the back press p21 is second again.
        assertEquals(1, PageList.ActiveTab);
        assertEquals("p31", PageList.AppActivePage[2]);
        title.setText("Courriel pro");
        menu();
        waitUntil(() -> ShadowToast.showedToast(message(241)));
        assertEquals("Courriel pro", server.store().title(id, 1));
        waitUntil(() -> view(R.id.a22_title) != null);
        activity.onBackPressed();
        waitUntil(() -> view(R.id.v21_list) != null);
        assertEquals("p21", PageList.AppActivePage[1]);
    }

    @Test
    public void deleteInfo() throws Exception {
        String s = preSignUp("delete@example.org");
        long id = addInfo(s, 20, "Work mail", "ann@mail.org");
        logInAgain("delete@example.org");
        openInfos();
        assertTrue(drawerItem(R.id.nav1).endsWith(": 2"));

        // Swiping the row and tapping removes it from the list, lowers the drawer count and
        // removes the info from the server.
        swipeAndTap(R.id.v21_list, row("Work mail"));
        waitUntil(() -> ShadowToast.showedToast(message(235)));
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(drawerItem(R.id.nav1).endsWith(": 1"));
        assertNull(server.store().info(id));
    }

    @Test
    public void deleteRefusedForInfoInBookAndLivePosition() throws Exception {
        String s = preSignUp("keep@example.org");
        long id = addInfo(s, 30, "Home phone", "+33 1 23 45 67");
        long book = post("public", s, 2, "group_name", "Family").getLong("grp_id");
        post("public", s, 40, "info_id", id, "long_array", new JSONArray(), "long_array_2", new JSONArray().put(book));
        logInAgain("keep@example.org");
        openInfos();

        // The deletion is refused both for an info linked to a book and for Live position, and the
        // server still holds both infos.
        swipeAndTap(R.id.v21_list, row("Home phone"));
        assertEquals(message(242), toast());
        swipeAndTap(R.id.v21_list, row("Live position"));
        assertEquals(message(294), toast());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(2, server.store().infosOf(server.store().user("keep@example.org").id).size());
    }

    @Test
    public void shareInfoWithBooks() throws Exception {
        String s = preSignUp("share@example.org");
        long id = addInfo(s, 20, "Work mail", "ann@mail.org");
        long family = post("public", s, 2, "group_name", "Family").getLong("grp_id");
        long work = post("public", s, 2, "group_name", "Work").getLong("grp_id");
        post("public", s, 40, "info_id", id, "long_array", new JSONArray(), "long_array_2", new JSONArray().put(family));
        logInAgain("share@example.org");
        openInfos();

        // The share button opens the list of the user's books; Family starts checked because of
        // the earlier link, and checking Work then confirming shares the info with both.
        click(row("Work mail").findViewById(R.id.a21_bt_share));
        waitUntil(() -> bookSwitch("Work") != null);
        assertTrue(bookSwitch("Family").isChecked());
        assertFalse(bookSwitch("Work").isChecked());
        bookSwitch("Work").performClick();
        menu();

        waitUntil(() -> ShadowToast.showedToast(message(240)));
        assertEquals("2", rowText(row("Work mail"), R.id.a21_nb_grp));
        assertTrue(server.store().shared(id, family));
        assertTrue(server.store().shared(id, work));
    }

    @Test
    public void openInfoFromItsTypeIcon() throws Exception {
        String s = preSignUp("open@example.org");
        addInfo(s, 10, "Note", "Buy bread");
        addInfo(s, 20, "Work mail", "ann@mail.org");
        addInfo(s, 40, "Home spot", "48.85, 2.35");
        logInAgain("open@example.org");
        openInfos();

        // What the type icon does depends on the type: type 10 opens a text page titled with the
        // info's title, type 20 starts a mailto view intent, and type 40 reopens the form with the
        // stored values.
        click(row("Note").findViewById(R.id.a21_image));
        waitUntil(() -> view(R.id.a14_msg_text_view) != null);
        assertEquals("Buy bread", text(R.id.a14_msg_text_view));
        assertEquals("Note", PageList.toolbar.getTitle().toString());
        activity.onBackPressed();

        click(row("Work mail").findViewById(R.id.a21_image));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:ann@mail.org", intent.getDataString());

        click(row("Home spot").findViewById(R.id.a21_image));
        waitUntil(() -> view(R.id.a22_title) != null);
        assertEquals("Home spot", text(R.id.a22_title));
        assertEquals("48.85, 2.35", text(R.id.a22_content));
    }

    @Test
    public void changeMyPhoto() throws Exception {
        signUpAndLogIn("photo@example.org", "Ann", "Lee", PWD);
        openInfos();
        click(R.id.v21_photo);
        // Tapping the photo asks for any image through ACTION_GET_CONTENT; the test answers that
        // request with a file Uri holding the bytes below.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A 1x1 PNG, as a gallery app hands it over: a Uri the content resolver opens.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);
        File file = File.createTempFile("pick", ".png");
        Files.write(file.toPath(), png);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // Both the tab's photo frame and the drawer header's a0_my_photo now hold an ImageView.
        assertTrue(showsImage(R.id.v21_photo));
        assertTrue(showsImage(R.id.a0_my_photo));

        waitUntil(() -> ShadowToast.showedToast(message(286)));
        assertArrayEquals(png, server.store().user("photo@example.org").photo);
        // Downloading gphoto with the current session id and cid=0 must return exactly the
        // uploaded bytes.
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.url() + "gphoto?sujet=" + DbTool.parameterRead("sessionid") + "&cid=0").openConnection();
        assertEquals(200, c.getResponseCode());
        assertArrayEquals(png, readAll(c.getInputStream()));
    }

    @Test
    public void changeMyName() throws Exception {
        signUpAndLogIn("name@example.org", "Ann", "Lee", PWD);
        openInfos();
        click(R.id.a21_name);
        // The name dialog's two fields are filled and its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.a21_fname)).setText("Anna");
        ((EditText) dialog.findViewById(R.id.a21_lname)).setText("Berg");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> ShadowToast.showedToast(message(276)));
        assertTrue(text(R.id.a21_name).startsWith("Anna Berg "));
        // The drawer header header1 shows the new name too.
        assertEquals("Anna Berg", text(R.id.header1));
        Store.User u = server.store().user("name@example.org");
        assertEquals("Anna", u.fname);
        assertEquals("Berg", u.lname);
        // The names are kept locally: the header still shows them when tab 1 is opened again.
        drawer(R.id.nav0);
        openInfos();
        assertTrue(text(R.id.a21_name).startsWith("Anna Berg "));
        // The initials follow the new name.
        assertEquals("AB", ((TextView) ((FrameLayout) view(R.id.v21_photo)).getChildAt(0)).getText().toString());
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void addChecksAndLimit() throws Exception {
        // The store's numbers setting is changed before sign-up; the last steps show that once one
        // info has been added, pressing + no longer opens the form.
        server.store().numbers = "10,2";
        signUpAndLogIn("checks@example.org", "Ann", "Lee", PWD);
        openInfos();
        menu();
        waitUntil(() -> view(R.id.a22_title) != null);
        pickType(20);

        // Each check rejects the form in turn: no title, empty content, content that is not a
        // mail, and the reserved title Live position.
        type(R.id.a22_content, "ann@mail.org");
        menu();
        assertEquals(message(232), toast());
        type(R.id.a22_title, "Work mail");
        type(R.id.a22_content, "");
        menu();
        assertEquals(message(237), toast());
        type(R.id.a22_content, "not a mail");
        menu();
        assertTrue(toast().endsWith(message(291)));
        type(R.id.a22_title, "Live position");
        type(R.id.a22_content, "ann@mail.org");
        menu();
        assertEquals(message(233), toast());
        // None of the rejected forms reached the server, so only Live position is stored.
        assertEquals(1, server.store().infosOf(server.store().user("checks@example.org").id).size());

        type(R.id.a22_title, "Work mail");
        menu();
        waitUntil(() -> ShadowToast.showedToast(message(230)) && view(R.id.v21_list) != null);
        menu();
        assertEquals(message(288), toast());
        assertNull(view(R.id.a22_title));
    }

    // ------------------------------------------------------------------ helpers

    /** Registers the user on the server (as if on another device) before the app logs in. */
    private String preSignUp(String email) throws Exception {
        // Returns the peer session that post and addInfo use, with the names Ann Lee that the
        // initials tests expect.
        return peerSignUp(email, "Ann", "Lee");
    }

    private long addInfo(String session, int type, String title, String content) throws Exception {
        // Code 30 creates an info from its type, content and title; the response carries the new
        // info_id.
        return post("public", session, 30, "content_type", type, "content_txt", content, "info_subject", title).getLong("info_id");
    }

    private void logInAgain(String email) {
        // Waits for the login screen before logIn types into it.
        waitUntil(() -> view(R.id.btn_login) != null);
        logIn(email, PWD);
    }

    private void openInfos() {
        drawer(R.id.nav1);
        // The list view exists before its adapter is set, so the wait covers both.
        waitUntil(() -> view(R.id.v21_list) != null && list().getAdapter() != null);
    }

    private String drawerItem(int item) {
        return ((NavigationView) view(R.id.nav_view)).getMenu().findItem(item).getTitle().toString();
    }

    /** The toolbar's first item (+ on the list, ✓ on the forms). */
    private void menu() {
        // Runs the first toolbar item as if tapped (+ on the list, ✓ on a form), then lets queued
        // work run.
        Menu m = PageList.toolbar.getMenu();
        m.performIdentifierAction(m.getItem(0).getItemId(), 0);
        idle();
    }

    private void toolbarBack() {
        // The toolbar's navigation arrow is its only ImageButton child; the test fails if there is
        // none.
        for (int i = 0; i < PageList.toolbar.getChildCount(); i++) {
            if (PageList.toolbar.getChildAt(i) instanceof ImageButton) {
                click(PageList.toolbar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private void click(View v) {
        // performClick returns false when the view has no click listener, so a click on a dead
        // view fails the test.
        assertTrue(v.performClick());
        idle();
    }

    private RecyclerView list() {
        return view(R.id.v21_list);
    }

    /** The row of tab 1 with this title, scrolled into view. */
    private View row(String title) {
        // The title is looked up in the adapter's data list, not the views, because only rows
        // scrolled into view have a ViewHolder. The loop scrolls to a match and repeats until the
        // bound view shows that title. With duplicate titles, the last match wins.
        View[] found = new View[1];
        waitUntil(() -> {
            RecyclerView rv = list();
            for (int i = 0; rv != null && rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                if (PageList.p21.ADAP.list.get(i).info_title.equals(title)) {
                    rv.scrollToPosition(i);
                    RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                    found[0] = h == null ? null : h.itemView;
                }
            }
            return found[0] != null && rowText(found[0], R.id.a21_title).equals(title);
        });
        return found[0];
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String emoji(View row) {
        // The type icon frame holds a TextView with the emoji as its first child.
        return ((TextView) ((FrameLayout) row.findViewById(R.id.a21_image)).getChildAt(0)).getText().toString();
    }

    private boolean showsImage(int frame) {
        FrameLayout f = view(frame);
        for (int i = 0; i < f.getChildCount(); i++) {
            if (f.getChildAt(i) instanceof ImageView) return true;
        }
        return false;
    }

    private void pickType(int type) {
        // The type buttons in a22_ll follow CREATE_TYPE_INFO's order, and TYPE_INFO_INDEX maps
        // each entry to its type code, so the button at the matching index is clicked.
        LinearLayout types = view(R.id.a22_ll);
        for (int i = 0; i < Constant.CREATE_TYPE_INFO.size(); i++) {
            if (Constant.TYPE_INFO_INDEX[Constant.CREATE_TYPE_INFO.get(i)] == type) {
                click(types.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("type " + type + " not offered");
    }

    /** Taps a row's title or content, changes the title and/or content (null keeps it) and confirms. */
    private void edit(View tap, String title, String content) {
        // A null argument keeps that field as it is. Only when something changed does the form
        // close, so only then does this wait for the list.
        click(tap);
        waitUntil(() -> view(R.id.a22_title) != null);
        if (title != null) type(R.id.a22_title, title);
        if (content != null) type(R.id.a22_content, content);
        menu();
        if (title != null || content != null) {
            waitUntil(() -> view(R.id.v21_list) != null);
        }
    }

    /** The title field of the first language row of p23_title. */
    private EditText titleRow() {
        // Waits until at least one language row has been built.
        waitUntil(() -> view(R.id.v23_title_list) != null && ((ViewGroup) view(R.id.v23_title_list)).getChildCount() > 0);
        return ((ViewGroup) view(R.id.v23_title_list)).getChildAt(0).findViewById(R.id.a23_title);
    }

    private Switch bookSwitch(String name) {
        RecyclerView rv = view(R.id.v22_add_book_list);
        // Only rows already laid out are searched, so this returns null until the book list is
        // bound; callers poll it.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (rowText(r, R.id.a22_add_book_name).equals(name)) return r.findViewById(R.id.a22_add_book_switch);
        }
        return null;
    }

    private Store.Info serverInfo(String email, int type) {
        // Returns the first of the user's infos with that type code, or null if there is none.
        for (Store.Info i : server.store().infosOf(server.store().user(email).id)) {
            if (i.type == type) return i;
        }
        return null;
    }

    /** A notice's text in the user's language, as the app's local message table holds it. */
    private static byte[] readAll(InputStream in) throws Exception {
        // Copies the stream in 4096-byte chunks until read returns -1.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
