/*
 * Drives the MyProfile activity under Robolectric through its tabs, action buttons, dialogs and
 * back handling, and checks what it shows, what it stores in shared preferences and the notes
 * database, and which intents it starts. Most tests call open, which writes the visible-tab list
 * for the "myProfile" contact into prefs before the activity is built, because the tabs are read
 * from there at creation. The interaction helpers follow each tap with a settle or an advance of
 * the main looper clock, so posted and delayed work runs before the next assertion. The controller
 * field keeps the activity built by open, so a test can step its lifecycle afterwards.
 */
package com.evritro.whyca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.modal.DetailVisibleTabsItem;
import com.evritro.whyca.modal.NoteItem;
import com.evritro.whyca.modal.SmsItem;
import com.evritro.whyca.utils.SQLiteNote;
import com.evritro.whyca.utils.TextDrawable;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My Profile: its tabs, buttons and dialogs on the device stand-in's data. The Gmail tab is tested with Gmail. */
public class MyProfileTest extends WhycaTestBase {
    /**
     * Login page the Facebook tab is expected to load first and to load again when the user
     * retries.
     */
    private static final String FB_LOGIN = "https://m.facebook.com/login";
    /**
     * Set only by open, not by launch, so lifecycle steps in a test act on the activity that open
     * built.
     */
    private ActivityController<MyProfile> controller;

    /**
     * Runs before every test: it grants all permissions and turns showCaseGoster off, so the guide
     * overlay stays hidden unless a test sets the flag back to true before opening.
     */
    @Before
    public void grantedAndGuideSeen() {
        grantAll();
        prefs.edit().putBoolean("showCaseGoster", false).commit();
    }

    @Test
    public void opensFromMainMenuWithSavedTabsAndSwitchesTabs() {
        // detailTabsList holds all seven tab names, and detailVisibleTabsList has entries for
        // contact "1" and for "myProfile". The expected tabs come out as NOTES, SMS, CALL LOG,
        // which is detailTabsList order and not the order saved for myProfile.
        // gelenCallListeSplash holds the one call that the main screen passes on.
        prefs.edit().putString("detailTabsList", "[\"NOTES\",\"SMS\",\"CALL LOG\",\"GMAIL\",\"FACEBOOK\",\"INSTAGRAM\",\"TWITTER\"]")
                .putString("detailVisibleTabsList", "[{\"contactID\":\"1\",\"tabs\":[\"GMAIL\",\"FACEBOOK\"]},"
                        + "{\"contactID\":\"myProfile\",\"tabs\":[\"CALL LOG\",\"SMS\",\"NOTES\"]}]")
                .putString("gelenCallListeSplash", "[{\"telNo\":\"05339876543\",\"tur\":\"x\",\"tarih\":\"y\",\"isim\":\"Zeynep Demir\"}]").commit();
        MainViewpager main = launch(MainViewpager.class, new Intent(app, MainViewpager.class).putExtra("bildirimGeldi", false));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.my_profile));
        Intent intent = nextStarted();
        // The menu's intent must carry the single splash call as the gelenCallListe extra.
        assertEquals(1, ((List<?>) intent.getSerializableExtra("gelenCallListe")).size());
        MyProfile p = launch(MyProfile.class, intent);

        assertEquals(Arrays.asList("NOTES", "SMS", "CALL LOG"), tabs(p));
        assertEquals("My Profile", p.actionTitle.getText().toString());
        assertTrue(p.btnAddNote.isShown());
        assertFalse(p.btnSendMail.isShown());
        // Tab 1 (SMS) shows the send button in place of add-note. The call search item appears
        // only on tab 2 (CALL LOG).
        selectTab(p, 1);
        assertTrue(p.btnSendMail.isShown());
        assertFalse(p.btnAddNote.isShown());
        assertFalse(p.menuItemCallsSearch.isVisible());
        selectTab(p, 2);
        assertTrue(p.menuItemCallsSearch.isVisible());
        assertFalse(p.btnSendMail.isShown());
    }

    @Test
    public void callLogListsCallsOpensAndSearchesAndRefreshes() throws Exception {
        // The cached list is empty, but the call log permission is granted, so 12 rows are
        // expected from the device log.
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "NOTES");
        MyProfileCallHistory calls = p.fragment_personal_callhistory;
        assertEquals(12, calls.listview.getAdapter().getCount());
        assertTrue(texts(calls.listview).containsAll(Arrays.asList("Ahmet Kaya", "Zeynep Demir", "02125550199")));

        // A pull must end with the refresh snackbar text on screen; pullShows explains the frame
        // handling.
        assertTrue(pullShows(calls.swipeRefreshLayout, "List refreshed"));
        assertTrue(p.menuItemCallsSearch.isVisible());
        // Row 2 must open DetailsViewpager with that caller's name as baslik and number as telNo.
        tapRow(calls, 2);
        assertDetails(nextStarted(), "Zeynep Demir", "05339876543");

        p.menuItemCallsSearch.expandActionView();
        // "0544" leaves 2 rows. Tapping filtered row 0 must open that filtered entry, not row 0 of
        // the full list.
        p.searchViewCallsSearch.setQuery("0544", false);
        settle();
        assertEquals(2, calls.listview.getAdapter().getCount());
        tapRow(calls, 0);
        assertDetails(nextStarted(), "Çağla Yıldız", "05441112233");
        p.searchViewCallsSearch.setQuery("zzz", false);
        settle();
        // With no match, the empty message quotes the query.
        assertNotNull(withText(calls.getView(), "No result for \"zzz\""));
        // Collapsing the search restores all 12 rows.
        p.menuItemCallsSearch.collapseActionView();
        settle();
        assertEquals(12, calls.listview.getAdapter().getCount());
    }

    @Test
    public void callLogWithoutPermissionShowsCachedCallsAndAsks() throws Exception {
        // The permission is denied before opening, so the fragment must show the three cached
        // calls and ask for the permission in a dialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        // Two cached entries carry "-2" and "" as numbers with the bosWhyca name. Taps on these
        // rows start nothing, and the not-found message is shown.
        MyProfile p = open(new ArrayList<>(Arrays.asList(call("-2", "bosWhyca"), call("", "bosWhyca"),
                call("05339876543", "Zeynep Demir"))), "CALL LOG", "NOTES");
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(asked.getWindow().getDecorView(), "Required permissions not granted"));
        click(asked.getButton(AlertDialog.BUTTON_POSITIVE));
        MyProfileCallHistory calls = p.fragment_personal_callhistory;
        assertEquals(3, calls.listview.getAdapter().getCount());

        tapRow(calls, 0);
        assertNull(nextStarted());
        tapRow(calls, 1);
        assertNull(nextStarted());
        assertNotNull(withText(root(p), "Phone number not found"));

        // A pull while still denied shows no snackbar and opens a new dialog rather than the first
        // one again.
        assertFalse(pullShows(calls.swipeRefreshLayout, "List refreshed"));
        assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        // The spinner stops; once granted, a pull loads and confirms though the first load never ran (mend).
        assertFalse(calls.swipeRefreshLayout.isRefreshing());
        // After the grant, the refresh reads the device log, so the cached 3 rows become 12.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        assertTrue(pullShows(calls.swipeRefreshLayout, "List refreshed"));
        assertFalse(calls.swipeRefreshLayout.isRefreshing());
        assertEquals(12, calls.listview.getAdapter().getCount());
    }

    // Leaving while the SMS tab loads crashes nothing (mend).
    @Test
    public void leavingWhileSmsLoads() {
        // The held tasks run only after destroy, so any result they deliver reaches a destroyed
        // activity. The test has no assertion and passes when nothing throws.
        List<Runnable> tasks = holdTasks();
        open(new ArrayList<>(), "SMS", "NOTES");
        controller.pause().stop().destroy();
        runTasks(tasks);
        settle();
    }

    @Test
    public void smsTabShowsConversationsOpensOneAndSends() {
        MyProfile p = open(new ArrayList<>(), "SMS", "NOTES");
        FragmentMySms sms = p.fragment_sms;
        // Counts in brackets are per-conversation message totals. assertInOrder checks relative
        // order only, so other cards may sit between these.
        assertInOrder(texts(sms.recyclerView), "Ahmet Kaya (3)", "Zeynep Demir (2)", "Дмитрий Петров (2)");
        ImageView avatar = sms.recyclerView.getChildAt(0).findViewById(R.id.img_user);
        // The first card's avatar is drawn as a TextDrawable.
        assertTrue(avatar.isShown() && avatar.getDrawable() instanceof TextDrawable);

        // Opening a conversation puts the contact name in the title and hides the ln_sms_konu
        // conversation list.
        tapCard(sms, 0);
        assertEquals("Ahmet Kaya", p.actionTitle.getText().toString());
        List<String> messages = new ArrayList<>();
        // Messages are read straight from the adapter so the expected order is checked
        // independently of which rows are laid out.
        for (int i = 0; i < sms.icerikListView.getCount(); i++)
            messages.add(((SmsItem) sms.icerikListView.getItemAtPosition(i)).geticerik());
        assertEquals(Arrays.asList("Akşam görüşelim mi?", "Olur, saat 7'de?", "Tamam, görüşürüz."), messages);
        assertNotNull(withText(sms.icerikListView, "Tamam, görüşürüz."));
        assertFalse(sms.ln_sms_konu.isShown());

        click(p.btnSendMail);
        // On an open conversation, the send button starts ACTION_VIEW with an sms: URI built from
        // that contact's number in +country-code form.
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_VIEW, send.getAction());
        assertEquals("sms:+905321234567", send.getDataString());
    }

    @Test
    public void notesTabAddsANote() {
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "NOTES");
        selectTab(p, 1);
        MyProfileNotes notes = p.fragment_notes;
        assertNotNull(withText(notes.getView(), "No notes yet"));
        click(p.btnAddNote);
        // The button tag switches to "save" while the editor is open and back to "add" after
        // saving.
        assertEquals("save", p.btnAddNote.getTag());
        assertTrue(p.btnDeleteNote.isShown() && notes.rlt_notes_content.isShown());

        notes.edtContent.setText("Call the bank");
        click(p.btnAddNote);
        assertNotNull(withText(notes.listviewNote, "Call the bank"));
        assertEquals("add", p.btnAddNote.getTag());
        // Checks the notes database, not only the list on screen.
        assertEquals(Collections.singletonList("Call the bank"), savedNotes());
    }

    @Test
    public void notesKeepNoEmptyNoteAndEditDeleteAndDiscard() {
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "NOTES");
        selectTab(p, 1);
        MyProfileNotes notes = p.fragment_notes;
        // A blank note is not saved; delete on a new note only closes the editor.
        click(p.btnAddNote);
        // Whitespace only counts as blank, so nothing is saved and the empty message stays.
        notes.edtContent.setText("   ");
        click(p.btnAddNote);
        assertEquals(Collections.emptyList(), savedNotes());
        assertNotNull(withText(notes.getView(), "No notes yet"));
        click(p.btnAddNote);
        notes.edtContent.setText("Milk");
        // Delete on an unsaved note closes the editor and writes nothing.
        click(p.btnDeleteNote);
        assertEquals(Collections.emptyList(), savedNotes());

        click(p.btnAddNote);
        notes.edtContent.setText("Milk");
        click(p.btnAddNote);
        // Edit: the card opens with its text; the change is saved.
        click(withText(notes.listviewNote, "Milk"));
        assertEquals("Milk", notes.edtContent.getText().toString());
        notes.edtContent.setText("Milk and bread");
        click(p.btnAddNote);
        assertEquals(Collections.singletonList("Milk and bread"), savedNotes());
        assertNotNull(withText(notes.listviewNote, "Milk and bread"));
        // Discard: back closes the editor without saving.
        click(withText(notes.listviewNote, "Milk and bread"));
        notes.edtContent.setText("Eggs");
        // The 400 ms wait lets the editor's close finish before its visibility is checked. Back
        // only closes the editor and leaves the pager on tab 1.
        p.onBackPressed();
        wait(400);
        assertFalse(notes.rlt_notes_content.isShown());
        assertEquals(Collections.singletonList("Milk and bread"), savedNotes());
        assertEquals(1, p.viewPager.getCurrentItem());
        // Delete.
        click(withText(notes.listviewNote, "Milk and bread"));
        // Delete on an existing note removes its row, so the list returns to the empty message.
        click(p.btnDeleteNote);
        assertEquals(Collections.emptyList(), savedNotes());
        assertNotNull(withText(notes.getView(), "No notes yet"));
    }

    @Test
    public void socialTabsLoadLoginPagesRetryAndStepBack() {
        // The Instagram and Twitter tabs have loaded their login pages without being selected.
        // Facebook is checked after its tab is selected.
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "FACEBOOK", "INSTAGRAM", "TWITTER");
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(p.fragment_instagram.webView).getLastLoadedUrl());
        assertEquals("https://mobile.twitter.com/login", shadowOf(p.fragment_twitter.webView).getLastLoadedUrl());
        selectTab(p, 1);
        MyProfileFacebook fb = p.fragment_facebook;
        ShadowWebView web = shadowOf(fb.webView);
        assertEquals(FB_LOGIN, web.getLastLoadedUrl());
        assertNotNull(withText(fb.getView(), "Loading…"));

        WebViewClient client = web.getWebViewClient();
        // The failed request followed by the page finishing must swap the WebView for the offline
        // message.
        client.onReceivedError(fb.webView, request(true), (WebResourceError) null);
        client.onPageFinished(fb.webView, FB_LOGIN);
        assertNotNull(withText(fb.getView(), "No internet connection"));
        assertFalse(fb.webView.isShown());

        // Success callbacks are queued first so that the reload started by Try again completes and
        // the WebView comes back.
        web.performSuccessfulPageLoadClientCallbacks();
        click(withText(fb.getView(), "Try again"));
        assertEquals(FB_LOGIN, web.getLastLoadedUrl());
        assertTrue(fb.webView.isShown());
        assertNull(withText(fb.getView(), "No internet connection"));

        // A two-entry history is built by hand so that back has a page to return to.
        web.pushEntryToHistory(FB_LOGIN);
        // The client handles the link itself, signalled by returning true.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(fb.webView, "https://m.facebook.com/recover"));
        web.pushEntryToHistory("https://m.facebook.com/recover");
        // The first back steps the WebView back once and keeps tab 1. Only the next back moves the
        // pager to tab 0.
        p.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, p.viewPager.getCurrentItem());
        p.onBackPressed();
        assertEquals(0, p.viewPager.getCurrentItem());
    }

    // A failed image or script on a loaded page leaves the page shown.
    @Test
    public void socialTabsKeepPageWhenAPartFails() {
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "FACEBOOK", "INSTAGRAM", "TWITTER");
        for (WebView web : Arrays.asList(p.fragment_facebook.webView, p.fragment_instagram.webView, p.fragment_twitter.webView)) {
            // Each social tab gets a failure reported with false and then a finished page, and
            // must stay VISIBLE.
            shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getVisibility());
        }
    }

    @Test
    public void messengerButtonOpensAppWithBubbleThatBringsProfileBack() {
        // Installed with a launcher activity, so the app can be opened.
        install("com.whatsapp", true);
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "NOTES");
        click(p.btnWhatsapp);
        Intent opened = nextStarted();
        assertEquals("com.whatsapp", opened.getComponent().getPackageName());
        // The mask keeps only the two flags of interest, so other flags on the intent do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY));
        assertTrue(p.bubbleView.isAttachedToWindow());

        // Touching the bubble must bring MyProfile to the front with REORDER_TO_FRONT and remove
        // the bubble.
        touch(p.bubbleView, 10, 10);
        Intent back = nextStarted();
        assertEquals(MyProfile.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(p.bubbleView.isAttachedToWindow());
        // Coming back through Recents instead of the bubble also takes the bubble away.
        click(p.btnWhatsapp);
        // The view is kept in a local so the check after the lifecycle steps looks at this bubble
        // even if the field changes.
        View shown = p.bubbleView;
        assertTrue(shown.isAttachedToWindow());
        // Restart through resume stands in for returning from Recents.
        controller.pause().stop().restart().start().resume();
        settle();
        assertFalse(shown.isAttachedToWindow());
    }

    @Test
    public void messengerButtonsFollowPrefsStoreAndOverlayRules() {
        // Both packages are installed without a launcher activity. visibleMessenger set to false
        // must hide the Messenger button.
        install("com.viber.voip", false);
        install("com.skype.raider", false);
        prefs.edit().putBoolean("visibleMessenger", false).commit();
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "NOTES");
        assertFalse(p.btnMessenger.isShown());
        assertTrue(p.btnViber.isShown());
        // Skype without a launch intent: nothing opens and no bubble.
        click(p.btnSkype);
        assertNull(nextStarted());
        assertFalse(p.bubbleView.isAttachedToWindow());
        // Telegram missing: the dialog offers the store.
        click(p.btnTelegram);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "Telegram is not installed"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=org.telegram.messenger", nextStarted().getDataString());
        // Viber opens through its own scheme, restricted to its package; the bubble needs the overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        click(p.btnViber);
        Intent viber = nextStarted();
        assertEquals("viber://", viber.getDataString());
        assertEquals("com.viber.voip", viber.getPackage());
        assertFalse(p.bubbleView.isAttachedToWindow());
        ShadowSettings.setCanDrawOverlays(true);
        click(p.btnViber);
        assertNotNull(nextStarted());
        assertTrue(p.bubbleView.isAttachedToWindow());
    }

    @Test
    public void detailsDialogSavesTabsAndSkypeAndGuideShowsOnce() {
        // The guide flag is set to true so the first open shows the guide and must clear the flag.
        prefs.edit().putBoolean("showCaseGoster", true).commit();
        // No tabs are passed, so the default visible tabs apply.
        MyProfile p = open(new ArrayList<>(Collections.singletonList(call("05339876543", "Zeynep Demir"))));
        // The wait covers the guide's start delay.
        wait(600);
        assertTrue(showcaseShown(root(p)));
        assertFalse(prefs.getBoolean("showCaseGoster", true));

        p.onOptionsItemSelected(p.menuDetails);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unticking Email and Facebook drops GMAIL and FACEBOOK from the default tabs. Unticking
        // Skype saves visibleSkype as false.
        click(dialog.findViewById(R.id.chkEmail));
        click(dialog.findViewById(R.id.chkFacebook));
        click(dialog.findViewById(R.id.chkSkype));
        click(dialog.findViewById(R.id.editBtn));
        // Saving finishes the activity and starts it again. The new intent still carries the one
        // cached call, and the guide does not show a second time.
        assertTrue(p.isFinishing());
        assertFalse(prefs.getBoolean("visibleSkype", true));

        MyProfile again = launch(MyProfile.class, nextStarted());
        wait(600);
        assertEquals(Arrays.asList("CALL LOG", "SMS", "INSTAGRAM", "TWITTER", "NOTES"), tabs(again));
        assertFalse(again.btnSkype.isShown());
        assertEquals(1, ((List<?>) again.getIntent().getSerializableExtra("gelenCallListe")).size());
        assertFalse(showcaseShown(root(again)));
    }

    @Test
    public void detailsDialogKeepsAtLeastTwoCountedTabs() {
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "SMS", "NOTES");
        String saved = prefs.getString("detailVisibleTabsList", "");
        p.onOptionsItemSelected(p.menuDetails);
        // The Details item stays disabled while its dialog is open and is enabled again when the
        // dialog closes.
        assertFalse(p.menuDetails.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // CALL LOG and NOTES: NOTES does not count, so this is refused and nothing is saved.
        click(dialog.findViewById(R.id.chkSMS));
        click(dialog.findViewById(R.id.editBtn));
        wait(600);
        assertNotNull(withText(dialog.getWindow().getDecorView(), app.getString(R.string.two_tabs_enable)));
        assertNull(withText(dialog.getWindow().getDecorView(), app.getString(R.string.saved)));
        assertFalse(p.isFinishing());
        assertTrue(dialog.isShowing());
        assertEquals(saved, prefs.getString("detailVisibleTabsList", ""));
        click(dialog.findViewById(R.id.kapatBtn));
        assertFalse(dialog.isShowing());
        assertTrue(p.menuDetails.isEnabled());

        p.onOptionsItemSelected(p.menuDetails);
        dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.chkSMS));
        // With SMS off and Twitter on, CALL LOG and TWITTER make two counted tabs, so the change
        // is saved in the order CALL LOG, TWITTER, NOTES.
        click(dialog.findViewById(R.id.chkTwitter));
        click(dialog.findViewById(R.id.editBtn));
        assertTrue(p.isFinishing());
        assertTrue(prefs.getString("detailVisibleTabsList", "").contains("[\"CALL LOG\",\"TWITTER\",\"NOTES\"]"));
    }

    @Test
    public void backClosesOpenItemThenGoesToFirstTabThenFinishesWithResult() {
        // With rateSayac at 30 and isShowRate false, the result intent is expected to carry
        // rateGoster true.
        prefs.edit().putInt("rateSayac", 30).putBoolean("isShowRate", false).commit();
        MyProfile p = open(new ArrayList<>(), "CALL LOG", "SMS", "NOTES");
        selectTab(p, 1);
        tapCard(p.fragment_sms, 1);
        assertEquals("Zeynep Demir", p.actionTitle.getText().toString());

        // The first back only closes the open conversation and restores the title and list. The
        // second goes to tab 0. The third finishes with RESULT_OK.
        p.onBackPressed();
        assertEquals("My Profile", p.actionTitle.getText().toString());
        assertTrue(p.fragment_sms.ln_sms_konu.isShown());
        assertEquals(1, p.viewPager.getCurrentItem());
        p.onBackPressed();
        assertEquals(0, p.viewPager.getCurrentItem());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("rateGoster", false));
    }

    /** Starts My Profile with the Intent MainViewpager's my_profile case builds, the given tabs visible (none: the default). */
    private MyProfile open(ArrayList<CallHistoryItem> cachedCalls, String... visibleTabs) {
        // With no tabs passed, prefs are left as they are, so earlier values or the app default
        // decide the tabs.
        if (visibleTabs.length > 0)
            prefs.edit().putString("detailVisibleTabsList", new Gson().toJson(Collections.singletonList(
                    new DetailVisibleTabsItem("myProfile", new ArrayList<>(Arrays.asList(visibleTabs)))))).commit();
        Intent intent = new Intent(app, MyProfile.class);
        // Same flags and extras as the intent MainViewpager builds for this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle args = new Bundle();
        args.putSerializable("gelenCallListe", cachedCalls);
        intent.putExtras(args);
        // setup() takes the activity through create, start and resume before the tabs are checked.
        controller = Robolectric.buildActivity(MyProfile.class, intent).setup();
        settle();
        settle(); // the tabs load on background threads
        return controller.get();
    }

    private static void assertInOrder(List<String> shown, String... expected) {
        // at starts at -1, so the first expected text only has to be present. Each next text must
        // sit after the one before it. For shown [A,B,C], the order A,C passes (-1 → 0 → 2), but
        // C,A fails because 0 is not greater than 2. indexOf uses the first occurrence of a
        // duplicate.
        int at = -1;
        for (String text : expected) {
            assertTrue(text + " in order in " + shown, shown.indexOf(text) > at);
            at = shown.indexOf(text);
        }
    }

    private static CallHistoryItem call(String number, String name) {
        // Only the number and name vary; call type and time text are fixed for every cached entry.
        return new CallHistoryItem(number, name, "Missed call", "1/1/26 9:00 AM");
    }

    private static List<String> tabs(MyProfile p) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < p.tabLayout.getTabCount(); i++) out.add(p.tabLayout.getTabAt(i).getText().toString());
        return out;
    }

    private static void selectTab(MyProfile p, int index) {
        // The TabLayout's first child is its tab strip, and clicking a tab view there selects the
        // tab as a user tap would.
        click(((ViewGroup) p.tabLayout.getChildAt(0)).getChildAt(index));
    }

    /** A tap, then the time a user takes before the next one. */
    private static void click(View view) {
        view.performClick();
        wait(400);
    }

    private static void wait(int millis) {
        // Moves the main looper clock forward so posts delayed within the window run, then settles
        // what they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static void tapRow(MyProfileCallHistory calls, int position) {
        // The id passed equals the position, and the row view is taken by child index, which
        // assumes the list is scrolled to the top.
        calls.listview.performItemClick(calls.listview.getChildAt(position), position, position);
        settle();
    }

    private static void assertDetails(Intent intent, String title, String number) {
        assertEquals(DetailsViewpager.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("baslik"));
        assertEquals(number, intent.getStringExtra("telNo"));
    }

    private static void tapCard(FragmentMySms sms, int position) {
        View card = sms.recyclerView.getChildAt(position);
        // Touches the middle of the card in RecyclerView coordinates so that the list's own touch
        // handling picks the card.
        touch(sms.recyclerView, card.getLeft() + card.getWidth() / 2f, card.getTop() + card.getHeight() / 2f);
        wait(400);
    }

    private static void touch(View view, float x, float y) {
        tapAt(view, x, y);
        settle();
    }

    /**
     * Pulls the list down and tells whether the text then comes up. Robolectric runs no view animation to its end
     * callback, so the spinner's end is called for it. Frames are held and stepped one at a time meanwhile: a running
     * spinner moves the clock on with every frame and would time a snackbar out within one idle().
     */
    private static boolean pullShows(SwipeRefreshLayout layout, String text) throws Exception {
        // Frames are paused for the whole pull and stepped by hand below. The finally block
        // resumes them even when an assertion or reflection call throws.
        ShadowChoreographer.setPaused(true);
        try {
            long now = SystemClock.uptimeMillis();
            float x = layout.getWidth() / 2f;
            // Down at y 20, then moves in 40 px steps to 900, so the drag is long enough to
            // trigger a refresh. Event times rise with y, ending at now + 1000 for the up event.
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20, 0));
            for (int y = 60; y <= 900; y += 40)
                layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, 900, 0));
            // onAnimationEnd is not public, so it is called by reflection on each ImageView child,
            // which is the spinner.
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++)
                if (layout.getChildAt(i) instanceof ImageView) animationEnd.invoke(layout.getChildAt(i));
            // At most 100 frames of 16 ms, about 1.6 s of clock. Each frame is followed by a short
            // real sleep that gives background loads time to post back.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                if (withText(layout.getRootView(), text) != null) return true;
                Thread.sleep(10);
            }
            return false;
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    private void install(String pkg, boolean withLauncher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The main activity plus a MAIN/LAUNCHER filter lets a launch intent be resolved for the
        // package. Without it, the package is installed but has nothing to launch.
        if (withLauncher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private List<String> savedNotes() {
        List<String> out = new ArrayList<>();
        // Reads the rows stored under the "myProfile" key. A null result is treated as no notes.
        List<NoteItem> rows = new SQLiteNote(app).getData("myProfile");
        if (rows != null) for (NoteItem row : rows) out.add(row.content);
        return out;
    }
}
