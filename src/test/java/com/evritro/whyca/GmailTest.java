/*
 * Drives the app's Gmail screens under Robolectric: the Settings switch and its account chooser,
 * the contact details GMAIL tab, and My Profile's GMAIL tab. All of them read from a local mail
 * server whose root URL is written into preferences. Before each test the server starts on the
 * default mailbox; it is stopped after each. Tests that need other mail restart it through serve
 * with a temporary file built by mailbox, thread and message. Tests write the plug-in flags
 * directly with pluginOn, open screens through details or myProfile, and wait on background loads
 * with until before reading the card and message views.
 */
package com.evritro.whyca;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evritro.whyca.utils.WhycaUtils;
import com.google.android.gms.auth.UserRecoverableAuthException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gmail.GmailStandInServer;

/** The Gmail plug-in in Settings, the details screen's GMAIL tab and My Profile's, against the Gmail stand-in server. */
public class GmailTest extends WhycaTestBase {
    /**
     * ME is the account saved in preferences and the recipient of every generated message. MAILBOX
     * is the default mailbox, relative to the working directory.
     */
    private static final String ME = "whyca.user@gmail.com", MAILBOX = "stubs/data/mailbox.json";

    @Before
    public void startServer() throws IOException {
        grantAll();
        // serve stores the server's URL, so every screen launched in the test sends its requests
        // to this mailbox.
        serve(new File(MAILBOX));
        // This is committed before any screen launches, so screens read the value when they are
        // created.
        prefs.edit().putBoolean("showCaseGoster", false).commit();
    }

    @After
    public void stopServer() {
        GmailStandInServer.stop();
    }

    // Job 1: the switch picks an account in the platform chooser, gets a token and saves it; the address
    // changes the account, a cancelled change keeps it; switching off clears the flags.
    @Test
    public void settingsSwitchPicksAccountChangesItAndSwitchesOff() {
        // The address row starts hidden because no account has been picked yet.
        AyarlarActivity s = launch(AyarlarActivity.class, new Intent(app, AyarlarActivity.class));
        assertFalse(s.txtEmail.isShown());
        tap(s.swtGmail);
        // Picking ME makes Settings fetch a token. answerChooser waits for that fetch to end
        // before the flags are checked.
        answerChooser(s, ME);
        assertTrue(prefs.getBoolean("gmailEnable", false) && prefs.getBoolean("gmail_server_auth", false));
        assertEquals(ME, prefs.getString("mEmail", ""));
        assertEquals(ME, s.txtEmail.getText().toString());
        assertTrue(s.txtEmail.isShown() && s.editTextMaxResults.isShown() && s.swtGmail.isChecked());

        // A second account gives the chooser something else to return. Picking it through the
        // address row replaces mEmail and leaves the enable flags as they were.
        shadowOf(AccountManager.get(app)).addAccount(new Account("whyca.work@gmail.com", "com.google"));
        s.txtEmail.performClick();
        answerChooser(s, "whyca.work@gmail.com");
        assertEquals("whyca.work@gmail.com", prefs.getString("mEmail", ""));
        assertEquals("whyca.work@gmail.com", s.txtEmail.getText().toString());
        // A change cancelled through the choose row keeps the previous account and leaves the
        // switch on.
        s.txtEmailChoose.performClick();
        answerChooser(s, null);
        assertEquals("whyca.work@gmail.com", prefs.getString("mEmail", ""));
        assertTrue(prefs.getBoolean("gmailEnable", false) && s.swtGmail.isChecked());

        // Switching off clears both flags and hides the address and max-results fields.
        tap(s.swtGmail);
        assertFalse(prefs.getBoolean("gmailEnable", true) || prefs.getBoolean("gmail_server_auth", true));
        assertFalse(s.txtEmail.isShown() || s.editTextMaxResults.isShown());
    }

    // Job 1, checked: a cancelled first pick leaves the switch off; offline, the pick ends in a message and the switch off;
    // so do a cancelled recovery screen and an account the sign-in refuses.
    @Test
    public void settingsCancelledPickAndNoConnectionLeaveThePluginOff() {
        AyarlarActivity s = launch(AyarlarActivity.class, new Intent(app, AyarlarActivity.class));
        tap(s.swtGmail);
        // A cancelled first pick must leave the switch unchecked and gmailEnable unset.
        answerChooser(s, null);
        assertFalse(s.swtGmail.isChecked() || prefs.getBoolean("gmailEnable", true));

        // While offline the chooser still answers, but the failure appears as a toast and nothing
        // is saved.
        offline();
        tap(s.swtGmail);
        answerChooser(s, ME);
        assertEquals("No network connection available", ShadowToast.getTextOfLatestToast());
        assertFalse(s.swtGmail.isChecked() || prefs.getBoolean("gmailEnable", true) || s.txtEmail.isShown());

        online();
        tap(s.swtGmail);
        idle(200);
        assertTrue(s.swtGmail.isChecked() && prefs.getBoolean("gmailEnable", false));
        // A recoverable auth error is passed straight to handleException. The test then cancels
        // the next screen started for result and expects the plug-in to be off again.
        s.handleException(new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT")));
        idle(100);
        ShadowActivity.IntentForResult recovery = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(recovery.intent, Activity.RESULT_CANCELED, null);
        idle(200);
        assertFalse(s.swtGmail.isChecked() || prefs.getBoolean("gmailEnable", true) || s.txtEmail.isShown());

        tap(s.swtGmail);
        // The server does not hold this address, so the sign-in fails. Its error text appears on
        // screen and neither flag is saved.
        answerChooser(s, "nobody@example.com");
        assertTrue(texts(root(s)).contains("Unknown error: UNKNOWN_ACCOUNT"));
        assertFalse(s.swtGmail.isChecked() || prefs.getBoolean("gmailEnable", true) || prefs.getBoolean("gmail_server_auth", true));
    }

    // Job 2: the threads with the contact's address, newest first, with subject, count, draft, date and
    // attachments; a tap opens the thread's messages; a pull reloads.
    @Test
    public void detailsTabListsThreadsNewestFirstOpensOneAndRefreshes() throws Exception {
        // pluginOn writes the saved flags directly, skipping the Settings flow.
        pluginOn();
        DetailsViewpager d = details("1");
        FragmentGmail g = d.fragment_gmail;
        // Threads are listed newest first. The expected titles show the message count in
        // parentheses and a ", Draft" suffix for the thread that holds a draft.
        assertEquals(asList("Hafta sonu planı (3), Draft", "Proje teklifi (2)"), cards(g.recyclerView, R.id.txtKonuBasligi));
        // Expected dates go through the app's own formatter, so the check follows whatever format
        // it produces.
        assertEquals(asList(date("2024-03-15T08:40:00+03:00"), date("2024-03-11T14:02:00+03:00")), cards(g.recyclerView, R.id.txtTarih));
        // the reply is cut before its quoted header
        assertEquals(asList("Great, I will bring the map.", "Thanks, I will get back to you by Thursday."), cards(g.recyclerView, R.id.txtIcerek));
        // Only the second card shows its attachment icon.
        assertEquals(asList(false, true), attachmentIcons(g.recyclerView));
        // The thread search item is visible while the thread list is shown.
        assertTrue(d.menuItem.isVisible());

        // Opening a thread changes the title, shows the message panel and swaps which search item
        // is visible.
        tapCard(g.recyclerView, 1);
        assertEquals("Proje teklifi", d.actionTitle.getText().toString());
        assertTrue(g.ln_gmail_icerik.isShown() && d.menuItemIcerik.isVisible() && !d.menuItem.isVisible());
        // The first group is expanded and selected so its child rows exist before texts() reads
        // them; idle lets the list lay them out.
        g.listViewIcerik.expandGroup(0);
        g.listViewIcerik.setSelection(0);
        idle(100);
        assertEquals(2, g.listViewIcerik.getExpandableListAdapter().getGroupCount());
        // assertInOrder lets other text sit between these, so only the order of date, sender,
        // attachments header and sizes is checked.
        assertInOrder(texts(g.listViewIcerik), date("2024-03-11T09:15:00+03:00"), "Ahmet Kaya ", "Attachments", "teklif.pdf (47.1 KB), plan.png (117.6 KB)");
        // Back leaves the message view for the thread list and does not close the screen.
        d.onBackPressed();
        idle(300);
        assertTrue(g.ln_gmail_konu.isShown() && !g.ln_gmail_icerik.isShown());

        // pull calls the refresh listener itself. until waits for the spinner to stop before the
        // toast and item count are checked.
        pull(g.swipeRefreshLayout);
        until(() -> !g.swipeRefreshLayout.isRefreshing());
        assertTrue(texts(root(d)).contains("List refreshed"));
        assertEquals(2, g.recyclerView.getAdapter().getItemCount());

        // a card still shown while a refresh runs opens its thread
        GmailStandInServer.stop();
        // The listener is called without settle, so the tap below lands while this reload is still
        // running. The card on screen must still open its thread.
        refreshListener(g.swipeRefreshLayout).onRefresh();
        tapCard(g.recyclerView, 1);
        assertEquals("Proje teklifi", d.actionTitle.getText().toString());
    }

    // Jobs 2 and 4: leaving a Gmail tab while it loads stops its redraw poller.
    @Test
    public void leavingWhileLoadingStopsThePoller() {
        pluginOn();
        // Because the loads never end, the redraw poller is still posted when the screen is left,
        // which is the state under test.
        holdTasks(); // the loads never end
        // The screen is built through a controller rather than launch so the test can drive pause,
        // stop and destroy.
        ActivityController<DetailsViewpager> details = Robolectric.buildActivity(DetailsViewpager.class, new Intent(app, DetailsViewpager.class)
                .putExtra("baslik", "Ahmet Kaya").putExtra("telNo", "+905321234567").putExtra("contactId", "1")).setup();
        // Index 2 is the GMAIL tab on both the details screen and My Profile.
        details.get().tabLayout.getTabAt(2).select();
        idle(600);
        FragmentGmail g = details.get().fragment_gmail;
        // The fragment's handler must hold its run callback while loading and hold none after
        // destroy.
        assertTrue(g.handler.hasCallbacks(g.run));
        details.pause().stop().destroy();
        assertFalse(g.handler.hasCallbacks(g.run));

        ActivityController<MyProfile> profile = Robolectric.buildActivity(MyProfile.class, new Intent(app, MyProfile.class)).setup();
        profile.get().tabLayout.getTabAt(2).select();
        idle(600);
        MyProfileGmail mg = profile.get().fragment_gmail;
        assertTrue(mg.handler.hasCallbacks(mg.run));
        profile.pause().stop().destroy();
        assertFalse(mg.handler.hasCallbacks(mg.run));
    }

    // Job 2: with the plug-in off the tab offers Settings; Settings' RESULT_OK brings the threads in.
    @Test
    public void detailsTabWithPluginOffGoesToSettingsAndComesBackLoaded() {
        // Without pluginOn the tab opens with the plug-in off.
        DetailsViewpager d = details("1");
        FragmentGmail g = d.fragment_gmail;
        assertEquals("Enable the Gmail plugin in Settings to see e-mails", g.txtUyari.getText().toString());
        assertTrue(g.txtUyari.isShown());
        assertEquals("Go to settings", g.gotoButton.getText().toString());
        g.gotoButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(AyarlarActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The tab starts Settings for result with request code 5 and ilkGiris set to true.
        assertEquals(5, settings.requestCode);
        assertTrue(settings.intent.getBooleanExtra("ilkGiris", false));

        // The flags are written before the result is delivered, so the reload that RESULT_OK
        // starts finds the plug-in on.
        pluginOn(); // as Settings saves it
        shadowOf(d).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        // The reload runs in the background, so until waits for an adapter holding both threads.
        until(() -> g.recyclerView.getAdapter() != null && g.recyclerView.getAdapter().getItemCount() == 2);
        assertFalse(g.txtUyari.isShown());
        assertEquals(asList("Hafta sonu planı (3), Draft", "Proje teklifi (2)"), cards(g.recyclerView, R.id.txtKonuBasligi));
    }

    // Job 2, checked: no address, an unsaved number, no thread, a failing account, no connection (load,
    // pull and retry), and the retry that reloads once the server answers again.
    @Test
    public void detailsTabWarnings() throws Exception {
        pluginOn();
        // Contact id 2 has no saved address: the warning comes with a save-address button and no
        // retry.
        assertWarning(details("2").fragment_gmail, "No e-mail address is saved for this contact", "Save an e-mail address", false);
        // A null id opens an unsaved number: the button offers to add the contact and retry is
        // shown.
        assertWarning(details(null).fragment_gmail, "Save this number to your contacts", "Add contact", true);
        // The only thread in this mailbox is with another sender, so the contact has no matching
        // thread.
        serve(mailbox(thread("t1", message("m1", "INBOX", "Elif Arslan <elif.arslan@example.com>", "Hello", "Hi", null))));
        assertWarning(details("1").fragment_gmail, "No e-mails found", null, false);
        // An mEmail the server does not hold makes the load fail with a generic error and a button
        // to Settings.
        prefs.edit().putString("mEmail", "someone.else@gmail.com").commit();
        assertWarning(details("1").fragment_gmail, "Something went wrong", "Go to settings", false);
        // The served account is restored so the loads below use it.
        prefs.edit().putString("mEmail", ME).commit();

        // With the server down while the device is online, the load still ends in the
        // no-connection warning with retry.
        GmailStandInServer.stop();
        DetailsViewpager d = details("1");
        FragmentGmail g = d.fragment_gmail;
        assertWarning(g, "No internet connection", null, true);
        serve(new File(MAILBOX));
        // The server is back but the device is offline, so retry fails the same way; settle lets
        // that attempt finish.
        offline();
        g.tryAgainButton.performClick();
        settle();
        assertWarning(g, "No internet connection", null, true);
        online();
        // Once online, retry reloads both threads and hides the warning.
        g.tryAgainButton.performClick();
        until(() -> g.recyclerView.getAdapter() != null && g.recyclerView.getAdapter().getItemCount() == 2);
        assertFalse(g.txtUyari.isShown());

        // A refresh that fails after a good load keeps its warning and retry button.
        GmailStandInServer.stop();
        // After a good load, a failed refresh brings back the warning and retry. The extra idle
        // waits past the spinner for that warning to be posted.
        pull(g.swipeRefreshLayout);
        until(() -> !g.swipeRefreshLayout.isRefreshing());
        idle(1000);
        assertWarning(g, "No internet connection", null, true);

        offline();
        // Offline, a pull leaves the warning up and the list hidden once it settles.
        pull(g.swipeRefreshLayout);
        assertWarning(g, "No internet connection", null, true);
        assertFalse(g.recyclerView.isShown());
    }

    // Job 3: the thread search matches subject, bodies and attachment names; inside an open thread the
    // message search filters its messages; no match says so.
    @Test
    public void searchThreadsAndMessagesInAThread() {
        pluginOn();
        DetailsViewpager d = details("1");
        FragmentGmail g = d.fragment_gmail;
        d.menuItem.expandActionView();
        // An upper-case attachment name still finds its thread, so matching ignores case.
        d.searchView.setQuery("PLAN.PNG", false);
        settle();
        assertEquals(asList("Proje teklifi (2)"), cards(g.recyclerView, R.id.txtKonuBasligi));
        d.searchView.setQuery("hafta", false);
        settle();
        assertEquals(asList("Hafta sonu planı (3), Draft"), cards(g.recyclerView, R.id.txtKonuBasligi));

        // The only card left opens its thread with all three messages, not just the ones matching
        // the thread query.
        tapCard(g.recyclerView, 0);
        assertEquals("Hafta sonu planı", d.actionTitle.getText().toString());
        assertEquals(3, g.listViewIcerik.getExpandableListAdapter().getGroupCount());
        d.menuItemIcerik.expandActionView();
        // Inside a thread the message search narrows groups from 3 to 2 for one word, to 1 for
        // another, and to 0 for a word no message contains.
        d.searchViewIcerik.setQuery("saturday", false);
        settle();
        assertEquals(2, g.listViewIcerik.getExpandableListAdapter().getGroupCount());
        d.searchViewIcerik.setQuery("hiking", false);
        settle();
        assertEquals(1, g.listViewIcerik.getExpandableListAdapter().getGroupCount());
        d.searchViewIcerik.setQuery("tennis", false);
        settle();
        assertEquals(0, g.listViewIcerik.getExpandableListAdapter().getGroupCount());
        // With no match, the text is the no_result_for string followed by the query in quotes.
        assertEquals(app.getString(R.string.no_result_for) + " \"tennis\"", g.txtIcerikUyari.getText().toString());
        assertTrue(g.txtIcerikUyari.isShown());

        d.onBackPressed();
        idle(300);
        d.menuItem.expandActionView();
        // Back in the thread list, the same query gives that text as the tab's warning, with no
        // button and no retry, and hides the list.
        d.searchView.setQuery("tennis", false);
        settle();
        assertWarning(g, app.getString(R.string.no_result_for) + " \"tennis\"", null, false);
        assertFalse(g.recyclerView.isShown());
    }

    // Job 4: My Profile lists the account's own threads up to maxResult, opens one, searches and refreshes.
    @Test
    public void myProfileListsOwnThreadsUpToMaxResultOpensSearchesAndRefreshes() throws Exception {
        pluginOn();
        // maxResult is stored as a string; a value of 2 limits the list to two threads.
        prefs.edit().putString("maxResult", "2").commit();
        MyProfile p = myProfile();
        MyProfileGmail g = p.fragment_gmail;
        List<String> titles = cards(g.recyclerView, R.id.txtKonuBasligi);
        // Profile cards put the sender's name and a dash before the subject, as both expected
        // titles show.
        assertEquals(asList("Elif Arslan - Kitap kulübü", "Ahmet Kaya - Hafta sonu planı (3), Draft"), titles);
        assertEquals(asList(date("2024-03-16T10:00:00+03:00"), date("2024-03-15T08:40:00+03:00")), cards(g.recyclerView, R.id.txtTarih));

        tapCard(g.recyclerView, 1);
        // endsWith is used because the profile title holds more than the subject.
        assertTrue(p.actionTitle.getText().toString().endsWith("Hafta sonu planı"));
        assertEquals(3, g.listViewIcerik.getExpandableListAdapter().getGroupCount());
        p.onBackPressed();
        idle(300);

        p.menuItem.expandActionView();
        p.searchView.setQuery("library", false);
        settle();
        titles = cards(g.recyclerView, R.id.txtKonuBasligi);
        assertTrue(titles.size() == 1 && titles.get(0).endsWith("Kitap kulübü"));
        // The query is cleared and the search closed so the refresh below loads the unfiltered
        // list.
        p.searchView.setQuery("", false);
        p.menuItem.collapseActionView();
        settle();

        // The limit is raised before the pull, so the refreshed list reads 3 and shows three
        // threads.
        prefs.edit().putString("maxResult", "3").commit();
        pull(g.swipeRefreshLayout);
        until(() -> !g.swipeRefreshLayout.isRefreshing());
        assertTrue(texts(root(p)).contains("List refreshed"));
        assertEquals(3, g.recyclerView.getAdapter().getItemCount());
    }

    // Job 4, checked: plug-in off → Settings (ilkGiris, request 5) and back loaded; no connection → retry.
    @Test
    public void myProfileWarningsSettingsAndRetry() throws Exception {
        // With the plug-in off, the profile tab sends the user to Settings in the same way as the
        // details tab.
        MyProfile p = myProfile();
        MyProfileGmail g = p.fragment_gmail;
        assertEquals("Enable the Gmail plugin in Settings to see e-mails", g.txtUyari.getText().toString());
        g.gotoButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(AyarlarActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(5, settings.requestCode);
        assertTrue(settings.intent.getBooleanExtra("ilkGiris", false));
        pluginOn();
        // The flags are on but the server is down when RESULT_OK arrives, so the reload ends in
        // the no-connection warning with retry.
        GmailStandInServer.stop();
        shadowOf(p).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        until(() -> g.tryAgainButton.isShown());
        assertEquals("No internet connection", g.txtUyari.getText().toString());

        serve(new File(MAILBOX));
        // With the server back, retry loads three threads, the profile's count for the default
        // mailbox.
        g.tryAgainButton.performClick();
        until(() -> g.recyclerView.getAdapter() != null && g.recyclerView.getAdapter().getItemCount() == 3);
        assertFalse(g.txtUyari.isShown());

        GmailStandInServer.stop();
        // A refresh that fails after a good load shows the retry button again, once the posted
        // warning lands.
        pull(g.swipeRefreshLayout);
        until(() -> !g.swipeRefreshLayout.isRefreshing());
        idle(1000);
        assertTrue(g.tryAgainButton.isShown());
        assertEquals("No internet connection", g.txtUyari.getText().toString());
    }

    // The reading rules: one attachment is labelled singular; HTML bodies are not shown; empty bodies read
    // "(no content)"; a thread with a chat message is left out; only messages to or from the contact are kept.
    @Test
    public void bodiesAttachmentsChatsAndOtherPeoplesMessages() throws IOException {
        pluginOn();
        String ahmet = "Ahmet Kaya <ahmet.kaya@gmail.com>";
        // In this mailbox, t1 has an attachment plus a message from another sender, t2 has an HTML
        // body and an empty one, and t3 is labelled CHAT.
        serve(mailbox(
                thread("t1", message("m1", "INBOX", ahmet, "Fatura", "See the invoice.", "[{\"filename\":\"fatura.pdf\",\"mimeType\":\"application/pdf\",\"size\":900}]"),
                        message("m2", "INBOX", "Elif Arslan <elif.arslan@example.com>", "Re: Fatura", "Elif here.", null)),
                thread("t2", message("m3", "INBOX", ahmet, "Bülten", "<html><body>news</body></html>", null),
                        message("m4", "INBOX", ahmet, "Re: Bülten", "", null)),
                thread("t3", message("m5", "CHAT", ahmet, "Chat", "hi", null))));
        DetailsViewpager d = details("1");
        FragmentGmail g = d.fragment_gmail;
        // The chat thread is missing. t1 keeps only the contact's message, so its title has no
        // count. t2 holds later messages, because message() dates each one a minute after the
        // previous, so it comes first.
        assertEquals(asList("Bülten (2)", "Fatura"), cards(g.recyclerView, R.id.txtKonuBasligi));
        // The first card shows the placeholder taken from t2's latest, empty message.
        assertEquals("(no content)", cards(g.recyclerView, R.id.txtIcerek).get(0));

        tapCard(g.recyclerView, 1);
        assertEquals(1, g.listViewIcerik.getExpandableListAdapter().getGroupCount());
        // A single attachment gets the singular header, and 900 bytes are shown as "900 B".
        assertInOrder(texts(g.listViewIcerik), "See the invoice.", "Attachment", "fatura.pdf (900 B)");
        d.onBackPressed();
        idle(300);
        tapCard(g.recyclerView, 0);
        g.listViewIcerik.expandGroup(0);
        g.listViewIcerik.setSelection(0);
        idle(100);
        // The HTML body is replaced by a notice and the empty body by the placeholder.
        assertInOrder(texts(g.listViewIcerik), "This content is not supported", "(no content)");
        // My Profile keeps messages from every sender, so here t1 counts two.
        assertEquals(asList("Ahmet Kaya - Bülten (2)", "Elif Arslan - Fatura (2)"), cards(myProfile().fragment_gmail.recyclerView, R.id.txtKonuBasligi));
    }

    private void serve(File mailbox) throws IOException {
        // start returns the server's root URL. Storing it under gmailRootUrl is what points the
        // app at this server.
        prefs.edit().putString("gmailRootUrl", GmailStandInServer.start(mailbox)).commit();
    }

    /** The flags and account as Settings saves them after a successful pick. */
    private void pluginOn() {
        // All three values are committed synchronously, so a screen launched next reads them.
        prefs.edit().putString("mEmail", ME).putBoolean("gmailEnable", true).putBoolean("gmail_server_auth", true).commit();
    }

    /** Answers the account chooser the screen started as the platform's chooser would; null cancels. */
    private void answerChooser(AyarlarActivity s, String account) {
        // Takes the screen most recently started for result. It must be the platform account
        // chooser with request code 1000.
        ShadowActivity.IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(1000, asked.requestCode);
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", asked.intent.getComponent().getClassName());
        // RESULT_OK carries the chosen name in KEY_ACCOUNT_NAME; a null account sends
        // RESULT_CANCELED with no data.
        shadowOf(s).receiveResult(asked.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        idle(200);
        // progress is null when no fetch ever started, so null counts as done.
        until(() -> s.progress == null || !s.progress.isShowing()); // the token fetch
    }

    /** The details screen as the contacts list opens it, on its GMAIL tab, once the tab has loaded. */
    private DetailsViewpager details(String contactId) {
        // A null id gives an unsaved number that is also used as the title. "1" maps to one fixed
        // contact, and any other id maps to a second one.
        String[] contact = contactId == null ? new String[]{"02125550199", "02125550199"}
                : contactId.equals("1") ? new String[]{"Ahmet Kaya", "+905321234567"} : new String[]{"Zeynep Demir", "05339876543"};
        Intent intent = new Intent(app, DetailsViewpager.class).putExtra("baslik", contact[0]).putExtra("telNo", contact[1]);
        if (contactId != null) intent.putExtra("contactId", contactId);
        DetailsViewpager d = launch(DetailsViewpager.class, intent);
        d.tabLayout.getTabAt(2).select();
        // Waits until the tab's views exist and its refresh has stopped; the extra idle lets
        // posted view updates land.
        until(() -> d.fragment_gmail.txtUyari != null && !d.fragment_gmail.swipeRefreshLayout.isRefreshing());
        idle(600);
        return d;
    }

    /** My Profile as MainViewpager's menu opens it, on its GMAIL tab, once the tab has loaded. */
    private MyProfile myProfile() {
        MainViewpager main = launch(MainViewpager.class, new Intent(app, MainViewpager.class).putExtra("bildirimGeldi", false));
        // The menu handler starts My Profile, and nextStarted hands that same intent to launch.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.my_profile));
        MyProfile p = launch(MyProfile.class, nextStarted());
        p.tabLayout.getTabAt(2).select();
        until(() -> p.fragment_gmail.txtUyari != null && !p.fragment_gmail.swipeRefreshLayout.isRefreshing());
        idle(600);
        return p;
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes the status of the active network's info object in place; online() sets the same
        // object back to connected.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }

    private void online() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTED);
    }

    private static void tap(View view) {
        // Taps the centre of the view, then idles so the resulting work can run.
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
        idle(200);
    }

    /**
     * The go-to button must be shown exactly when a label is expected, and with that label; retry
     * must be shown exactly when retry is true.
     */
    private static void assertWarning(FragmentGmail g, String text, String button, boolean retry) {
        assertTrue(g.txtUyari.isShown());
        assertEquals(text, g.txtUyari.getText().toString());
        assertEquals(button != null, g.gotoButton.isShown());
        if (button != null) assertEquals(button, g.gotoButton.getText().toString());
        assertEquals(retry, g.tryAgainButton.isShown());
    }

    private String date(String iso) {
        // Parses an ISO date with its offset to epoch milliseconds and formats it the way the app
        // does; for example, 2024-03-11T14:02:00+03:00 is 11:02 UTC.
        return WhycaUtils.getFormattedDate(app, OffsetDateTime.parse(iso).toInstant().toEpochMilli());
    }

    private static List<String> cards(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only the cards attached as children are read, in child order, with their text trimmed.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString().trim());
        return out;
    }

    private static List<Boolean> attachmentIcons(RecyclerView list) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(list.getChildAt(i).findViewById(R.id.imgAttach).getVisibility() == View.VISIBLE);
        return out;
    }

    private static void tapCard(RecyclerView list, int position) {
        View card = list.getChildAt(position);
        // The card's left and top are relative to the list, so the tap point is the card's centre
        // in the list's coordinates.
        tapAt(list, card.getLeft() + card.getWidth() / 2f, card.getTop() + card.getHeight() / 2f);
        idle(500);
    }

    /**
     * What the pull-down gesture ends in: the layout's refresh listener. Robolectric does not draw, so the
     * spinner animation at whose end the layout calls it never finishes.
     */
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        assertTrue(layout.isEnabled());
        refreshListener(layout).onRefresh();
        settle();
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    private static void assertInOrder(List<String> shown, String... expected) {
        int at = -1;
        for (String text : expected) {
            assertTrue(text + " in order in " + shown, shown.subList(at + 1, shown.size()).contains(text));
            // at is the index of the last match, and each later text is searched only after it.
            // Example: for shown [a, b, a] and expected a, a, the first a sets at to 0; the
            // sublist [b, a] gives index 1, so at becomes 1 + 0 + 1 = 2.
            at = shown.subList(at + 1, shown.size()).indexOf(text) + at + 1;
        }
    }

    /** Runs the main looper until the background load has posted what the condition waits for (at most ~20 s). */
    private static void until(BooleanSupplier done) {
        // The condition is checked before each of at most 40 idle rounds and once more after, so a
        // condition already true returns without idling.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) idle(250);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static File mailbox(String... threads) throws IOException {
        // The temporary file is deleted when the JVM exits, and its account is always ME.
        File file = File.createTempFile("mailbox", ".json");
        file.deleteOnExit();
        // Values are joined into the JSON verbatim, so they must not contain quotes or
        // backslashes.
        Files.write(file.toPath(), ("{\"account\":\"" + ME + "\",\"threads\":[" + String.join(",", threads) + "]}")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String thread(String id, String... messages) {
        return "{\"id\":\"" + id + "\",\"messages\":[" + String.join(",", messages) + "]}";
    }

    /**
     * The counter is never reset, so generated dates keep rising across every mailbox built during
     * the run.
     */
    private static int minute;

    /** A message of the mailbox file, each one a minute after the one written before it. */
    private static String message(String id, String label, String from, String subject, String body, String attachments) {
        // The date is a fixed start plus the current counter, then the counter increments, so a
        // later message is one minute newer. attachments is raw JSON inserted as is.
        return "{\"id\":\"" + id + "\",\"labelIds\":[\"" + label + "\"],\"from\":\"" + from + "\",\"to\":\"" + ME
                + "\",\"subject\":\"" + subject + "\",\"date\":\"" + OffsetDateTime.parse("2024-04-01T10:00:00+03:00").plusMinutes(minute++)
                + "\",\"body\":\"" + body + "\"" + (attachments == null ? "" : ",\"attachments\":" + attachments) + "}";
    }
}
