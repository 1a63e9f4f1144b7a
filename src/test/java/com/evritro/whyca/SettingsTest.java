/*
 * Drives the settings screen with Robolectric and checks each setting where the rest of the app
 * uses it: stored preferences, started services and intents, posted notifications, visible
 * buttons, tab order and the screen's result code. Each test launches activities through the base
 * class and acts on views with clicks or synthetic touch events. It then advances the main looper
 * so animations and delayed work finish before asserting. Calls are simulated by broadcasting
 * phone-state changes through call, missedCall and phoneState, and the Gmail server started by one
 * test is stopped after every test.
 */
package com.evritro.whyca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evritro.whyca.service.BubbleService;
import com.evritro.whyca.utils.DragLinearLayout;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.gmail.GmailStandInServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screen's jobs, each seen where the app reads the setting. */
public class SettingsTest extends WhycaTestBase {
    /**
     * Incoming number used by every simulated call and passed as the details screen's "telNo"
     * extra.
     */
    private static final String CALLER = "+905321234567";

    @Test
    public void opensFromMainMenu() {
        grantAll();
        MainViewpager main = launch(MainViewpager.class, mainIntent());
        shadowOf(main).clickMenuItem(R.id.settings);
        // Starting an activity is only recorded here, so each test launches the screen itself from
        // the recorded intent.
        Intent started = nextStarted();
        assertEquals(AyarlarActivity.class.getName(), started.getComponent().getClassName());
        AyarlarActivity settings = launch(AyarlarActivity.class, started);
        assertEquals("Settings", settings.getTitle().toString());
        // Opened from the menu, without "ilkGiris", the Gmail row starts in the plain fafa colour,
        // unlike the next test.
        assertEquals(app.getColor(R.color.fafa), color(settings.findViewById(R.id.rlt_gmail_switch)));
    }

    @Test
    public void opensFromSetupDialogWithGmailRowFlashing() {
        grantAll();
        // A "girisSayac" of 1 makes MainViewpager show a dialog on launch whose positive button
        // opens settings with "ilkGiris" set.
        prefs.edit().putInt("girisSayac", 1).commit();
        launch(MainViewpager.class, mainIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent started = nextStarted();
        assertTrue(started.getBooleanExtra("ilkGiris", false));
        // Paused so the row's colour animation moves only through advance.
        ShadowChoreographer.setPaused(true); // the clock moves only when the test says so
        AyarlarActivity settings = launch(AyarlarActivity.class, started);
        View gmailRow = settings.findViewById(R.id.rlt_gmail_switch);
        assertEquals(app.getColor(R.color.kirmizi), color(gmailRow));
        // Forty steps of 100 ms give 4 seconds of looper time, after which the row must be back to
        // fafa.
        for (int i = 0; i < 40; i++) advance(100);
        assertEquals(app.getColor(R.color.fafa), color(gmailRow));
    }

    @Test
    public void bubbleSwitchDecidesWhetherACallStartsTheBubble() {
        grantAll();
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        SwitchButton bubble = settings.findViewById(R.id.switchActive);
        // With every permission granted, including drawing over other apps, the bubble switch
        // starts on.
        assertTrue(bubble.isChecked());
        tap(bubble);
        // The read defaults to true, so false proves the tap stored false rather than the key
        // being absent.
        assertFalse(prefs.getBoolean("activePassive", true));
        assertEquals(View.GONE, settings.findViewById(R.id.rlt_missed_notification).getVisibility());
        call(CALLER);
        // With the bubble off, a ringing call starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        tap(bubble);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rlt_missed_notification).getVisibility());
        call(CALLER);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BubbleService.class.getName(), service.getComponent().getClassName());
        assertEquals(CALLER, service.getStringExtra("telNo"));
    }

    @Test
    public void bubbleSwitchWithoutOverlayPermissionAsksForItAndGoesBack() {
        grantAll();
        // Set before launch so the switch's first state reflects the missing overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        SwitchButton bubble = settings.findViewById(R.id.switchActive);
        assertFalse(bubble.isChecked());
        tap(bubble);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(withText(dialog.getWindow().getDecorView(), "Draw over other apps"));
        // The switch is expected to turn itself back off; 200 ms lets its animation and the stored
        // value settle.
        advance(200);
        assertFalse(bubble.isChecked());
        assertFalse(prefs.getBoolean("activePassive", true));
        assertEquals(View.GONE, settings.findViewById(R.id.rlt_missed_notification).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent asked = nextStarted();
        // The positive button must open the system overlay-permission page for this app's own
        // package.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), asked.getData());
    }

    @Test
    public void missedCallNotificationSwitch() {
        grantAll();
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        SwitchButton missed = settings.findViewById(R.id.switchMissedNotification);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(missed);
        // The switch starts on, so one tap turns it off; the true default in the read proves false
        // was written.
        assertFalse(prefs.getBoolean("missedNotification", true));
        missedCall(CALLER);
        // An unanswered call with the switch off must post no notification; with it on, exactly
        // one.
        assertEquals(0, shadowOf(notifications).size());

        tap(missed);
        assertTrue(prefs.getBoolean("missedNotification", false));
        missedCall(CALLER);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void gmailThreadCountsKeepTo1To100() throws Exception {
        grantAll();
        // Stores a Gmail account as enabled and authorised, and points "gmailRootUrl" at the URL
        // returned by GmailStandInServer.start, so the thread-count fields show.
        prefs.edit().putString("mEmail", "whyca.user@gmail.com").putBoolean("gmailEnable", true).putBoolean("gmail_server_auth", true)
                .putString("gmailRootUrl", GmailStandInServer.start(new File("stubs/data/mailbox.json"))).commit();
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        EditText threads = settings.findViewById(R.id.edtTextMaxResults);
        EditText bubble = settings.findViewById(R.id.edtTextMaxResultsBubble);
        assertTrue(threads.isShown() && bubble.isShown());
        // Defaults are 10 threads for the list and 5 for the bubble.
        assertEquals("10", threads.getText().toString());
        assertEquals("5", bubble.getText().toString());

        threads.setText("100");
        assertEquals("100", prefs.getString("maxResult", ""));
        // Clearing the field keeps the last stored value instead of writing an empty one.
        threads.setText("");
        assertEquals("100", prefs.getString("maxResult", ""));
        // 101 is out of range, so the field reverts to the last valid value, 100, and the
        // preference is unchanged.
        threads.setText("101");
        assertEquals("100", threads.getText().toString());
        assertEquals("100", prefs.getString("maxResult", ""));
        settle();
        // The two fields show differently worded range messages; both texts are checked exactly.
        assertNotNull(withText(root(settings), "Please set the value between 1 to 100 (inclusive)"));

        bubble.setText("42");
        assertEquals("42", prefs.getString("maxResultBubble", ""));
        // 0 is below the range, so the bubble field reverts to 42 and keeps that stored.
        bubble.setText("0");
        assertEquals("42", bubble.getText().toString());
        assertEquals("42", prefs.getString("maxResultBubble", ""));
        settle();
        assertNotNull(withText(root(settings), "Please set the value between 1 and 100"));

        // A limit of 1 must show in the profile's Gmail list: page 2 of its pager holds that list,
        // and ten settle rounds let its loading finish before counting one item.
        threads.setText("1");
        MyProfile profile = launch(MyProfile.class, myProfileIntent());
        ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(2);
        for (int i = 0; i < 10; i++) settle();
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.recycler_view_gmail)).getAdapter().getItemCount());
    }

    @Test
    public void messengerTogglesHideThoseButtons() {
        grantAll();
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        // Each click turns that messenger off, starting from its default.
        settings.findViewById(R.id.toggleBtnWhatsapp).performClick();
        settings.findViewById(R.id.toggleBtnTelegram).performClick();

        Activity details = launch(DetailsViewpager.class, new Intent(app, DetailsViewpager.class)
                .putExtra("baslik", "Ahmet Kaya").putExtra("telNo", CALLER).putExtra("contactId", "1"));
        Activity profile = launch(MyProfile.class, myProfileIntent());
        // Both the details screen and the profile hide only the two switched-off buttons and keep
        // the other three.
        for (Activity screen : Arrays.asList(details, profile)) {
            assertFalse(screen.findViewById(R.id.linear_whatsapp_button).isShown());
            assertFalse(screen.findViewById(R.id.linear_telegram_button).isShown());
            assertTrue(screen.findViewById(R.id.linear_messenger_button).isShown());
            assertTrue(screen.findViewById(R.id.linear_skype_button).isShown());
            assertTrue(screen.findViewById(R.id.linear_viber_button).isShown());
        }

        settings = launch(AyarlarActivity.class, settingsIntent());
        // A fresh settings screen reads the stored state back, so the WhatsApp toggle shows off.
        assertFalse(((CompoundButton) settings.findViewById(R.id.toggleBtnWhatsapp)).isChecked());
        // With Messenger, Skype and Viber also off, all five are off and the profile hides the
        // whole messenger detail row.
        for (int id : new int[]{R.id.toggleBtnMessenger, R.id.toggleBtnSkype, R.id.toggleBtnViber})
            settings.findViewById(id).performClick();
        profile = launch(MyProfile.class, myProfileIntent());
        assertFalse(profile.findViewById(R.id.rlt_detail_messenger).isShown());
    }

    @Test
    public void draggedTabRowsSetTheTabOrder() {
        grantAll();
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        DragLinearLayout detailRows = settings.findViewById(R.id.dragLinearLayout);
        DragLinearLayout mainRows = settings.findViewById(R.id.dragMainLinearLayout);
        // Moving detail row 0 two rows down yields SMS, GMAIL, CALL LOG, so it started as CALL
        // LOG, SMS, GMAIL; moving main row 2 two rows up means the main rows started as CONTACTS,
        // FAVORITES, CALLS.
        drag(detailRows, 0, 2);
        drag(mainRows, 2, -2);
        assertEquals(Arrays.asList("SMS", "GMAIL", "CALL LOG"), texts(detailRows).subList(0, 3));
        assertEquals(Arrays.asList("CALLS", "CONTACTS", "FAVORITES"), texts(mainRows));

        MainViewpager main = launch(MainViewpager.class, mainIntent());
        // The tab layouts of both screens must follow the dragged order.
        assertEquals(Arrays.asList("CALLS", "CONTACTS", "FAVORITES"), tabs(main));
        Activity details = launch(DetailsViewpager.class, new Intent(app, DetailsViewpager.class)
                .putExtra("baslik", "Ahmet Kaya").putExtra("telNo", CALLER).putExtra("contactId", "1"));
        assertEquals(Arrays.asList("SMS", "GMAIL", "CALL LOG", "FACEBOOK"), tabs(details).subList(0, 4));
    }

    @Test
    public void websiteRowOpensTheLink() {
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        settings.findViewById(R.id.lnSiteAc).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Needs no granted permissions; the row only starts a view intent for the site address.
        assertEquals("http://www.example-apps.example", browser.getDataString());
    }

    @Test
    public void leavingTellsWhetherGmailIsOn() {
        AyarlarActivity settings = launch(AyarlarActivity.class, settingsIntent());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // With Gmail not set up, leaving by back returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        // Once Gmail is enabled and authorised, leaving by either the up button or back returns
        // RESULT_OK.
        prefs.edit().putString("mEmail", "whyca.user@gmail.com").putBoolean("gmailEnable", true)
                .putBoolean("gmail_server_auth", true).commit();
        settings = launch(AyarlarActivity.class, settingsIntent());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        settings = launch(AyarlarActivity.class, settingsIntent());
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @After
    public void stopGmail() {
        // Runs after every test, including those that never started the server.
        GmailStandInServer.stop();
    }

    private Intent mainIntent() {
        return new Intent(app, MainViewpager.class).putExtra("bildirimGeldi", false);
    }

    private Intent settingsIntent() {
        return new Intent(app, AyarlarActivity.class);
    }

    private Intent myProfileIntent() {
        // Builds the profile intent the way the main screen does, by launching it and choosing the
        // menu item.
        MainViewpager main = launch(MainViewpager.class, mainIntent());
        shadowOf(main).clickMenuItem(R.id.my_profile);
        return nextStarted();
    }

    private static void advance(long millis) {
        // Runs main-looper tasks due within the given time and moves the looper's clock forward by
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int color(View view) {
        // Only works while the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** A finger tap on the view, then time for its animation. */
    private static void tap(View view) {
        // Taps the centre in the view's own coordinates, then gives 500 ms for the switch
        // animation.
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
        advance(500);
    }

    /** Drags a row by its handle the given number of rows down (negative: up) and lets go. */
    private static void drag(DragLinearLayout rows, int index, int by) {
        View row = rows.getChildAt(index);
        // Touch points are in the layout's coordinates, so y adds the row's top offset to half its
        // height.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the same down time t, with event times 100 ms apart, as one
        // gesture.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves by whole row heights: with by = 2 and a 48 px row, it ends 96 px below
        // where it started.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + by * row.getHeight(), 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + by * row.getHeight(), 0));
        advance(500);
    }

    private static List<String> tabs(Activity screen) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" rather than failing.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    /** The phone rings from the number (after an idle state, as between calls). */
    private void call(String number) {
        // An idle state first makes each ring read as a new call, even when the previous test call
        // ended ringing.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /** The phone rings from the number and stops ringing unanswered. */
    private void missedCall(String number) {
        call(number);
        // Going straight from ringing to idle, without an off-hook state, is what makes the call
        // missed.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // Only ringing carries the incoming number; idle states are sent without it.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Lets the app's receiver handle the broadcast before the caller checks services or
        // notifications.
        settle();
    }
}
