/*
 * Drives the app from its launcher intent through the intro, the splash's permission request and
 * its preload, checking what each step stores in the preferences and which screen it starts.
 * First-launch tests walk the intro with openIntro and finishIntro and answer its request by hand.
 * Later-launch tests first set girisSayac to 1 so the splash asks at once, and preload answers
 * with everything granted and returns the intent for MainViewpager. started and startedScreens
 * both drain the app's queue of started activities, so each intent is seen once and a later check
 * sees only what came after.
 */
package com.evritro.whyca;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evritro.whyca.adapter.CallHistoryAdptr;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.modal.ShareContactsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app from its launcher — first launch through the intro, later launches through the splash preload. */
public class StartTest extends WhycaTestBase {

    @Test
    public void firstLaunchGoesThroughIntroAndPermissionsToTheContacts() {
        Intro2Activity2 intro = openIntro();
        PermissionsRequest asked = finishIntro(intro);
        // The intro asks with the same code 225 and the same five permissions, in PERMISSIONS
        // order, that preload expects from the splash.
        assertEquals(225, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        grantAll();
        // new int[5] is five zeros and PERMISSION_GRANTED is 0, so this answers every permission
        // as granted; grantAll just before makes the device state agree with that answer.
        intro.onRequestPermissionsResult(225, asked.requestedPermissions, new int[5]);
        // Only a granted answer counts the launch: girisSayac goes from 0 to 1, and the denied
        // test below checks that it stays 0.
        assertEquals(1, prefs.getInt("girisSayac", 0));

        // After the grant the intro starts the splash; preload then answers the splash's own
        // request and yields the intent it sends to the main screen.
        MainViewpager main = launch(MainViewpager.class, preload(started(SplashScreen.class)));
        RecyclerView list = main.findViewById(R.id.share_add_contact_recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());
        // texts gives each row's name and then its number, so the first six strings are the first
        // three contacts in the order the list shows them.
        assertEquals(asList("Ahmet Kaya", "+905321234567", "Burak Şahin", "05555550011", "Çağla Yıldız", "05441112233"),
                texts(list).subList(0, 6));
    }

    @Test
    public void permissionDeniedInTheIntroKeepsTheUserThere() {
        Intro2Activity2 intro = openIntro();
        PermissionsRequest asked = finishIntro(intro);
        // READ_SMS: the splash could do without it, the intro wants all five.
        intro.onRequestPermissionsResult(225, asked.requestedPermissions, results(1));
        assertEquals("The required permissions were not granted", ShadowToast.getTextOfLatestToast());
        // The empty list means no screen was started: the user stays on the intro, which is not
        // finishing either.
        assertEquals(asList(), startedScreens());
        assertFalse(intro.isFinishing());
        assertEquals(0, prefs.getInt("girisSayac", 0));
    }

    @Test
    public void laterLaunchPreloadsTenNewestCallsAndSortedContacts() {
        // A count of 1 marks a later launch, so the splash asks for permissions itself instead of
        // sending the user to the intro.
        prefs.edit().putInt("girisSayac", 1).commit();
        addContact("112 Acil", "112");
        // A lower-case name with spaces and dashes in its number, to show how the preload sorts
        // and normalises it in the checks below.
        addContact("çınar Öz", "0532 111-00-00");
        grantAll();
        Intent toMain = preload(launcherIntent());
        // The default true makes this pass only when the extra is present and false, a launch that
        // did not come from a notification.
        assertFalse(toMain.getBooleanExtra("bildirimGeldi", true));

        // The preload, as the tabs read it back through Gson: grouped by initial, "#" last.
        List<ShareContactsBean> contacts = new Gson().fromJson(prefs.getString("gelenContactsListeSplash", ""),
                new TypeToken<ArrayList<ShareContactsBean>>() {}.getType());
        List<String> names = new ArrayList<>(), initials = new ArrayList<>(), favourites = new ArrayList<>();
        for (ShareContactsBean c : contacts) {
            names.add(c.getName());
            initials.add(c.getInitial());
            if (c.getFavorite()) favourites.add(c.getName());
        }
        // Traced from the two lists: Latin initials with Ç after B and the lower-case ç filed
        // under upper-case Ç, then Cyrillic after Z, then the digit-led name under # at the end.
        assertEquals(asList("Ahmet Kaya", "Burak Şahin", "Çağla Yıldız", "çınar Öz", "Zeynep Demir", "Дмитрий Петров", "112 Acil"), names);
        assertEquals(asList("A", "B", "Ç", "Ç", "Z", "Д", "#"), initials);
        // Index 3 is çınar Öz, whose "0532 111-00-00" comes back with the spaces and dashes
        // removed.
        assertEquals("05321110000", contacts.get(3).getPhone());
        // The starred contact is imported into the favourites once.
        assertEquals(asList("Zeynep Demir"), favourites);
        List<ShareContactsBean> saved = new Gson().fromJson(prefs.getString("favoritesList", ""),
                new TypeToken<ArrayList<ShareContactsBean>>() {}.getType());
        assertEquals(1, saved.size());
        assertEquals("2", saved.get(0).getContactId());
        // Read with a default of true, the flag must be false: the import marks itself done once
        // it has run.
        assertFalse(prefs.getBoolean("getAndroidFav", true));

        // Without the call log permission the CALLS tab does not reload and shows the preload.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        MainViewpager main = launch(MainViewpager.class, toMain);
        // callListe is read straight from the adapter, so the order checked is the adapter's, not
        // that of rows drawn on screen.
        List<CallHistoryItem> calls = ((CallHistoryAdptr) ((ListView) main.findViewById(R.id.listview_callhistory)).getAdapter()).callListe;
        List<String> numbers = new ArrayList<>();
        for (CallHistoryItem call : calls) numbers.add(call.gettelNo());
        // Ten entries, newest first; numbers stay as stored, with or without the +90 prefix, and
        // repeat when the same number appears in several calls.
        assertEquals(asList("+905321234567", "-2", "05339876543", "02125550199", "05441112233", "+79161234567",
                "05321234567", "05555550011", "05339876543", "+905321234567"), numbers);
        CallHistoryItem newest = calls.get(0);
        assertEquals("Ahmet Kaya", newest.getisim());
        // Each call's type becomes the matching string resource: incoming, missed and outgoing for
        // the three newest.
        assertEquals(app.getString(R.string.incoming_call), newest.gettur());
        assertEquals(app.getString(R.string.missed_call), calls.get(1).gettur());
        assertEquals(app.getString(R.string.outgoing_call), calls.get(2).gettur());
    }

    @Test
    public void permissionDeniedAtTheSplashShowsTheError() {
        prefs.edit().putInt("girisSayac", 1).commit();
        grantAll();
        // READ_SMS alone is not needed to go on.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
        splash.onRequestPermissionsResult(225, PERMISSIONS, results(1));
        // started both waits for the main screen and drains the queue, so startedScreens at the
        // end sees only what the second splash starts.
        started(MainViewpager.class);

        // The denied path schedules System.exit after 3000 ms: the clock is not advanced from here on.
        splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
        // results(2) denies READ_CONTACTS, index 2, which the splash cannot go on without: it
        // shows the no_required_permissions toast.
        splash.onRequestPermissionsResult(225, PERMISSIONS, results(2));
        assertEquals(app.getString(R.string.no_required_permissions), ShadowToast.getTextOfLatestToast());
        // Empty arrays are the form Android uses when a request is interrupted; the toast count
        // covers the whole test and must be 2 after this answer.
        splash.onRequestPermissionsResult(225, new String[0], new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        // Nothing was started after the refusals, and the scheduled exit never runs while the
        // clock is held.
        assertEquals(asList(), startedScreens());
    }

    @Test
    public void missedCallNotificationOpensMainWithTheCaller() {
        // arayanNo holds the caller's number that the notification path reads back.
        prefs.edit().putInt("girisSayac", 1).putString("arayanNo", "05339876543").commit();
        grantAll();
        Intent fromNotification = new Intent(app, SplashScreen.class).putExtra("bildirimGeldi", true);
        Intent toMain = preload(fromNotification);
        assertTrue(toMain.getBooleanExtra("bildirimGeldi", false));
        // The title is the contact name found for 05339876543, while the number passes through
        // unchanged.
        assertEquals("Zeynep Demir", toMain.getStringExtra("bildirimBaslik"));
        assertEquals("05339876543", toMain.getStringExtra("bildirimTelNo"));
        assertTrue(prefs.getString("gelenContactsListeSplash", "").contains("Zeynep Demir"));

        // A number not in the contacts is its own title.
        prefs.edit().putString("arayanNo", "02125550199").commit();
        toMain = preload(fromNotification);
        assertEquals("02125550199", toMain.getStringExtra("bildirimBaslik"));
    }

    /** The launcher's splash on a first launch, and the intro it sends the user to. */
    private Intro2Activity2 openIntro() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
        // On a first launch, with girisSayac still 0, the splash finishes at once and starts the
        // intro.
        assertTrue(splash.isFinishing());
        return launch(Intro2Activity2.class, started(Intro2Activity2.class));
    }

    /** Walks the intro's slides, taps FINISH and returns what the intro asks for. */
    private PermissionsRequest finishIntro(Intro2Activity2 intro) {
        View next;
        // NEXT is hidden on the last slide, so the loop ends there; settle lets the pager show the
        // next slide before the search repeats.
        while ((next = withText(root(intro), "NEXT")) != null) {
            next.performClick();
            settle();
        }
        withText(root(intro), "FINISH").performClick();
        // FINISH makes the intro ask for permissions, and the shadow keeps the last such request.
        return shadowOf(intro).getLastRequestedPermission();
    }

    /** The splash with the given intent, its request granted; returns the intent it starts. */
    private Intent preload(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Both launch paths must ask with code 225 and the full PERMISSIONS list.
        assertEquals(225, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        splash.onRequestPermissionsResult(225, asked.requestedPermissions, new int[5]);
        return started(MainViewpager.class);
    }

    /** The next start of the given screen (waiting for background work to post it), skipping permission requests. */
    private Intent started(Class<?> screen) {
        // Up to 50 rounds of settle, each sleeping 40 times 15 ms, give background work about 30
        // seconds to post the start before this fails.
        for (int i = 0; i < 50; i++) {
            settle();
            // Each intent taken is gone from the queue: starts of other screens and intents
            // without a component, such as permission requests, are dropped.
            for (Intent intent; (intent = nextStarted()) != null; )
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
                    return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The app screens started so far (permission requests left out). */
    private List<String> startedScreens() {
        List<String> screens = new ArrayList<>();
        for (Intent intent; (intent = nextStarted()) != null; )
            if (intent.getComponent() != null) screens.add(intent.getComponent().getClassName());
        return screens;
    }

    private static int[] results(int denied) {
        // Zeros grant every entry, so only the chosen index is denied: results(1) is {0, -1, 0, 0,
        // 0}, denying READ_SMS in PERMISSIONS order.
        int[] results = new int[5];
        results[denied] = PackageManager.PERMISSION_DENIED;
        return results;
    }

    private void addContact(String name, String phone) {
        // An empty raw contact first; its id, parsed from the returned URI, ties the name and
        // phone rows to it.
        long raw = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        insert(raw, StructuredName.CONTENT_ITEM_TYPE, name);
        insert(raw, Phone.CONTENT_ITEM_TYPE, phone);
    }

    private void insert(long raw, String mimeType, String value) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, mimeType);
        // DATA1 is the display name for a StructuredName row and the number for a Phone row.
        v.put(Data.DATA1, value);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
    }
}
