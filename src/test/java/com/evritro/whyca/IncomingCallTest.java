/*
 * Drives an incoming call end to end, from PHONE_STATE_CHANGED broadcasts through the bubble and
 * caller overlay. phone() broadcasts one call state. ring() sends IDLE then RINGING and takes the
 * service start the receiver asked for. bubble() builds BubbleService from that start intent and
 * finds the bubble among the window manager's views. Each test then taps, clicks or drags the
 * bubble and overlay and checks windows, started intents, toasts, preferences and posted
 * notifications. The service field keeps the controller from the latest bubble() call, so a test
 * can destroy the service once the call has ended.
 */
package com.evritro.whyca;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.Data;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.modal.SmsItem;
import com.evritro.whyca.service.BubbleService;
import com.evritro.whyca.utils.SQLiteNote;
import com.evritro.whyca.utils.WhycaUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.gmail.GmailStandInServer;

/** An incoming call as the phone drives it: PHONE_STATE broadcasts to the receiver, the bubble service it starts. */
public class IncomingCallTest extends WhycaTestBase {
    private static final String AHMET = "+905321234567";
    /**
     * Set only by bubble(), so a test must have called bubble() before it calls service.destroy();
     * each bubble() call replaces the previous controller.
     */
    private ServiceController<BubbleService> service;

    @After
    public void stopServer() {
        // Runs after every test, including those that never started the Gmail server.
        GmailStandInServer.stop();
    }

    /** The phone's PHONE_STATE broadcast, delivered to the manifest's receiver. */
    private void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // A null number leaves the extra out, as the IDLE and OFFHOOK broadcasts do and as
        // ring(null) needs for a call with no number.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Settling after each broadcast lets the assertions, and the next state sent, see what the
        // receiver did with this one.
        settle();
    }

    /** A new call rings (the line is idle before it); returns the service start the receiver asked for, or null. */
    private Intent ring(String number) {
        // IDLE goes first so every ring reaches the receiver as a new call from an idle line,
        // whatever state an earlier step in the same test left.
        phone(EXTRA_STATE_IDLE, null);
        phone(EXTRA_STATE_RINGING, number);
        // The next started service is taken off the queue, so repeated rings do not see one
        // another's starts; null means the receiver started nothing, which the hidden-number and
        // switch-off test asserts.
        return shadowOf(app).getNextStartedService();
    }

    /** The host creates the started service; its bubble is added 200 ms later. */
    private View bubble(Intent started) {
        // The service is created from the receiver's own start intent with start flags 0 and start
        // id 1; idle(250) then covers the 200 ms before the bubble is added.
        service = Robolectric.buildService(BubbleService.class, started).create().startCommand(0, 1);
        idle(250);
        // The first BubbleLayout among the added windows is the bubble; with none added the method
        // returns null.
        for (View window : windows())
            if (window instanceof com.txusballesteros.bubbles.BubbleLayout) return window;
        return null;
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view added to the window manager; its size is checked while the
        // bubble is dragged over the trash.
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    /** The caller overlay when it is on screen, else null. */
    private View overlay() {
        for (View window : windows())
            if (window.findViewById(R.id.kapatBtn) != null) return window;
        return null;
    }

    private void tap(View view, float x, float y) {
        tapAt(view, x, y);
        // The short idle lets the tap's click handlers and any posted UI work run before the next
        // assertion.
        idle(10);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a shown text under root reads the given one (trailing line breaks aside). */
    private static boolean shows(View root, String text) {
        // trim() removes the trailing line breaks; the rest must match exactly, so a longer text
        // that only contains the given one does not count.
        for (String shown : texts(root)) if (shown.trim().equals(text)) return true;
        return false;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // A package is registered with only its name, which is enough for the app to find the
            // messenger installed.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void ringingGathersTheCallersSmsAndCallsAndStartsTheBubble() {
        grantAll();
        // The number arrives formatted with spaces, brackets and dashes, yet the started intent
        // names the contact stored as +905321234567 and passes the number on unchanged.
        Intent started = ring("+90 (532) 123-45-67");
        assertEquals(BubbleService.class.getName(), started.getComponent().getClassName());
        assertEquals("Ahmet Kaya", started.getStringExtra("kisi"));
        assertEquals("+90 (532) 123-45-67", started.getStringExtra("telNo"));
        List<String> sms = new ArrayList<>();
        // The extra is a serialized list, cast unchecked; only each SMS's content is compared, in
        // the order the receiver put them in.
        for (SmsItem item : (List<SmsItem>) started.getSerializableExtra("gelenSmsList")) sms.add(item.geticerik());
        assertEquals(Arrays.asList("Akşam görüşelim mi?", "Olur, saat 7'de?", "Tamam, görüşürüz."), sms);
        // The last 8 digits also find the call stored without the country code.
        List<String> calls = new ArrayList<>();
        for (CallHistoryItem item : (List<CallHistoryItem>) started.getSerializableExtra("gelenCallList")) calls.add(item.gettur());
        assertEquals(Arrays.asList("Incoming call", "Missed call", "Outgoing call"), calls);
        // A number that is not a contact is named by its number.
        assertEquals("02125550199", ring("02125550199").getStringExtra("kisi"));
    }

    @Test
    public void hiddenNumberSwitchOffOrMissingPermissionsStartNothing() {
        grantAll();
        // "-2" is passed as the number of a hidden caller; like a missing number, it starts no
        // service.
        assertNull(ring("-2"));
        assertNull(ring(null));
        // While viewGorunuyor is true no new bubble is started; it is reset to false in the next
        // step so that only activePassive is off.
        prefs.edit().putBoolean("viewGorunuyor", true).commit();
        assertNull(ring(AHMET));
        prefs.edit().putBoolean("viewGorunuyor", false).putBoolean("activePassive", false).commit();
        assertNull(ring(AHMET));
        prefs.edit().putBoolean("activePassive", true).commit();
        // From here on the conditions add up: overlay permission stays off, then READ_CONTACTS and
        // after it READ_SMS stay denied for the rest of the test.
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(ring(AHMET));
        // Toasts are checked by their latest text, so each assertion follows directly on the ring
        // that should have shown it.
        assertEquals("WhyCa: " + app.getString(R.string.screen_overlay_permission_desc), ShadowToast.getTextOfLatestToast());
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertNull(ring(AHMET));
        assertEquals("WhyCa: " + app.getString(R.string.no_required_permissions), ShadowToast.getTextOfLatestToast());
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        assertNull(ring(AHMET));
    }

    @Test
    public void tappingTheBubbleOpensTheOverlayWithCallsSmsGmailAndNotes() throws Exception {
        grantAll();
        // The server's root URL goes into gmailRootUrl together with the account and the two
        // switches that enable Gmail lookups.
        prefs.edit().putString("gmailRootUrl", GmailStandInServer.start(new File("stubs/data/mailbox.json")))
                .putString("mEmail", "whyca.user@gmail.com").putBoolean("gmailEnable", true)
                .putBoolean("gmail_server_auth", true).commit();
        // The note is stored under contact id "1", the id of Ahmet Kaya in the preloaded contacts.
        new SQLiteNote(app).addData("1", "2024-03-10 12:00:00", "Bring the signed contract");
        View bubble = bubble(ring(AHMET));
        assertEquals("6", text(bubble, R.id.txtMesajSayi));
        // The bubble alone is on screen until it is tapped.
        assertNull(overlay());

        // (20, 250) is a point inside the bubble in its own coordinates; the same tap opens the
        // overlay in every test below.
        tap(bubble, 20, 250);
        View overlay = overlay();
        // Opening the overlay hides the bubble rather than removing its window.
        assertEquals(View.GONE, bubble.getVisibility());
        assertEquals("Ahmet Kaya", text(overlay, R.id.txtWindowLayoutKisi));
        assertTrue(texts(overlay).containsAll(Arrays.asList("CALL LOG", "SMS", "GMAIL", "NOTES")));
        assertTrue(shows(overlay.findViewById(R.id.listview_callhistory), "00:02:05"));
        assertTrue(shows(overlay.findViewById(R.id.listMessages), "Akşam görüşelim mi?"));

        overlay.findViewById(R.id.gmail_layout).performClick();
        // The half second lets the Gmail threads load from the server before the tab's colour and
        // list are read.
        idle(500);
        // White text marks the Gmail tab as the selected one.
        assertEquals(app.getColor(R.color.beyaz), ((TextView) overlay.findViewById(R.id.txtGmail)).getCurrentTextColor());
        RecyclerView threads = overlay.findViewById(R.id.recycler_view_gmail);
        // Newest thread first, its last message a draft.
        List<String> shown = texts(threads);
        // indexOf gives -1 when a text is missing, so newest is checked to be found before its
        // position is compared with the older thread.
        int newest = shown.indexOf("Hafta sonu planı (3), Draft");
        assertTrue(newest >= 0 && newest < shown.indexOf("Proje teklifi (2)"));
        View first = threads.getChildAt(0);
        // The tap lands 5 px inside the top left corner of the first row, in the RecyclerView's
        // coordinates.
        tap(threads, first.getLeft() + 5, first.getTop() + 5);
        idle(500);
        assertEquals("Hafta sonu planı", text(overlay, R.id.txtWindowLayoutKisi));
        assertTrue(shows(overlay.findViewById(R.id.lstGmailIcerik), "Great, I will bring the map."));
        // Back from a thread restores the caller's name in the overlay title.
        overlay.findViewById(R.id.geriBtn).performClick();
        assertEquals("Ahmet Kaya", text(overlay, R.id.txtWindowLayoutKisi));

        overlay.findViewById(R.id.notes_layout).performClick();
        idle(500);
        // The first note card opens the note's full content.
        overlay.findViewById(R.id.txtCardContent).performClick();
        idle(500);
        assertEquals("Bring the signed contract", text(overlay, R.id.txtContent));
        overlay.findViewById(R.id.geriBtn).performClick();
        idle(500);
        // Back from a note hides the note content panel again.
        assertEquals(View.GONE, overlay.findViewById(R.id.rlt_notes_content).getVisibility());
    }

    @Test
    public void messengerButtonsOpenTheCallerInEachAppAndCloseTheOverlay() {
        grantAll();
        // All five messenger packages are installed, so each button reaches its app instead of the
        // not-installed hint.
        install("com.whatsapp", "com.viber.voip", "org.telegram.messenger", "com.skype.raider", "com.facebook.orca");
        WhycaUtils.insertSkypeID(app, "1", "ahmet.kaya.sk");
        WhycaUtils.insertUsername(app, "1", "Facebook", "ahmet.kaya.fb");
        ContentValues telegram = new ContentValues();
        telegram.put(Data.RAW_CONTACT_ID, 1);
        telegram.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile");
        // The Telegram row carries only the profile mimetype; its row id is what the Telegram
        // button must open.
        long telegramRow = ContentUris.parseId(app.getContentResolver().insert(Data.CONTENT_URI, telegram));
        View bubble = bubble(ring(AHMET));

        // Each row holds the button id, the package the chat intent must target (null where
        // Skype's intent names neither package nor component) and the data URI it must carry;
        // Viber's number is URL-encoded, the + becoming %2B.
        Object[][] buttons = {
                {R.id.linear_whatsapp_button, "com.whatsapp", "smsto:" + AHMET},
                {R.id.linear_viber_button, "com.viber.voip", "tel:%2B905321234567"},
                {R.id.linear_telegram_button, "org.telegram.messenger", "content://com.android.contacts/data/" + telegramRow},
                {R.id.linear_skype_button, null, "skype:ahmet.kaya.sk?chat"},
                {R.id.linear_messenger_button, "com.facebook.orca", "http://m.me/ahmet.kaya.fb"}};
        for (Object[] button : buttons) {
            // Each button closes the overlay, so every round taps the bubble again first.
            tap(bubble, 20, 250);
            overlay().findViewById((Integer) button[0]).performClick();
            idle(600);
            assertNull(overlay());
            assertEquals(View.VISIBLE, bubble.getVisibility());
            Intent chat = nextStarted();
            assertEquals(button[2], chat.getDataString());
            // The target is the intent's package when set, else its component's package, else
            // null.
            String target = chat.getPackage() != null ? chat.getPackage() : chat.getComponent() == null ? null : chat.getComponent().getPackageName();
            assertEquals(button[1], target);
        }

        tap(bubble, 20, 250);
        overlay().findViewById(R.id.kapatBtn).performClick();
        assertNull(overlay());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Closing the overlay stores viewGorunuyor as false, which the default of true in the
        // lookup would otherwise hide.
        assertFalse(prefs.getBoolean("viewGorunuyor", true));
        // After the call has ended, closing leaves the bubble hidden.
        phone(EXTRA_STATE_IDLE, null);
        tap(bubble, 20, 250);
        overlay().findViewById(R.id.kapatBtn).performClick();
        assertNull(overlay());
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void missingAppsAccountsAndALockedPhoneShowHints() {
        grantAll();
        View bubble = bubble(ring(AHMET));
        tap(bubble, 20, 250);
        View overlay = overlay();
        // buttons and missing are parallel arrays: missing[i] is the hint expected after clicking
        // buttons[i].
        int[] buttons = {R.id.linear_whatsapp_button, R.id.linear_viber_button, R.id.linear_telegram_button,
                R.id.linear_skype_button, R.id.linear_messenger_button};
        int[] missing = {R.string.whatsapp_not_installed, R.string.viber_not_installed, R.string.telegram_not_installed,
                R.string.skype_not_installed, R.string.messenger_not_installed};
        for (int i = 0; i < buttons.length; i++) {
            overlay.findViewById(buttons[i]).performClick();
            idle(600);
            assertEquals(app.getString(missing[i]), text(overlay, R.id.txtKilitAcUyari));
        }
        // After four seconds the hint is hidden again.
        idle(4000);
        assertEquals(View.GONE, overlay.findViewById(R.id.txtKilitAcUyari).getVisibility());

        install("org.telegram.messenger", "com.skype.raider", "com.facebook.orca");
        int[] noAccount = {R.string.telegram_account_not_found, R.string.skype_account_not_found, R.string.messenger_account_not_found};
        for (int i = 0; i < noAccount.length; i++) {
            // buttons[i + 2] walks Telegram, Skype and Messenger, the three installed just above,
            // with no account stored for the caller; each shows its hint and the overlay stays
            // open.
            overlay.findViewById(buttons[i + 2]).performClick();
            idle(600);
            assertEquals(app.getString(noAccount[i]), text(overlay, R.id.txtKilitAcUyari));
            assertNotNull(overlay());
        }
        assertNull(nextStarted());

        install("com.whatsapp");
        // Restricted input mode makes the keyguard report the phone as locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        overlay.findViewById(R.id.linear_whatsapp_button).performClick();
        // A locked phone closes the overlay at once and puts the unlock hint on the bubble instead
        // of opening WhatsApp.
        assertNull(overlay());
        assertEquals(app.getString(R.string.please_unlock_phone), text(bubble, R.id.txtKilitUyariBubble));
        assertTrue(bubble.findViewById(R.id.txtKilitUyariBubble).isShown());
    }

    @Test
    public void throwingTheBubbleOnTheTrashRemovesItAndNoNotificationFollows() {
        grantAll();
        View bubble = bubble(ring(AHMET));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 230);
        // The move ends at the bottom centre of the screen, with the bubble's top left placed half
        // its width left of centre and its height above the bottom edge.
        touch(bubble, MotionEvent.ACTION_MOVE, width / 2 - bubble.getWidth() / 2, height - bubble.getHeight());
        // While dragging, a second window is on screen besides the bubble.
        assertEquals(2, windows().size());
        touch(bubble, MotionEvent.ACTION_UP, width / 2 - bubble.getWidth() / 2, height - bubble.getHeight());
        // Lifting the finger there removes both windows.
        assertTrue(windows().isEmpty());

        phone(EXTRA_STATE_IDLE, null);
        // The call ending stops the service; destroying it is what would post a missed-call
        // notification, and here none is posted.
        assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void unansweredCallPostsTheMissedCallNotificationThatOpensTheCallersDetails() {
        grantAll();
        // The launch counter is set before the splash runs from the notification; the splash reads
        // the same preferences.
        prefs.edit().putInt("girisSayac", 3).commit();
        bubble(ring(AHMET));
        phone(EXTRA_STATE_IDLE, null);
        assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(windows().isEmpty());

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification missed = posted.get(0);
        assertEquals("Missed call - Ahmet Kaya", missed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_desc), missed.extras.getString(Notification.EXTRA_TEXT));

        // The notification's PendingIntent holds the intent the tap would send, which is launched
        // directly.
        Intent tapped = shadowOf(missed.contentIntent).getSavedIntent();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tapped).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Every permission the splash asked for is answered as granted.
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(225, asked, granted);
        settle();
        Intent main = nextStarted();
        assertEquals(MainViewpager.class.getName(), main.getComponent().getClassName());
        // Launching MainViewpager with the splash's intent makes it start DetailsViewpager for the
        // caller.
        launch(MainViewpager.class, main);
        Intent details = nextStarted();
        assertEquals(DetailsViewpager.class.getName(), details.getComponent().getClassName());
        assertTrue(shows(root(launch(DetailsViewpager.class, details)), "Ahmet Kaya"));
    }

    @Test
    public void answeredSwitchedOffLookedAtOrEmptyCallsPostNoNotification() {
        grantAll();
        // First, as the receiver instance is reused here (the phone makes one per broadcast) and keeps its thread id.
        ring("05001112233");
        // IDLE after a ring with no answer ends the first call.
        phone(EXTRA_STATE_IDLE, null);
        ring(AHMET);
        // OFFHOOK between RINGING and IDLE means the call was answered.
        phone(EXTRA_STATE_OFFHOOK, null);
        phone(EXTRA_STATE_IDLE, null);
        // With missedNotification off, a missed call posts nothing; it is switched back on before
        // the next call.
        prefs.edit().putBoolean("missedNotification", false).commit();
        ring(AHMET);
        phone(EXTRA_STATE_IDLE, null);
        prefs.edit().putBoolean("missedNotification", true).commit();
        // Opening the overlay during the call counts as looking at the call.
        tap(bubble(ring(AHMET)), 20, 250);
        phone(EXTRA_STATE_IDLE, null);
        // None of the four calls above has posted a notification.
        assertTrue(notifications().isEmpty());
        // The suppression lasts for that call only; the user closes the overlay left open.
        overlay().findViewById(R.id.kapatBtn).performClick();
        // A plain missed call after the overlay was closed posts one notification.
        ring(AHMET);
        phone(EXTRA_STATE_IDLE, null);
        assertEquals(1, notifications().size());
        // A hidden number after that missed call posts nothing.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ring("-2");
        phone(EXTRA_STATE_IDLE, null);
        assertTrue(notifications().isEmpty());
    }
}
