/*
 * Robolectric tests that drive the contact details screen through an ActivityController. Each test
 * seeds shared preferences, contacts-provider rows, installed packages or permissions, then opens
 * the screen with the intent extras the app's lists pass. It then clicks buttons, selects tabs or
 * steps the lifecycle, and checks views, started intents, dialogs, saved preferences and provider
 * rows. The controller field holds the screen opened last, so comeBack() and the explicit
 * lifecycle calls act on that screen. The click, open and tab helpers idle or settle the main
 * looper after acting, so posted work has run before anything is asserted.
 */
package com.evritro.whyca;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.Data;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evritro.whyca.modal.NoteItem;
import com.evritro.whyca.utils.SQLiteNote;
import com.evritro.whyca.utils.WhycaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The contact details screen and its tabs (all but Gmail) on the device stand-in's data. */
public class DetailsScreenTest extends WhycaTestBase {
    /**
     * The first number matches contact id "1" in the seeded data, as the title, photo and
     * favourites checks show. The second matches no contact, so screens opened with it get no
     * contactId extra and keep the raw number as their title.
     */
    private static final String AHMET = "+905321234567", UNKNOWN = "02125550199";
    /**
     * Replaced on every open(Intent), so lifecycle helpers never reach a screen opened earlier in
     * the same test.
     */
    private ActivityController<DetailsViewpager> controller;

    /**
     * Runs before every test, so the first-visit guide stays away from the views under test.
     * guideShowsOnce removes the key to bring the guide back.
     */
    @Before
    public void guideSeen() {
        // commit() rather than apply() writes synchronously, so the screen built next already
        // reads the value.
        prefs.edit().putBoolean("showCaseGoster", false).commit();
    }

    // Job 1: title, photo, tabs in the saved order and per-contact visibility, the strip as Settings leaves it.
    @Test
    public void opensContactAndUnknownNumber() {
        // The tab order holds seven titles, but contact "1" allows only three. The screen keeps
        // the saved order and drops the rest, giving NOTES, SMS, CALL LOG instead of the
        // visibility list's CALL LOG, SMS, NOTES order.
        prefs.edit().putString("detailTabsList", json("NOTES", "SMS", "GMAIL", "CALL LOG", "FACEBOOK", "INSTAGRAM", "TWITTER"))
                .putString("detailVisibleTabsList", "[{\"contactID\":\"1\",\"tabs\":" + json("CALL LOG", "SMS", "NOTES") + "}]")
                .putBoolean("visibleViber", false).commit();
        // addPhoto comes from the base class and gives contact 1 a photo, so imgPhoto is expected
        // visible.
        addPhoto(1);
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        assertEquals("Ahmet Kaya", title(a));
        assertEquals(View.VISIBLE, a.imgPhoto.getVisibility());
        assertEquals(asList("NOTES", "SMS", "CALL LOG"), tabTitles(a));
        assertEquals(View.GONE, a.btnViber.getVisibility());
        assertEquals(View.VISIBLE, a.btnWhatsapp.getVisibility());

        // With no contactId there is no per-contact entry to filter by, so all seven saved tabs
        // appear in saved order. The favourite and person-details menu items are hidden.
        DetailsViewpager u = open(UNKNOWN, UNKNOWN, null);
        assertEquals(UNKNOWN, title(u));
        assertEquals(View.GONE, u.imgPhoto.getVisibility());
        assertEquals(asList("NOTES", "SMS", "GMAIL", "CALL LOG", "FACEBOOK", "INSTAGRAM", "TWITTER"), tabTitles(u));
        assertFalse(menu(u, R.id.menuFavorite).isVisible());
        assertFalse(menu(u, R.id.menuPersonDetails).isVisible());
    }

    // Title rules: a bare-number or empty title becomes the contact's name; all five messengers off hide the strip.
    @Test
    public void titleFromContactsAndStripOff() {
        // A title equal to the number is replaced by the contact name. The empty title is replaced
        // even without a contactId, which implies a lookup by number. A title with spaces differs
        // from the number, so it is kept as given.
        assertEquals("Ahmet Kaya", title(open("+905321234567", AHMET, "1")));
        assertEquals("Ahmet Kaya", title(open("", AHMET, null)));
        assertEquals("+90 532 123", title(open("+90 532 123", AHMET, null)));
        // All five messenger flags false hide the whole detayLinear strip, not just the individual
        // buttons.
        prefs.edit().putBoolean("visibleWhatsapp", false).putBoolean("visibleMessenger", false).putBoolean("visibleSkype", false)
                .putBoolean("visibleViber", false).putBoolean("visibleTelegram", false).commit();
        assertEquals(View.GONE, open("Ahmet Kaya", AHMET, "1").detayLinear.getVisibility());
    }

    // Job 2: each tab's buttons; Back goes to the first tab, then leaves with the result; Up likewise.
    @Test
    public void tabsSwitchButtonsAndLeaveWithResult() {
        // With contact 1 and no saved order in this test, the first tab shows only the dial
        // button.
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        assertButtons(a, true, false, false);
        select(a, "SMS");
        assertButtons(a, false, true, false);
        select(a, "GMAIL");
        assertButtons(a, false, true, false);
        // The Gmail search menu item stays hidden on the Gmail tab.
        assertFalse(menu(a, R.id.menuGmail_arama).isVisible());
        select(a, "FACEBOOK");
        assertButtons(a, false, false, false);
        select(a, "NOTES");
        assertButtons(a, false, false, true);
        // The first Back only returns the pager to tab 0. The second finishes with RESULT_OK.
        a.onBackPressed();
        settle();
        assertEquals(0, a.viewPager.getCurrentItem());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(DetailsViewpager.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // listeYenile is false because nothing changed. conId echoes the contact id, and
        // rateGoster is absent with the counter at its default.
        assertFalse(result.getBooleanExtra("listeYenile", true));
        assertEquals("1", result.getStringExtra("conId"));
        assertFalse(result.hasExtra("rateGoster"));

        // With rateSayac at 30, leaving via Up adds rateGoster=true to the result intent.
        prefs.edit().putInt("rateSayac", 30).commit();
        DetailsViewpager b = open("Ahmet Kaya", AHMET, "1");
        b.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(b.isFinishing());
        assertTrue(shadowOf(b).getResultIntent().getBooleanExtra("rateGoster", false));
    }

    // Job 3: the confirm dialog, then ACTION_CALL to the number.
    @Test
    public void dialConfirmsThenCalls() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        click(a.btnDial);
        // latestDialog is a base-class helper taking the expected title resource. Pressing its
        // positive button must start ACTION_CALL with a tel: URI and no package.
        click(latestDialog(R.string.make_call).getButton(DialogInterface.BUTTON_POSITIVE));
        assertStarted(Intent.ACTION_CALL, "tel:" + AHMET, null);
    }

    // Dial: "No" places no call, and without CALL_PHONE the button does nothing.
    @Test
    public void dialNeedsConfirmationAndPermission() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        click(a.btnDial);
        click(latestDialog(R.string.make_call).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Declining starts nothing, so the queue of started activities stays empty.
        assertNull(nextStarted());
        // Clearing the recorded dialog first makes the null check below prove that no new dialog
        // appeared once CALL_PHONE was denied.
        ShadowDialog.reset();
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(a.btnDial);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Job 4: WhatsApp opens the chat and puts up the bubble; tapping it brings the screen back, the trash removes it.
    @Test
    public void whatsappChatWithBubble() {
        // WhatsApp must both be installed and resolve the smsto: intent with its package set.
        // Otherwise the screen would take the not-installed path shown in
        // missingAppsOfferTheStore.
        install("com.whatsapp");
        Intent chat = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + AHMET)).setPackage("com.whatsapp");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.Conversation";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chat, info);
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        click(a.btnWhatsapp);
        // filterEquals compares action, data, type, component, package and categories but not
        // extras.
        assertTrue(chat.filterEquals(nextStarted()));
        assertTrue(a.bubbleView.isAttachedToWindow());

        // A tap on the bubble starts this same activity with FLAG_ACTIVITY_REORDER_TO_FRONT and
        // detaches the bubble.
        tapAt(a.bubbleView, 5, 5);
        settle();
        Intent back = nextStarted();
        assertEquals(DetailsViewpager.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(a.bubbleView.isAttachedToWindow());
        // Lets delayed work from the tap finish before the bubble is raised again.
        idle(600);
        // Coming back through Recents instead of the bubble also takes the bubble away.
        click(a.btnWhatsapp);
        // The view is held in a local because the check after comeBack() must target this exact
        // bubble instance.
        View shown = a.bubbleView;
        comeBack();
        assertFalse(shown.isAttachedToWindow());

        click(a.btnWhatsapp);
        assertTrue(a.bubbleView.isAttachedToWindow());
        // Dropping the bubble on the trash detaches it and sets bubbleKaldirildi.
        dragToTrash(a.bubbleView);
        assertFalse(a.bubbleView.isAttachedToWindow());
        assertTrue(a.bubbleKaldirildi);
    }

    // Messenger, Skype, Telegram and Viber use what the contact holds, or ask for it.
    @Test
    public void messengersUseWhatTheContactHolds() {
        // Installing these four packages keeps the buttons below off the store-offer path.
        for (String pkg : asList("com.facebook.orca", "com.skype.raider", "org.telegram.messenger", "com.viber.voip")) install(pkg);
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        // Messenger without a user name asks for one: blank is refused, "@jo doe" is saved as "jodoe".
        click(a.btnMessenger);
        // Confirming a blank user name shows username_empty_warning in the screen and starts
        // nothing.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(withText(root(a), app.getString(R.string.username_empty_warning)));
        click(a.btnMessenger);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The name is saved with the '@' and the space removed, so "@jo doe" becomes "jodoe" and
        // the chat address ends in /jodoe.
        type(ask, R.id.inputKadi, "@jo doe");
        click(((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE));
        assertStarted(Intent.ACTION_VIEW, "http://m.me/jodoe", "com.facebook.orca");
        // The second tap reuses the saved name and asks for nothing.
        click(a.btnMessenger);
        assertStarted(Intent.ACTION_VIEW, "http://m.me/jodoe", "com.facebook.orca");
        // Skype without an id opens the details dialog on the Skype field; with one, the chat and the bubble.
        click(a.btnSkype);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.findViewById(R.id.edtSkype).hasFocus());
        type(details, R.id.edtSkype, "jo.skype");
        click(details.findViewById(R.id.editBtn));
        click(details.findViewById(R.id.kapatBtn));
        click(a.btnSkype);
        assertStarted(Intent.ACTION_VIEW, "skype:jo.skype?chat", null);
        assertTrue(a.bubbleView.isAttachedToWindow());
        // Telegram needs the contact's Telegram row; Viber without its row opens its welcome screen with the number.
        click(a.btnTelegram);
        assertNotNull(withText(root(a), app.getString(R.string.telegram_account_not_found)));
        // The Telegram profile row is added to raw contact 1. Its new data row id becomes the last
        // path segment of the content URI Telegram is started with.
        long row = addData(1, "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile", "Jo");
        click(a.btnTelegram);
        assertStarted(Intent.ACTION_VIEW, "content://com.android.contacts/data/" + row, "org.telegram.messenger");
        click(a.btnViber);
        Intent viber = nextStarted();
        // The '+' of the number is URI-encoded as %2B in the tel: data, and the intent targets
        // Viber's WelcomeActivity.
        assertEquals("tel:%2B905321234567", viber.getDataString());
        assertEquals("com.viber.voip.WelcomeActivity", viber.getComponent().getClassName());
    }

    // A missing app (the five messengers and Gmail) offers its store page.
    @Test
    public void missingAppsOfferTheStore() {
        // Nothing is installed here, so each of the six buttons shows its not-installed dialog.
        // Buttons, packages and title resources are matched by index across the three arrays.
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        View[] buttons = {a.btnWhatsapp, a.btnMessenger, a.btnViber, a.btnTelegram, a.btnSkype, a.btnSendMail};
        String[] pkgs = {"com.whatsapp", "com.facebook.orca", "com.viber.voip", "org.telegram.messenger", "com.skype.raider", "com.google.android.gm"};
        int[] titles = {R.string.whatsapp_not_installed, R.string.messenger_not_installed, R.string.viber_not_installed,
                R.string.telegram_not_installed, R.string.skype_not_installed, R.string.gmail_not_installed};
        for (int i = 0; i < pkgs.length; i++) {
            click(buttons[i]);
            click(latestDialog(titles[i]).getButton(DialogInterface.BUTTON_POSITIVE));
            // The positive button opens the store details page for the package without naming a
            // store package. The null check after it proves that one click started exactly one
            // intent.
            assertStarted(Intent.ACTION_VIEW, "market://details?id=" + pkgs[i], null);
            assertNull(nextStarted());
        }
    }

    // Without the overlay permission the app opens without the bubble; for a number not in contacts the tap does nothing.
    @Test
    public void bubbleNeedsOverlayPermission() {
        install("com.viber.voip");
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        // Applies to the next click. The app still opens, but no bubble is attached.
        ShadowSettings.setCanDrawOverlays(false);
        click(a.btnViber);
        assertNotNull(nextStarted());
        assertFalse(a.bubbleView.isAttachedToWindow());
        // For a number with no contact, the Viber tap starts nothing, even though Viber is
        // installed.
        click(open(UNKNOWN, UNKNOWN, null).btnViber);
        assertNull(nextStarted());
    }

    // Job 5: one tap on the send button does what the current tab sets, also after coming back.
    @Test
    public void sendButtonMailsOrTextsInOneTap() {
        install("com.google.android.gm");
        // With GMAIL as the first tab, the send button mails on the very first tap.
        prefs.edit().putString("detailTabsList", json("GMAIL", "SMS", "CALL LOG", "FACEBOOK", "INSTAGRAM", "TWITTER", "NOTES")).commit();
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        click(a.btnSendMail);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        // The recipient comes from the contact's e-mail row, passed as a one-element EXTRA_EMAIL
        // array to the Gmail package.
        assertEquals(asList("ahmet.kaya@gmail.com"), asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertTrue(a.bubbleView.isAttachedToWindow());
        // Returning from the mail app removes the bubble, as in the WhatsApp test. The selected
        // tab must still steer the button afterwards.
        comeBack();
        select(a, "SMS");
        click(a.btnSendMail);
        assertStarted(Intent.ACTION_VIEW, "sms:" + AHMET, null);
        comeBack();
        click(a.btnSendMail);
        assertStarted(Intent.ACTION_VIEW, "sms:" + AHMET, null);
        // Two taps produced exactly two intents, so no extra mail intent was queued behind the SMS
        // one.
        assertNull(nextStarted());
    }

    // With SMS as the first tab, the first tap on the send button texts.
    @Test
    public void sendButtonOnSmsFirstTab() {
        install("com.google.android.gm");
        prefs.edit().putString("detailTabsList", json("SMS", "GMAIL", "CALL LOG", "FACEBOOK", "INSTAGRAM", "TWITTER", "NOTES")).commit();
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        // With SMS first, the screen starts with the send button shown and dial and add-note
        // hidden.
        assertButtons(a, false, true, false);
        click(a.btnSendMail);
        assertStarted(Intent.ACTION_VIEW, "sms:" + AHMET, null);
    }

    // Job 6: the star adds the contact to favoritesList and removes it, with its snackbar.
    @Test
    public void starAddsAndRemovesFavourite() throws JSONException {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        // The star calls onOptionsItemSelected directly with the toolbar's item, the same path a
        // menu tap takes. The snackbar text is the contact name, a space, then the resource text.
        a.onOptionsItemSelected(menu(a, R.id.menuFavorite));
        settle();
        assertNotNull(withText(root(a), "Ahmet Kaya " + app.getString(R.string.added_favorites)));
        assertEquals(asList("1"), favouriteIds());
        a.onOptionsItemSelected(menu(a, R.id.menuFavorite));
        settle();
        assertNotNull(withText(root(a), "Ahmet Kaya " + app.getString(R.string.removed_favorites)));
        assertEquals(asList(), favouriteIds());
        a.onBackPressed();
        // After a favourite change, Back reports listeYenile=true so the caller reloads its list.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("listeYenile", false));
    }

    // Favourites: a listed contact opens with the filled star; removing it keeps the others, adding appends it.
    @Test
    public void favouritesKeepOtherEntries() throws JSONException {
        // Three favourites are seeded, with the middle one being contact 2. Removing it keeps
        // order 1, 3; adding it again appends it at the end, giving 1, 3, 2.
        prefs.edit().putString("favoritesList", "[" + favourite("Ahmet Kaya", AHMET, 1) + "," + favourite("Zeynep Demir", "05339876543", 2)
                + "," + favourite("Çağla Yıldız", "05441112233", 3) + "]").commit();
        DetailsViewpager z = open("Zeynep Demir", "05339876543", "2");
        z.onOptionsItemSelected(menu(z, R.id.menuFavorite));
        assertEquals(asList("1", "3"), favouriteIds());
        z.onOptionsItemSelected(menu(z, R.id.menuFavorite));
        assertEquals(asList("1", "3", "2"), favouriteIds());
    }

    // Job 7: the details dialog shows and saves e-mail, user names and Skype id; the next open reads them back.
    @Test
    public void detailsDialogSavesContactData() {
        Dialog d = openDetails(open("Ahmet Kaya", AHMET, "1"));
        // The dialog starts filled from the contact's provider e-mail row.
        assertEquals("ahmet.kaya@gmail.com", field(d, R.id.edtEmail));
        type(d, R.id.edtEmail, "ahmet@kaya.dev");
        // The Facebook name " jo doe " is read back as "jodoe": surrounding and inner spaces are
        // dropped on save.
        type(d, R.id.edtFb, " jo doe ");
        type(d, R.id.edtInstagram, "jo.insta");
        type(d, R.id.edtTwitter, "jotw");
        type(d, R.id.edtSkype, "jo.skype");
        click(d.findViewById(R.id.editBtn));
        assertNotNull(withText(d.getWindow().getDecorView(), app.getString(R.string.saved)));
        // Saving also stores the e-mail under KarsiEmailAdres, the key the Gmail tab test reads.
        assertEquals("ahmet@kaya.dev", prefs.getString("KarsiEmailAdres", null));
        click(d.findViewById(R.id.kapatBtn));

        d = openDetails(open("Ahmet Kaya", AHMET, "1"));
        assertEquals(asList("ahmet@kaya.dev", "jodoe", "jo.insta", "jotw", "jo.skype"), asList(field(d, R.id.edtEmail),
                field(d, R.id.edtFb), field(d, R.id.edtInstagram), field(d, R.id.edtTwitter), field(d, R.id.edtSkype)));
    }

    // Contact data: a changed value replaces the row, a cleared one is removed, blank input inserts nothing.
    @Test
    public void contactDataUpdatedClearedOrLeftOut() {
        // The first round sets Facebook and Twitter names and a blank Skype id. The second changes
        // Facebook, clears Twitter and clears the e-mail.
        Dialog d = openDetails(open("Ahmet Kaya", AHMET, "1"));
        type(d, R.id.edtFb, "jodoe");
        type(d, R.id.edtTwitter, "jotw");
        type(d, R.id.edtSkype, "   ");
        click(d.findViewById(R.id.editBtn));
        click(d.findViewById(R.id.kapatBtn));
        d = openDetails(open("Ahmet Kaya", AHMET, "1"));
        type(d, R.id.edtFb, "jo.doe");
        type(d, R.id.edtTwitter, "");
        type(d, R.id.edtEmail, "");
        click(d.findViewById(R.id.editBtn));
        click(d.findViewById(R.id.kapatBtn));
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        d = openDetails(a);
        // The fields read back as empty e-mail, "jo.doe", empty Twitter and empty Skype. The
        // changed value replaced the old one, the cleared ones were removed, and the blank Skype
        // id was never stored.
        assertEquals(asList("", "jo.doe", "", ""), asList(field(d, R.id.edtEmail), field(d, R.id.edtFb), field(d, R.id.edtTwitter), field(d, R.id.edtSkype)));
        // Exactly one IM-type data row remains across all contacts: the Facebook one.
        assertEquals(1, imRows());
        click(d.findViewById(R.id.kapatBtn));
        select(a, "GMAIL");
        // With the e-mail removed, the Gmail tab shows none of the three buttons.
        assertButtons(a, false, false, false);
    }

    // Visible tabs: two or more are saved and the screen reopens with them; fewer warn and save nothing.
    @Test
    public void atLeastTwoVisibleTabs() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        // The stored visible-tabs value is captured before the dialog opens, to prove below that
        // the refused save leaves it byte-for-byte unchanged.
        String saved = prefs.getString("detailVisibleTabsList", null);
        Dialog d = openDetails(a);
        for (int id : new int[]{R.id.chkSMS, R.id.chkEmail, R.id.chkFacebook, R.id.chkInstagram, R.id.chkTwitter})
            ((CheckBox) d.findViewById(id)).setChecked(false);
        type(d, R.id.edtTwitter, "jotw");
        // performClick without settle so seen() can watch the warning appear while the looper runs
        // step by step.
        d.findViewById(R.id.editBtn).performClick();
        assertTrue(seen(d.getWindow().getDecorView(), app.getString(R.string.two_tabs_enable)));
        idle(1000);
        assertNotNull(withText(d.getWindow().getDecorView(), app.getString(R.string.two_tabs_enable)));
        assertNull(withText(d.getWindow().getDecorView(), app.getString(R.string.saved)));
        assertFalse(a.isFinishing());
        assertEquals(saved, prefs.getString("detailVisibleTabsList", null));
        // The Twitter name typed before the refused save was not written either, so the tab check
        // runs before any contact data is saved.
        assertEquals(0, imRows());

        ((CheckBox) d.findViewById(R.id.chkSMS)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.chkNotes)).setChecked(false);
        // With SMS checked and Notes unchecked the save succeeds. The screen finishes and starts
        // itself again showing CALL LOG then SMS.
        click(d.findViewById(R.id.editBtn));
        assertTrue(a.isFinishing());
        assertEquals(asList("CALL LOG", "SMS"), tabTitles(open(nextStarted())));
    }

    // Job 8: the first-visit guide points at the details button once.
    @Test
    public void guideShowsOnce() {
        // Removing the key makes the base class's default apply, so the guide shows. It then
        // writes false, so the second open shows nothing after the same 600 ms.
        prefs.edit().remove("showCaseGoster").commit();
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        idle(600);
        assertTrue(showcaseShown(root(a)));
        assertFalse(prefs.getBoolean("showCaseGoster", true));
        DetailsViewpager b = open("Ahmet Kaya", AHMET, "1");
        idle(600);
        assertFalse(showcaseShown(root(b)));
    }

    // Job 9: the call log tab lists this number's calls, newest first; the SMS tab its conversation, oldest first.
    @Test
    public void callLogAndSmsForThisNumber() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        List<String> durations = new ArrayList<>();
        // Only texts shaped hh:mm:ss are kept, so the durations are isolated from names and dates
        // in the same rows. Their order shows the newest call first.
        for (String t : texts(a.fragment_personal_callhistory.getView()))
            if (t.matches("\\d\\d:\\d\\d:\\d\\d")) durations.add(t);
        assertEquals(asList("00:02:05", "00:00:00", "00:03:20"), durations);
        List<String> sms = texts(a.fragment_sms.getView());
        // The SMS view yields six texts. Message bodies sit at indexes 0, 2 and 4, oldest first,
        // with another text between each pair.
        assertEquals(6, sms.size());
        assertEquals(asList("Akşam görüşelim mi?", "Olur, saat 7'de?", "Tamam, görüşürüz."), asList(sms.get(0), sms.get(2), sms.get(4)));
        // A number with no messages leaves no_sms_found as the tab's sole text.
        assertEquals(asList(app.getString(R.string.no_sms_found)), texts(open(UNKNOWN, UNKNOWN, null).fragment_sms.getView()));
    }

    // Job 9: leaving while the SMS tab loads crashes nothing; without a number the call log tab
    // queries nothing when the screen comes back (mends).
    @Test
    public void leavingWhileTabsLoadAndComingBackWithoutNumber() {
        // holdTasks, a base-class helper, captures the tabs' queued tasks, so they can run after
        // the screen is destroyed and must not crash.
        List<Runnable> tasks = holdTasks();
        open(UNKNOWN, UNKNOWN, null);
        controller.pause().stop().destroy();
        runTasks(tasks);
        settle();
        prefs.edit().putString("detailVisibleTabsList", "[{\"contactID\":\"1\",\"tabs\":" + json("CALL LOG", "SMS") + "}]").commit();
        // The null number is passed as a null extra, and the per-contact list keeps only CALL LOG
        // and SMS. After comeBack the call log tab queries nothing and shows no_call_found.
        DetailsViewpager a = open("Ahmet Kaya", null, "1");
        comeBack();
        runTasks(tasks);
        settle();
        assertEquals(asList(app.getString(R.string.no_call_found)), texts(a.fragment_personal_callhistory.getView()));
    }

    // Job 10: notes are added, opened and edited, deleted, and Back discards an edit.
    @Test
    public void notesAddEditDeleteDiscard() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        select(a, "NOTES");
        FragmentNotes n = a.fragment_notes;
        // Cards are listed by their txtCardContent text; see cards().
        addNote(a, "Call back on Monday");
        assertEquals(asList("Call back on Monday"), cards(n));
        openCard(n);
        assertEquals("Call back on Monday", n.edtContent.getText().toString());
        n.edtContent.setText("Call back on Tuesday");
        // In edit mode the add-note button saves the opened note, replacing its text in place
        // instead of adding a second card.
        click(a.btnAddNote);
        idle(400);
        assertEquals(asList("Call back on Tuesday"), cards(n));
        openCard(n);
        n.edtContent.setText("Changed my mind");
        // Back while editing discards the edit and closes the editor without finishing the screen.
        a.onBackPressed();
        idle(400);
        assertFalse(a.isFinishing());
        assertEquals(asList("Call back on Tuesday"), cards(n));
        openCard(n);
        // Deleting the last note shows notes_empty.
        click(a.btnDeleteNote);
        idle(400);
        assertEquals(asList(), cards(n));
        assertNotNull(withText(n.getView(), app.getString(R.string.notes_empty)));
    }

    // Notes: an empty note is not saved; notes are kept per contact across opens.
    @Test
    public void notesPerContactAndNoEmptyNote() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        select(a, "NOTES");
        // A note of spaces only is not saved.
        addNote(a, "   ");
        assertEquals(asList(), cards(a.fragment_notes));
        addNote(a, "Ahmet's note");
        // Notes are keyed by contact id, so contact 2 sees none and a fresh screen for contact 1
        // sees the note saved here.
        assertEquals(asList(), cards(open("Zeynep Demir", "05339876543", "2").fragment_notes));
        assertEquals(asList("Ahmet's note"), cards(open("Ahmet Kaya", AHMET, "1").fragment_notes));
    }

    // Notes: a note opened and closed untouched keeps its date, also with spaces around its text.
    @Test
    public void untouchedNoteKeepsItsDate() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        select(a, "NOTES");
        addNote(a, " Call back ");
        // SQLiteNote reads the notes of contact "1"; the first entry is the note just added.
        NoteItem note = new SQLiteNote(app).getData("1").get(0);
        // The date is backdated directly in the database so that an unchanged save can be told
        // apart from a new timestamp.
        new SQLiteNote(app).updateData(String.valueOf(note._id), "2020-01-02 10:00:00", note.content);
        openCard(a.fragment_notes);
        // Opening and saving untouched keeps the backdated date, even though the text has spaces
        // around it that a trim would alter.
        click(a.btnAddNote);
        assertEquals("2020-01-02 10:00:00", new SQLiteNote(app).getData("1").get(0).date);
    }

    // Job 11: the social tabs ask for a user name, then load the profile; a load error shows retry, which loads again.
    @Test
    public void socialTabsLoadProfilesAndRetry() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        FragmentFacebook fb = a.fragment_facebook;
        // With no user name stored, txtBilgi shows no_any_username and btnBir opens the details
        // dialog focused on the Facebook field.
        assertEquals(app.getString(R.string.no_any_username), fb.txtBilgi.getText().toString());
        click(fb.btnBir);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.edtFb).hasFocus());
        type(d, R.id.edtFb, "jodoe");
        type(d, R.id.edtInstagram, "jo.insta");
        type(d, R.id.edtTwitter, "jotw");
        click(d.findViewById(R.id.editBtn));
        click(d.findViewById(R.id.kapatBtn));
        // After the save, each social tab's WebView has loaded its profile address built from the
        // saved user name.
        WebView web = fb.webView;
        assertEquals("https://m.facebook.com/jodoe/", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.instagram.com/jo.insta/", shadowOf(a.fragment_instagram.webView).getLastLoadedUrl());
        assertEquals("https://mobile.twitter.com/jotw/", shadowOf(a.fragment_twitter.webView).getLastLoadedUrl());

        // request(true) is a base-class helper; the error here puts up the retry panel with
        // no_internet_connection and hides the WebView.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        assertEquals(app.getString(R.string.no_internet_connection), fb.txtBilgi.getText().toString());
        assertEquals(View.VISIBLE, fb.ln_baglanti_sorunu.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Retry hides the panel at once. The WebView returns only on onPageFinished, and the last
        // loaded address is the same profile.
        click(fb.btnTekrarDene);
        assertEquals(View.GONE, fb.ln_baglanti_sorunu.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.facebook.com/jodoe/");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://m.facebook.com/jodoe/", shadowOf(web).getLastLoadedUrl());
    }

    // A failed image or script on a loaded profile leaves the page shown.
    @Test
    public void socialTabsKeepPageWhenAPartFails() {
        // Storing the three user names before opening makes each tab load its profile at startup.
        for (String site : asList("Facebook", "Instagram", "Twitter")) WhycaUtils.insertUsername(app, "1", site, "jo");
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        for (WebView web : asList(a.fragment_facebook.webView, a.fragment_instagram.webView, a.fragment_twitter.webView)) {
            // An error built with request(false) followed by page finish leaves each WebView
            // visible.
            shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getVisibility());
        }
    }

    // Job 12: a number not in contacts offers to add it, and "try again" reopens the screen once it is added.
    @Test
    public void unknownNumberOffersToAddAndRetry() {
        DetailsViewpager u = open(UNKNOWN, UNKNOWN, null);
        select(u, "NOTES");
        FragmentNotes n = u.fragment_notes;
        assertNotNull(withText(n.getView(), app.getString(R.string.no_contact_for_notes)));
        // A screen for a number with no contact shows no_contact_for_notes in the notes tab and
        // hides the add-note button.
        assertFalse(u.btnAddNote.isShown());
        click(n.btnAddContact);
        Intent insert = nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // Add-contact starts ACTION_INSERT with the number in the Insert.PHONE extra.
        assertEquals(UNKNOWN, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Retry while the number is still unknown leaves the screen open.
        click(n.btnTekrarDene);
        assertFalse(u.isFinishing());
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, "whyca.user@gmail.com");
        // Adds a raw contact with a name row and a phone row for the unknown number. Retry then
        // finds it, finishes, and starts a new screen titled with that name with the details menu
        // shown.
        long rawId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        addData(rawId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Selin Ak");
        addData(rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, UNKNOWN);
        click(n.btnTekrarDene);
        assertTrue(u.isFinishing());
        DetailsViewpager again = open(nextStarted());
        assertEquals("Selin Ak", title(again));
        assertTrue(menu(again, R.id.menuPersonDetails).isVisible());
    }

    // Job 13: the Gmail tab re-reads the contact's address and keeps it under the key FragmentGmail reads.
    @Test
    public void gmailTabStoresAddressUnderReadKey() {
        DetailsViewpager a = open("Ahmet Kaya", AHMET, "1");
        // The provider e-mail is changed after the screen opened. Selecting the Gmail tab must
        // re-read it rather than reuse the value loaded at start.
        ContentValues v = new ContentValues();
        v.put(Email.ADDRESS, "ahmet@kaya.dev");
        app.getContentResolver().update(Data.CONTENT_URI, v, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{"1", Email.CONTENT_ITEM_TYPE});
        select(a, "GMAIL");
        assertEquals("ahmet@kaya.dev", prefs.getString("KarsiEmailAdres", null));
        // Guards against the address being written under the similar key KarsiEmailAdresi, which
        // the Gmail tab does not read.
        assertFalse(prefs.contains("KarsiEmailAdresi"));
    }

    /** Opens the screen with the extras the app's lists put. */
    private DetailsViewpager open(String baslik, String telNo, String contactId) {
        // contactId is added only when non-null, so unknown-number screens carry no contactId
        // extra at all instead of a null one.
        Intent intent = new Intent(app, DetailsViewpager.class).putExtra("baslik", baslik).putExtra("telNo", telNo);
        return open(contactId == null ? intent : intent.putExtra("contactId", contactId));
    }

    private DetailsViewpager open(Intent intent) {
        // Permissions are granted on every open, so a denial made earlier in a test lasts only
        // until the next screen is built.
        grantAll();
        // setup() runs create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(DetailsViewpager.class, intent).setup();
        // 300 ms lets posted start-up work, such as tab loading, settle before assertions.
        idle(300);
        return controller.get();
    }

    /** Leaves for another app and comes back. */
    private void comeBack() {
        // The full pause, stop, restart, start, resume path is what returning from another app
        // runs, which triggers the bubble removal and tab reloads.
        controller.pause().stop().restart().start().resume();
        idle(300);
    }

    /**
     * The PackageInfo needs an ApplicationInfo with the same package name for the shadow package
     * manager to list it as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String json(String... items) {
        // For example, json("SMS", "NOTES") gives ["SMS","NOTES"], the format the screen reads tab
        // lists in.
        return new JSONArray(asList(items)).toString();
    }

    private static String title(DetailsViewpager a) {
        return a.actionTitle.getText().toString();
    }

    private static List<String> tabTitles(DetailsViewpager a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.tabLayout.getTabCount(); i++) out.add(a.tabLayout.getTabAt(i).getText().toString());
        return out;
    }

    private static void select(DetailsViewpager a, String title) {
        // The title must be among the visible tabs, since indexOf gives -1 otherwise. 500 ms lets
        // the page switch update the buttons.
        a.tabLayout.getTabAt(tabTitles(a).indexOf(title)).select();
        idle(500);
    }

    private static MenuItem menu(DetailsViewpager a, int id) {
        return a.myToolbar.getMenu().findItem(id);
    }

    private static void assertButtons(DetailsViewpager a, boolean dial, boolean send, boolean addNote) {
        // Comparing as one list reports all three visibility flags at once when any differs.
        assertEquals(asList(dial, send, addNote), asList(a.btnDial.getVisibility() == View.VISIBLE,
                a.btnSendMail.getVisibility() == View.VISIBLE, a.btnAddNote.getVisibility() == View.VISIBLE));
    }

    private void assertStarted(String action, String data, String pkg) {
        // Expects a started intent to be queued. A null pkg asserts the intent names no package.
        Intent intent = nextStarted();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        assertEquals(pkg, intent.getPackage());
    }

    private static Dialog openDetails(DetailsViewpager a) {
        // Opens the details dialog through the menu item and returns whichever dialog Robolectric
        // recorded last.
        a.onOptionsItemSelected(menu(a, R.id.menuPersonDetails));
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String field(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        view.performClick();
        // settle runs posted work so dialogs and started intents are recorded before the next
        // check.
        settle();
    }

    /** Whether the text shows in the tree at any step while the main looper runs its queue. */
    private static boolean seen(View root, String text) {
        // Checks up to 200 looper steps. Each step runs one queued task, or advances the clock 20
        // ms when the queue is empty. This catches text that later disappears, within at most 4
        // seconds of idle time.
        for (int i = 0; i < 200; i++) {
            if (withText(root, text) != null) return true;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return false;
    }

    private static void addNote(DetailsViewpager a, String text) {
        // The first click opens the editor and the second saves. The pause after each lets the
        // editor's posted work finish.
        click(a.btnAddNote);
        idle(400);
        a.fragment_notes.edtContent.setText(text);
        click(a.btnAddNote);
        idle(400);
    }

    private static void openCard(FragmentNotes n) {
        // Opens the first card in the list, which is the only card in the tests that call this.
        click(n.listviewNote.getChildAt(0));
        idle(400);
    }

    private static List<String> cards(FragmentNotes n) {
        List<String> out = new ArrayList<>();
        // When rlt_notes is hidden, the card list counts as empty even if old rows are still
        // attached.
        if (n.rlt_notes.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < n.listviewNote.getChildCount(); i++)
            out.add(((TextView) n.listviewNote.getChildAt(i).findViewById(R.id.txtCardContent)).getText().toString());
        return out;
    }

    /** Drags the bubble from (10,160) so that its centre lies on the trash at the bottom centre. */
    private void dragToTrash(View bubble) {
        // Example: on a 320×480 display with a 40×40 bubble, dx = 160 − 20 − 10 = 130 and dy = 480
        // − 20 − 20 − 160 = 280.
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        float dx = w / 2f - bubble.getWidth() / 2f - 10, dy = h - 20 - bubble.getHeight() / 2f - 160;
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        // The move goes via the halfway point before the final position, so the bubble sees a real
        // drag rather than a jump.
        touch(bubble, MotionEvent.ACTION_MOVE, dx / 2, dy / 2);
        touch(bubble, MotionEvent.ACTION_MOVE, dx, dy);
        touch(bubble, MotionEvent.ACTION_UP, dx, dy);
        settle();
    }

    private static String favourite(String name, String phone, int id) {
        // Builds one entry in the shape the favourites list stores. contactId is a string, which
        // favouriteIds reads back.
        return "{\"name\":\"" + name + "\",\"phone\":\"" + phone + "\",\"contactId\":\"" + id + "\",\"favorite\":true}";
    }

    private List<String> favouriteIds() throws JSONException {
        // A missing key reads as an empty array, giving an empty list.
        JSONArray list = new JSONArray(prefs.getString("favoritesList", "[]"));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) out.add(list.getJSONObject(i).getString("contactId"));
        return out;
    }

    private int imRows() {
        // Counts IM-type data rows across all contacts, not only contact 1. try-with-resources
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?", new String[]{Im.CONTENT_ITEM_TYPE}, null)) {
            return c.getCount();
        }
    }

    private long addData(long rawId, String mimeType, String value) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimeType);
        v.put(Data.DATA1, value);
        // The insert returns the new row's URI, and parseId turns its last segment into the row id
        // that callers use in content URIs.
        return ContentUris.parseId(app.getContentResolver().insert(Data.CONTENT_URI, v));
    }
}
