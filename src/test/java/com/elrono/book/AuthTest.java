/*
 * Drives the sign-in pages through the activity and checks each result three ways: texts on screen
 * against AuData lookups, local state through DbTool, and the stub server's store and mail log.
 * Every test first waits in waitForLoginTexts, because the page, its texts and the toolbar menu
 * all arrive asynchronously and any earlier read would see empty values. peerSignUp creates
 * accounts on the server before the app acts, so the app meets a user who already exists. Flows
 * that cross pages share two helpers: toPasswordPage walks from register to the set-password page,
 * and assertLoginShown defines what being back on login means.
 */
package com.elrono.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.elrono.book.auth.AuData;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.PageList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Mail;
import stubserver.Store;

/** The sign-in pages, from the app's start without a session. */
public class AuthTest extends AppTest {

    /** Job 1: the login page shows the server's texts and the language item; the images arrive. */
    @Test
    public void loginPageShowsServerTextsAndLoadsImages() {
        waitForLoginTexts();
        // The title and labels are compared with AuData lookups rather than fixed words, so they
        // follow whatever texts were loaded.
        assertEquals(AuData.getAuthMessage(0), text(R.id.au_login_title));
        assertEquals(AuData.getAuthLangUi("bt_login"), text(R.id.btn_login));
        assertEquals(AuData.getAuthLangUi("bt_new_account"), text(R.id.btn_link_signup));
        assertEquals(AuData.getAuthLangUi("FgetPwd"), text(R.id.btn_forget_pwd));
        assertEquals(AuData.getAuthLangUi("login_email"), hint(R.id.au_login_email_layout));
        assertEquals(AuData.getAuthLangUi("login-password_auth"), hint(R.id.au_login_pwd_layout));
        // Fixes the default language: the bt_login key read above must resolve to the English
        // label.
        assertEquals("Log in", text(R.id.btn_login));
        // The language item's title is the current language name followed by a fixed escaped
        // suffix; the language-change test expects the same suffix after the French name.
        assertEquals("English \uD83D\uDD3D", langItem().getTitle().toString());
        // Counting image rows first gives the target for the wait below. For example, 4 rows in
        // image means polling until 4 image_blob rows have a non-empty image.
        long images = DbTool.getRowNumber("select count(*) from image", null);
        // Prevents an empty pass: with zero image rows the wait below would succeed at once.
        assertTrue(images > 0);
        waitUntil(() -> DbTool.getRowNumber("select count(*) from image_blob where length(image) > 0", null) == images);
    }

    /** Job 2: the toolbar item lists the languages; French stores lang_id 1 and the texts change. */
    @Test
    public void changeLanguageBeforeLogin() {
        waitForLoginTexts();
        // Keeps the English label so the wait below can tell when the new texts have been applied.
        String english = text(R.id.btn_login);
        // The language entry must be the first menu item and carry tb_m_one_0, because that is the
        // id the next call triggers.
        assertEquals(R.id.tb_m_one_0, langItem().getItemId());
        PageList.toolbar.getMenu().performIdentifierAction(R.id.tb_m_one_0, 0);
        idle();
        // The language list is an AlertDialog; its Robolectric shadow exposes the items and clicks
        // by index, so index 1 picks the second entry.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"EN - English", "FR - Français"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        // The switch is asynchronous, so the test polls until the login label differs from the
        // saved English one.
        waitUntil(() -> !text(R.id.btn_login).equals(english));
        // The choice persists as the lang_id parameter with the value "1".
        assertEquals("1", DbTool.parameterRead("lang_id"));
        assertEquals("Se connecter", text(R.id.btn_login));
        // Message 0 and the email hint are looked up again after the switch, so the screen must
        // match the newly loaded texts and not the ones from before.
        assertEquals(AuData.getAuthMessage(0), text(R.id.au_login_title));
        assertEquals(AuData.getAuthLangUi("login_email"), hint(R.id.au_login_email_layout));
        assertEquals("Français \uD83D\uDD3D", langItem().getTitle().toString());
    }

    /** Job 3: register is enabled for a valid email and two names; 61 mails a code; on to the password page. */
    @Test
    public void register() {
        waitForLoginTexts();
        click(R.id.btn_link_signup);
        assertEquals(AuData.getAuthLangUi("ins_firstname"), hint(R.id.au_reg_fname_layout));
        type(R.id.au_reg_email, "reg@example.org");
        type(R.id.au_reg_fname, "Ann");
        // A last name of only spaces counts as missing, so the button stays disabled until a real
        // name is typed.
        type(R.id.au_reg_lname, "  ");
        assertFalse(view(R.id.btn_register).isEnabled());
        type(R.id.au_reg_lname, "Lee");
        assertTrue(view(R.id.btn_register).isEnabled());
        click(R.id.btn_register);
        // The reply is asynchronous; the set-password button appearing is the sign that
        // registration went through.
        waitUntil(() -> view(R.id.btn_reg_set_pwd).isShown());
        assertEquals(AuData.getAuthMessage(3), text(R.id.au_reg_msg));
        // The form group au_reg_view_1 is hidden on success; the known-email test checks that it
        // stays visible on failure.
        assertFalse(view(R.id.au_reg_view_1).isShown());
        // The server stores both names and keeps the user inactive; setPassword shows the flag
        // turns true only after the mailed code is used.
        Store.User u = server.store().user("reg@example.org");
        assertEquals("Ann Lee", u.fname + " " + u.lname);
        assertFalse(u.active);
        // Mail.lastCode gives the latest code of a kind mailed to an address, or null when none
        // was sent.
        assertNotNull(Mail.lastCode("reg@example.org", "register"));
        click(R.id.btn_reg_set_pwd);
        // The address is carried over to the set-password page, and the register fields are gone,
        // so the page was replaced and not overlaid.
        assertEquals("reg@example.org", text(R.id.au_pwd_email));
        assertNull(view(R.id.au_reg_email));
    }

    /** Job 3, error: an address that has an account gets code 279 and message 5. */
    @Test
    public void registerKnownEmail() throws Exception {
        // The account exists before the app's request, so the app's register call hits an address
        // the server already has.
        peerSignUp("taken@example.org", "Bob", "Ray");
        waitForLoginTexts();
        click(R.id.btn_link_signup);
        type(R.id.au_reg_email, "taken@example.org");
        type(R.id.au_reg_fname, "Ann");
        type(R.id.au_reg_lname, "Lee");
        click(R.id.btn_register);
        // The wait is on message 5 rather than on a view, because a failure shows no new button.
        waitUntil(() -> text(R.id.au_reg_msg).equals(AuData.getAuthMessage(5)));
        assertTrue(view(R.id.au_reg_view_1).isShown());
        assertFalse(view(R.id.btn_reg_set_pwd).isShown());
        // The stored first name is still Bob, so the refused request did not overwrite the
        // existing account.
        assertEquals("Bob", server.store().user("taken@example.org").fname);
    }

    /** Job 4: a known address sends 70, shows message 3 and the button to the password page. */
    @Test
    public void forgotPassword() throws Exception {
        peerSignUp("lost@example.org", "Ann", "Lee");
        waitForLoginTexts();
        click(R.id.btn_forget_pwd);
        // An address with no dot after the @ part fails the email check and keeps the button
        // disabled.
        type(R.id.au_forgot_email, "lost@example");
        assertFalse(view(R.id.btn_forgot).isEnabled());
        type(R.id.au_forgot_email, "lost@example.org");
        click(R.id.btn_forgot);
        waitUntil(() -> view(R.id.btn_forgot_ChosePwd).isShown());
        assertEquals(AuData.getAuthMessage(3), text(R.id.au_forgot_msg));
        assertFalse(view(R.id.au_forgot_view_1).isShown());
        // The forgot code mailed for a known address is six characters long.
        assertEquals(6, Mail.lastCode("lost@example.org", "forgot").length());
        click(R.id.btn_forgot_ChosePwd);
        assertEquals("lost@example.org", text(R.id.au_pwd_email));
    }

    /** Job 4, error: an unknown address shows message 4 and mails nothing. */
    @Test
    public void forgotUnknownEmail() {
        waitForLoginTexts();
        click(R.id.btn_forget_pwd);
        type(R.id.au_forgot_email, "nobody@example.org");
        click(R.id.btn_forgot);
        waitUntil(() -> text(R.id.au_forgot_msg).equals(AuData.getAuthMessage(4)));
        assertFalse(view(R.id.btn_forgot_ChosePwd).isShown());
        // A null code shows no forgot mail went to the unknown address.
        assertNull(Mail.lastCode("nobody@example.org", "forgot"));
    }

    /** Job 5: the mailed code and a valid password twice send 71; message 1; "to login" opens login. */
    @Test
    public void setPassword() throws Exception {
        // The helper registers the address, so a register code is waiting in the mail log.
        toPasswordPage("pwd@example.org");
        // A five-character code keeps the button disabled even with two matching passwords.
        type(R.id.au_pwd_code, "12345");
        type(R.id.au_pwd_pwd1, "secret12");
        type(R.id.au_pwd_pwd2, "secret12");
        assertFalse(view(R.id.btn_Password).isEnabled());
        type(R.id.au_pwd_code, Mail.lastCode("pwd@example.org", "register"));
        // With the right code but a second password that differs ("secret1" against "secret12"),
        // the button stays disabled. In the next test a difference of only a trailing space leaves
        // it enabled and is caught on click instead.
        type(R.id.au_pwd_pwd2, "secret1");
        assertFalse(view(R.id.btn_Password).isEnabled());
        type(R.id.au_pwd_pwd2, "secret12");
        assertTrue(view(R.id.btn_Password).isEnabled());
        click(R.id.btn_Password);
        waitUntil(() -> view(R.id.btn_pwd_to_login).isShown());
        assertEquals(AuData.getAuthMessage(1), text(R.id.au_pwd_msg));
        assertFalse(view(R.id.au_pwd_view_1).isShown());
        // The account is active now, and a direct request 62 to "auth" with no session returns
        // message_code 0; the wrong-code test gets 2 on the same call.
        assertTrue(server.store().user("pwd@example.org").active);
        assertEquals(0, post("auth", null, 62, "email", "pwd@example.org", "pwd", "secret12").getInt("message_code"));
        click(R.id.btn_pwd_to_login);
        assertTrue(view(R.id.btn_login).isShown());
        // The address carries over from the set-password page to the login field.
        assertEquals("pwd@example.org", text(R.id.au_login_email));
    }

    /** Job 5, errors: two passwords that differ give message 14 without a request; a wrong code message 2. */
    @Test
    public void setPasswordWrongCodeOrPasswords() throws Exception {
        toPasswordPage("bad@example.org");
        String code = Mail.lastCode("bad@example.org", "register");
        type(R.id.au_pwd_code, code);
        // The trailing space makes the passwords differ while the button stays enabled; message 14
        // is read with no wait, since no request is sent.
        type(R.id.au_pwd_pwd1, "secret12 ");
        type(R.id.au_pwd_pwd2, "secret12");
        assertTrue(view(R.id.btn_Password).isEnabled());
        click(R.id.btn_Password);
        assertEquals(AuData.getAuthMessage(14), text(R.id.au_pwd_msg));
        // Picks a code that cannot match: if the mailed code happens to be 111111, 222222 is typed
        // instead.
        type(R.id.au_pwd_code, code.equals("111111") ? "222222" : "111111");
        type(R.id.au_pwd_pwd1, "secret12");
        click(R.id.btn_Password);
        waitUntil(() -> text(R.id.au_pwd_msg).equals(AuData.getAuthMessage(2)));
        assertTrue(view(R.id.au_pwd_view_1).isShown());
        // The refused attempt leaves the account inactive, so a direct login with the intended
        // password still fails.
        assertFalse(server.store().user("bad@example.org").active);
        assertEquals(2, post("auth", null, 62, "email", "bad@example.org", "pwd", "secret12").getInt("message_code"));
    }

    /** Job 6: login is enabled for a valid email and a 6-character password; 62 stores the session and opens the app. */
    @Test
    public void logIn() throws Exception {
        peerSignUp("in@example.org", "Ann", "Lee");
        waitForLoginTexts();
        type(R.id.au_login_email, "in@example.org");
        // Five characters is one short of the six the button needs.
        type(R.id.au_login_pwd, "secre");
        assertFalse(view(R.id.btn_login).isEnabled());
        type(R.id.au_login_pwd, "secret12");
        assertTrue(view(R.id.btn_login).isEnabled());
        logIn("in@example.org", "secret12");
        String session = DbTool.parameterRead("sessionid");
        // A stored session id is 36 characters long; the error test uses any other length as the
        // sign that no session was stored.
        assertEquals(36, session.length());
        assertEquals("in@example.org", server.store().sessionUser(session).email);
        // The drawer exists and the login field is gone, so the main app has replaced the sign-in
        // page.
        assertNotNull(view(R.id.drawer_layout));
        assertNull(view(R.id.au_login_email));
    }

    /** Job 6, errors: a wrong password shows messages 20 and 21; an unknown email 17 and 22. */
    @Test
    public void logInWrongPasswordOrUnknownEmail() throws Exception {
        peerSignUp("in2@example.org", "Ann", "Lee");
        waitForLoginTexts();
        type(R.id.au_login_email, "in2@example.org");
        type(R.id.au_login_pwd, "wrong123");
        click(R.id.btn_login);
        // On failure the login message joins two messages with a newline: 20 and 21 for a wrong
        // password.
        waitUntil(() -> text(R.id.au_login_msg).equals(AuData.getAuthMessage(20) + "\n" + AuData.getAuthMessage(21)));
        // Only the email changes; the wrong password stays in its field for the second attempt.
        type(R.id.au_login_email, "none@example.org");
        click(R.id.btn_login);
        waitUntil(() -> text(R.id.au_login_msg).equals(AuData.getAuthMessage(17) + "\n" + AuData.getAuthMessage(22)));
        // Neither failed attempt stored a session, and the main app never opened.
        assertTrue(DbTool.parameterRead("sessionid").length() != 36);
        assertNull(view(R.id.drawer_layout));
    }

    /** Job 7: the toolbar arrow on register, forgot and set-password opens login. */
    @Test
    public void toolbarArrowOpensLogin() {
        waitForLoginTexts();
        click(R.id.btn_link_signup);
        arrow();
        assertLoginShown();
        click(R.id.btn_forget_pwd);
        arrow();
        assertLoginShown();
        // toPasswordPage begins with waitForLoginTexts and the register link, so it can start from
        // the login page reached above.
        toPasswordPage("arrow@example.org");
        arrow();
        assertLoginShown();
    }

    /** Job 7: the back key on register, forgot and set-password opens login; on login it closes the app. */
    @Test
    public void backKeyOpensLoginThenCloses() {
        waitForLoginTexts();
        click(R.id.btn_link_signup);
        // Each back press is followed by idle so the page change runs before the checks.
        activity.onBackPressed();
        idle();
        assertLoginShown();
        click(R.id.btn_forget_pwd);
        activity.onBackPressed();
        idle();
        assertLoginShown();
        toPasswordPage("back@example.org");
        activity.onBackPressed();
        idle();
        assertLoginShown();
        // Going back from set-password keeps the address in the login field.
        assertEquals("back@example.org", text(R.id.au_login_email));
        // On login, back finishes the activity; isFinishing is checked with no idle in between.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void waitForLoginTexts() {
        // The page is ready only when all three hold: the login button exists, the title has text,
        // and the toolbar menu has its language item.
        waitUntil(() -> view(R.id.btn_login) != null && !text(R.id.au_login_title).isEmpty()
                && PageList.toolbar.getMenu().size() > 0);
    }

    /** From login, through the register page, to the set-password page. */
    private void toPasswordPage(String email) {
        waitForLoginTexts();
        click(R.id.btn_link_signup);
        type(R.id.au_reg_email, email);
        type(R.id.au_reg_fname, "Ann");
        type(R.id.au_reg_lname, "Lee");
        click(R.id.btn_register);
        waitUntil(() -> view(R.id.btn_reg_set_pwd).isShown());
        click(R.id.btn_reg_set_pwd);
        assertTrue(view(R.id.au_pwd_code).isShown());
    }

    /**
     * A null navigation icon means login shows no arrow, so arrow() can be used only on the other
     * pages.
     */
    private void assertLoginShown() {
        assertTrue(view(R.id.btn_login).isShown());
        assertNull(view(R.id.au_reg_email));
        assertNull(view(R.id.au_forgot_email));
        assertNull(view(R.id.au_pwd_code));
        assertFalse(activity.isFinishing());
        assertNull(PageList.toolbar.getNavigationIcon());
    }

    /** Taps the toolbar's back arrow. */
    private void arrow() {
        // The navigation arrow has no id here, so it is found as the toolbar's first ImageButton
        // child. performClick returns true only when a click listener ran.
        for (int i = 0; i < PageList.toolbar.getChildCount(); i++) {
            View child = PageList.toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                assertTrue(child.performClick());
                idle();
                return;
            }
        }
        // No ImageButton means the page shows no arrow, which fails the test.
        throw new AssertionError("no back arrow");
    }

    private MenuItem langItem() {
        return PageList.toolbar.getMenu().getItem(0);
    }

    /**
     * The hint belongs to the TextInputLayout, not to its field; String.valueOf turns a missing
     * hint into "null" instead of throwing.
     */
    private String hint(int layoutId) {
        return String.valueOf(((TextInputLayout) view(layoutId)).getHint());
    }
}
