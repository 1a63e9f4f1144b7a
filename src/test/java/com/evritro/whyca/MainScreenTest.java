/*
 * Drives the main screen, reached through the real SplashScreen, and its contacts, favourites and
 * calls tabs. start() sets the launch counter, grants permissions and the overlay setting, runs
 * the splash, answers its permission request and launches the MainViewpager it starts, then waits
 * for the call log's first load. Tests reach the tab fragments through their fields and work them
 * with touches, clicks, search queries and activity results. They assert texts, started intents,
 * dialogs and saved preferences. The helpers at the end add contacts, stars and call log rows to
 * the content resolver before start(), and replay drags and pull-to-refresh gestures.
 */
package com.evritro.whyca;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.utils.TextDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The main screen (MainViewpager) and its contacts, favourites and calls tabs. */
public class MainScreenTest extends WhycaTestBase {

    // J4: tabs in the saved order (default saved when absent); launch counters kept.
    @Test
    public void tabsFollowSavedOrderAndCountersAreKept() {
        // Started with girisSayac 4, the main screen leaves it at 5; rateSayac goes from unset to
        // 1.
        MainViewpager main = start(4);
        assertEquals(asList("CONTACTS", "FAVORITES", "CALLS"), tabTitles(main));
        // The default order is written back as a JSON array of tab titles.
        assertEquals("[\"CONTACTS\",\"FAVORITES\",\"CALLS\"]", prefs.getString("mainTabsList", null));
        assertEquals(5, prefs.getInt("girisSayac", 0));
        assertEquals(1, prefs.getInt("rateSayac", 0));
        prefs.edit().putString("mainTabsList", "[\"CALLS\",\"CONTACTS\",\"FAVORITES\"]").putInt("rateSayac", 30).commit();
        // Relaunching with the same intent reads the stored order again.
        main = launch(MainViewpager.class, main.getIntent());
        assertEquals(asList("CALLS", "CONTACTS", "FAVORITES"), tabTitles(main));
        // girisSayac moves on from 5 to 6 while the stored rateSayac of 30 is left at 30.
        assertEquals(6, prefs.getInt("girisSayac", 0));
        assertEquals(30, prefs.getInt("rateSayac", 0));
        // Calls first: its search shows once its rows are loaded, the contacts search does not.
        idle(100);
        assertTrue(main.menuItemCallsSearch.isVisible());
        assertFalse(main.menuItem.isVisible());
    }

    // J5: the preloaded contacts with photo or letter avatar, favourite star and letter headers.
    @Test
    public void contactsShowThePreloadWithAvatarsStarsAndHeaders() {
        // Contact 1 is Ahmet Kaya; with a photo his row shows img_user2, the others a letter
        // avatar.
        addPhoto(1);
        MainViewpager main = start(4);
        FragmentContacts contacts = main.fragmentContacts;
        // Two texts per row, name then number, for the four rows shown.
        assertEquals(asList("Ahmet Kaya", "+905321234567", "Burak Şahin", "05555550011", "Çağla Yıldız", "05441112233",
                "Zeynep Demir", "05339876543"), texts(contacts.mRecyclerView));
        // The adapter holds five items against four rows listed; the header map below has a fifth
        // letter at position 4.
        assertEquals(5, contacts.mRecyclerView.getAdapter().getItemCount());
        View ahmet = row(contacts.mRecyclerView, "Ahmet Kaya"), zeynep = row(contacts.mRecyclerView, "Zeynep Demir");
        assertTrue(ahmet.findViewById(R.id.img_user2).isShown());
        assertFalse(ahmet.findViewById(R.id.img_user).isShown());
        assertTrue(((ImageView) zeynep.findViewById(R.id.img_user)).getDrawable() instanceof TextDrawable);
        assertTrue(zeynep.findViewById(R.id.imgYildiz).isShown());
        assertFalse(ahmet.findViewById(R.id.imgYildiz).isShown());
        // Positions map to first letters in list order: Turkish Ç after B, Cyrillic Д last.
        assertEquals("{0=A, 1=B, 2=Ç, 3=Z, 4=Д}", contacts.mHeaderList.toString());
    }

    // J5 checked: an empty contact list and a missing READ_CONTACTS each show their message.
    @Test
    public void contactsEmptyOrWithoutPermissionShowTheirMessage() {
        // Every raw contact is deleted, leaving the contacts tab empty.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        MainViewpager main = start(4);
        assertEquals(asList(app.getString(R.string.contacts_empty)), texts(main.fragmentContacts.getView()));
        assertTrue(main.fragmentContacts.imgNotFound.isShown());
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With READ_CONTACTS denied the tab shows the permission message instead, without the
        // not-found image.
        main = launch(MainViewpager.class, main.getIntent());
        assertEquals(asList(app.getString(R.string.no_permission_read_contact)), texts(main.fragmentContacts.getView()));
        assertFalse(main.fragmentContacts.imgNotFound.isShown());
    }

    // J6: touching a letter of the side index shows its hint and scrolls its group to the top.
    @Test
    public void letterIndexScrollsToTheLettersGroup() {
        // Twelve Mert contacts join the four seeded ones.
        for (int i = 1; i <= 12; i++) addContact("Mert " + i, "0530000000" + i, false);
        MainViewpager main = start(4);
        FragmentContacts contacts = main.fragmentContacts;
        View bar = main.findViewById(R.id.share_add_contact_sidebar);
        // The M group fills positions 3 to 14, so Z starts at 3 + 12 = 15 and Д at 16.
        assertEquals("{0=A, 1=B, 2=Ç, 3=M, 15=Z, 16=Д}", contacts.mHeaderList.toString());
        // The side index is taken as six equal slots, one per letter A, B, Ç, M, Z, Д: slot * 3.5
        // is the middle of the fourth (M), slot * 2.5 of the third (Ç).
        float x = bar.getWidth() / 2f, slot = bar.getHeight() / 6f;
        touch(bar, MotionEvent.ACTION_DOWN, x, slot * 3.5f);
        settle();
        assertTrue(contacts.mOperationInfoDialog.isShowing());
        assertEquals("M", hint(contacts));
        // The M header at position 3 is scrolled to the top of the list.
        assertEquals(3, contacts.mLayoutManager.findFirstVisibleItemPosition());
        touch(bar, MotionEvent.ACTION_MOVE, x, slot * 2.5f);
        settle();
        assertEquals("Ç", hint(contacts));
        assertEquals(2, contacts.mLayoutManager.findFirstVisibleItemPosition());
        touch(bar, MotionEvent.ACTION_UP, x, slot * 2.5f);
        // Lifting the finger closes the letter hint.
        assertFalse(contacts.mOperationInfoDialog.isShowing());
    }

    // J7: search by name and by number (case-insensitive), no match, close restores the list.
    @Test
    public void contactSearchFiltersByNameAndNumber() {
        MainViewpager main = start(4);
        FragmentContacts contacts = main.fragmentContacts;
        idle(100);
        assertTrue(main.menuItem.isVisible());
        main.menuItem.expandActionView();
        // Upper-case AHMET still finds Ahmet Kaya.
        main.searchView.setQuery("AHMET", false);
        idle(20);
        assertEquals(asList("Ahmet Kaya", "+905321234567"), texts(contacts.mRecyclerView));
        // A number fragment matches the phone number.
        main.searchView.setQuery("0544", false);
        idle(20);
        assertEquals(asList("Çağla Yıldız", "05441112233"), texts(contacts.mRecyclerView));
        main.searchView.setQuery("a", false);
        idle(20);
        // The query a keeps the A, B and Ç groups; the header map is rebuilt for the filtered
        // rows.
        assertEquals("{0=A, 1=B, 2=Ç}", contacts.mHeaderList.toString());
        main.searchView.setQuery("xyz", false);
        idle(20);
        assertEquals(asList("No result for \"xyz\""), texts(contacts.getView()));
        main.menuItem.collapseActionView();
        settle();
        // Collapsing the search restores all five items and the full header map.
        assertEquals(5, contacts.mRecyclerView.getAdapter().getItemCount());
        assertEquals("{0=A, 1=B, 2=Ç, 3=Z, 4=Д}", contacts.mHeaderList.toString());
        assertFalse(contacts.txtListeBos.isShown());
    }

    // J8, J10, J12: a contact, a favourite and a call each open DetailsViewpager with their extras.
    @Test
    public void tappingAContactFavouriteOrCallOpensItsDetails() {
        MainViewpager main = start(4);
        row(main.fragmentContacts.mRecyclerView, "Ahmet Kaya").performClick();
        idle(50);
        // A contact's details carry its contactId; the call rows below pass null.
        assertDetails(nextStarted(), "Ahmet Kaya", "+905321234567", "1");
        click(main.fragmentFavorite.mDragListView, 0);
        assertDetails(nextStarted(), "Zeynep Demir", "05339876543", "2");
        click(main.framgent_callhistory.listview, 0);
        assertDetails(nextStarted(), "Ahmet Kaya", "+905321234567", null);
        // Position 3 of the calls is a number with no contact, whose title is the number itself.
        click(main.framgent_callhistory.listview, 3);
        assertDetails(nextStarted(), "02125550199", "02125550199", null);
    }

    // J8, J10, J12 checked: entries without a number say so; a private number ignores the tap.
    @Test
    public void entriesWithoutANumberShowNotFound() {
        // A starred contact whose number is "-" has no usable number.
        addContact("Emre Can", "-", true);
        MainViewpager main = start(4);
        row(main.fragmentContacts.mRecyclerView, "Emre Can").performClick();
        idle(50);
        assertNull(nextStarted());
        // The contact row reports the missing number with a toast.
        assertEquals(app.getString(R.string.phone_number_not_found), ShadowToast.getTextOfLatestToast());
        click(main.fragmentFavorite.mDragListView, 0);
        assertNull(nextStarted());
        // The favourite row reports it with text shown in the activity's own view hierarchy.
        assertNotNull(withText(root(main), app.getString(R.string.phone_number_not_found)));
        // Call row 1 is a private number, and tapping it starts nothing.
        assertEquals(app.getString(R.string.private_number), names(main.framgent_callhistory.listview).get(1));
        click(main.framgent_callhistory.listview, 1);
        assertNull(nextStarted());
    }

    // J9: the dial icon places the call with CALL_PHONE and does nothing without it.
    @Test
    public void dialIconCallsOnlyWithCallPermission() {
        MainViewpager main = start(4);
        View contact = row(main.fragmentContacts.mRecyclerView, "Burak Şahin");
        View favourite = main.fragmentFavorite.mDragListView.getChildAt(0);
        View call = main.framgent_callhistory.listview.getChildAt(0);
        // Each dial icon starts ACTION_CALL with the row's number as a tel: URI.
        contact.findViewById(R.id.imgDial).performClick();
        assertCall(nextStarted(), "tel:05555550011");
        favourite.findViewById(R.id.imgDial).performClick();
        assertCall(nextStarted(), "tel:05339876543");
        call.findViewById(R.id.imgDial).performClick();
        assertCall(nextStarted(), "tel:+905321234567");
        // With CALL_PHONE denied, none of the three icons starts anything.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.imgDial).performClick();
        favourite.findViewById(R.id.imgDial).performClick();
        call.findViewById(R.id.imgDial).performClick();
        assertNull(nextStarted());
    }

    // J10: dragging a favourite by its handle reorders it, saves the order and shows it next launch.
    @Test
    public void draggingAFavouriteSavesTheNewOrder() {
        // Starring contact 1 puts Ahmet Kaya next to Zeynep Demir in the favourites.
        star(1);
        MainViewpager main = start(4);
        ListView list = main.fragmentFavorite.mDragListView;
        assertEquals(asList("Ahmet Kaya", "Zeynep Demir"), names(list));
        // Moving the handle down by one row height swaps the first two favourites.
        drag(list, list.getChildAt(0).findViewById(R.id.img_drag), list.getChildAt(0).getHeight());
        assertEquals(asList("Zeynep Demir", "Ahmet Kaya"), names(list));
        // The saved JSON lists Zeynep Demir before Ahmet Kaya.
        assertTrue(prefs.getString("favoritesList", "").matches(".*Zeynep Demir.*Ahmet Kaya.*"));
        // A fresh start(5) launch shows the saved order.
        main = start(5);
        assertEquals(asList("Zeynep Demir", "Ahmet Kaya"), names(main.fragmentFavorite.mDragListView));
        // Position 1 is now Ahmet Kaya, and his details carry contactId 1.
        click(main.fragmentFavorite.mDragListView, 1);
        assertDetails(nextStarted(), "Ahmet Kaya", "+905321234567", "1");
    }

    // J10 rules: only the handle drags, a drop in place or a tab switch saves nothing, repeated
    // neighbours are shown once.
    @Test
    public void favouriteDragRules() {
        star(1);
        MainViewpager main = start(4);
        ListView list = main.fragmentFavorite.mDragListView;
        String saved = prefs.getString("favoritesList", "");
        // A drag begun on the name instead of the handle moves nothing.
        drag(list, list.getChildAt(0).findViewById(R.id.list_item_name), list.getChildAt(0).getHeight());
        // A 5 px drag ends where it began.
        drag(list, list.getChildAt(1).findViewById(R.id.img_drag), 5);
        // Neither drag changed the saved list.
        assertEquals(saved, prefs.getString("favoritesList", ""));
        Rect handle = rectIn(list, list.getChildAt(0).findViewById(R.id.img_drag));
        touch(list, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
        // Putting the finger on the handle hides the row being lifted.
        assertFalse(list.getChildAt(0).isShown());
        // Switching tabs during the drag brings the row back without reordering or saving.
        main.viewPager.setCurrentItem(2);
        assertTrue(list.getChildAt(0).isShown());
        assertEquals(asList("Ahmet Kaya", "Zeynep Demir"), names(list));
        assertEquals(saved, prefs.getString("favoritesList", ""));
        // The first saved entry is put in twice: "[{A},{Z}]" becomes "[" + "{A}," + "{A},{Z}]",
        // which is "[{A},{A},{Z}]"; the list still shows each favourite once.
        prefs.edit().putString("favoritesList", "[" + saved.substring(1, saved.indexOf("},") + 2) + saved.substring(1)).commit();
        main = launch(MainViewpager.class, main.getIntent());
        assertEquals(asList("Ahmet Kaya", "Zeynep Demir"), names(main.fragmentFavorite.mDragListView));
    }

    // J10: the favourites show in full again when their view is built anew.
    @Test
    public void favouritesShownAgainWhenTheirViewIsRebuilt() {
        MainViewpager main = start(4);
        FragmentFavorite favourites = main.fragmentFavorite;
        // Detaching and attaching the fragment builds its view again.
        main.getSupportFragmentManager().beginTransaction().detach(favourites).attach(favourites).commitNow();
        settle();
        // Only Zeynep Demir is starred in this test, so she is the whole list.
        assertEquals(asList("Zeynep Demir"), names(favourites.mDragListView));
    }

    // J11: the cached ten calls first, then at most 150 rows from the call log.
    @Test
    public void callsShowTheCachedTenThenTheLog() {
        // The 160 added calls are 10000 minutes old and older.
        for (int i = 0; i < 160; i++) addCall("0312000" + (1000 + i), 10000 + i);
        MainViewpager main = start(4);
        // The log is cut off at 150 rows.
        assertEquals(150, main.framgent_callhistory.listview.getAdapter().getCount()); // 12 seeded + 138
        // Without READ_CALL_LOG only the ten cached calls are listed.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        main = launch(MainViewpager.class, main.getIntent());
        ListView calls = main.framgent_callhistory.listview;
        assertEquals(10, calls.getAdapter().getCount());
        assertEquals(asList("Ahmet Kaya", "Private number", "Zeynep Demir", "02125550199"), names(calls).subList(0, 4));
    }

    // J11: pull-to-refresh reloads with a snackbar; without permissions it shows their dialog.
    @Test
    public void pullToRefreshReloadsOrExplainsMissingPermissions() {
        MainViewpager main = start(4);
        ShadowChoreographer.setPaused(true); // the snackbar's animations would run out its time at once
        main.viewPager.setCurrentItem(2);
        settle();
        FragmentCallHistory calls = main.framgent_callhistory;
        // A call one minute old is the newest.
        addCall("05551112233", 1);
        pull(calls.swipeRefreshLayout);
        // 12 rows plus the new call make 13, the new one first.
        assertEquals(13, calls.listview.getAdapter().getCount());
        assertEquals("05551112233", names(calls.listview).get(0));
        assertFalse(calls.swipeRefreshLayout.isRefreshing());
        assertNotNull(withText(root(main), app.getString(R.string.list_renewed)));
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        addCall("05551114455", 1);
        // With the permission denied the pull shows the permissions dialog; the second new call is
        // not listed and the count stays 13.
        pull(calls.swipeRefreshLayout);
        AlertDialog dialog = latestDialog(R.string.no_required_permissions);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(13, calls.listview.getAdapter().getCount());
    }

    // J11: a pull during the first load lists each call once; a pull cut short by leaving runs again on
    // return, and one left for good touches nothing after (mends).
    @Test
    public void pullDuringTheFirstLoadOrWhileLeaving() {
        MainViewpager main = start(4);
        // The collected Runnables run only when runTasks is called, so the test decides when that
        // work runs relative to each pull.
        List<Runnable> tasks = holdTasks();
        ActivityController<MainViewpager> screen = Robolectric.buildActivity(MainViewpager.class, main.getIntent()).setup();
        screen.get().viewPager.setCurrentItem(2);
        settle();
        FragmentCallHistory calls = screen.get().framgent_callhistory;
        // The pull comes while the first load is still held.
        pull(calls.swipeRefreshLayout);
        runTasks(tasks);
        settle();
        // Twelve rows, not twice twelve: each call is listed once.
        assertEquals(12, calls.listview.getAdapter().getCount());
        pull(calls.swipeRefreshLayout);
        // The screen stops with a pull still pending; the held work runs while it is stopped and
        // again after it resumes.
        screen.pause().stop();
        runTasks(tasks);
        screen.start().resume();
        runTasks(tasks);
        settle();
        // The spinner is off after the screen has returned.
        assertFalse(calls.swipeRefreshLayout.isRefreshing());
        pull(calls.swipeRefreshLayout);
        runTasks(tasks);
        // A last pull's work has run when the screen is destroyed; settling afterwards must pass
        // without error.
        screen.pause().stop().destroy();
        settle();
    }

    // J13: the calls search filters by name and number; a tap opens the tapped filtered row (mend).
    @Test
    public void callSearchFiltersAndOpensTheTappedRow() {
        MainViewpager main = start(4);
        main.viewPager.setCurrentItem(2);
        settle();
        assertTrue(main.menuItemCallsSearch.isVisible());
        ListView calls = main.framgent_callhistory.listview;
        main.menuItemCallsSearch.expandActionView();
        main.searchViewCallsSearch.setQuery("zeynep", false);
        settle();
        // The filter leaves the two calls with Zeynep Demir.
        assertEquals(asList("Zeynep Demir", "Zeynep Demir"), names(calls));
        // Tapping filtered row 1 opens that row's caller.
        click(calls, 1);
        assertDetails(nextStarted(), "Zeynep Demir", "05339876543", null);
        main.searchViewCallsSearch.setQuery("0212", false);
        settle();
        assertEquals(asList("02125550199"), names(calls));
        main.searchViewCallsSearch.setQuery("xyz", false);
        // The no-result text is checked without settling first.
        assertTrue(texts(main.framgent_callhistory.getView()).contains("No result for \"xyz\""));
        main.menuItemCallsSearch.collapseActionView();
        settle();
        // Collapsing the search restores all twelve calls.
        assertEquals(12, calls.getAdapter().getCount());
    }

    // J14: a details result with listeYenile refreshes the star of conId and the favourites.
    @Test
    public void detailsResultRefreshesStarsAndFavourites() {
        MainViewpager main = start(4);
        row(main.fragmentContacts.mRecyclerView, "Çağla Yıldız").performClick();
        idle(50);
        Intent details = nextStarted();
        String favs = prefs.getString("favoritesList", "");
        // Çağla Yıldız, contact 3, is added as a favourite by inserting her JSON object before the
        // list's closing bracket.
        prefs.edit().putString("favoritesList", favs.replace("]", ",{\"name\":\"Çağla Yıldız\",\"phone\":\"05441112233\",\"contactId\":\"3\",\"favorite\":true}]")).commit();
        // A result with listeYenile and conId 3 refreshes that contact's star.
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("listeYenile", true).putExtra("conId", "3"));
        settle();
        assertTrue(row(main.fragmentContacts.mRecyclerView, "Çağla Yıldız").findViewById(R.id.imgYildiz).isShown());
        idle(500);
        // After the delay the favourites list shows her after Zeynep Demir.
        assertEquals(asList("Zeynep Demir", "Çağla Yıldız"), names(main.fragmentFavorite.mDragListView));
        prefs.edit().putString("favoritesList", "[]").commit();
        // With an empty saved list, a refresh for contact 2 clears Zeynep Demir's star and leaves
        // the favourites showing their empty message.
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("listeYenile", true).putExtra("conId", "2"));
        idle(500);
        assertFalse(row(main.fragmentContacts.mRecyclerView, "Zeynep Demir").findViewById(R.id.imgYildiz).isShown());
        assertTrue(main.fragmentFavorite.txtListeBos.isShown());
    }

    // J15: second launch: overlay dialog -> open settings -> Gmail plug-in -> settings, then the tip.
    @Test
    public void secondLaunchShowsSetupDialogsThenTheTip() {
        // Launch count 1 without the overlay permission; the screen leaves the counter at 2.
        MainViewpager main = start(1, false);
        // Running animations otherwise drive endless frames, each advancing the clock.
        ShadowChoreographer.setPaused(true);
        assertEquals(2, prefs.getInt("girisSayac", 0));
        AlertDialog overlay = latestDialog(R.string.screen_overlay_permission);
        press(overlay, AlertDialog.BUTTON_POSITIVE);
        Intent settings = nextStarted();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.evritro.whyca", settings.getDataString());
        idle(1000);
        press(latestDialog(R.string.gmail_plugin), AlertDialog.BUTTON_POSITIVE);
        Intent ayarlar = nextStarted();
        assertEquals(AyarlarActivity.class.getName(), ayarlar.getComponent().getClassName());
        // Settings opens with ilkGiris true.
        assertTrue(ayarlar.getBooleanExtra("ilkGiris", false));
        idle(750);
        idle(500);
        FragmentContacts contacts = main.fragmentContacts;
        assertTrue(contacts.easyGuide.isShowing());
        // imgTag alternates between 0 and 1 every 500 ms while the guide shows.
        int tag = contacts.imgTag;
        idle(500);
        assertEquals(1 - tag, contacts.imgTag);
        View finger = contacts.finger;
        ((View) finger.getParent().getParent()).performClick();
        assertFalse(contacts.easyGuide.isShowing());
        idle(1500);
        // 1500 ms of toggling every 500 ms would flip the value three times, giving tag back; it
        // stays 1 - tag, so the toggling stopped with the guide.
        assertEquals(1 - tag, contacts.imgTag);
    }

    // J15 branches: "later" goes straight on; with the overlay granted only the Gmail dialog shows;
    // later launches show none.
    @Test
    public void setupDialogsLaterAndOverlayGrantedBranches() {
        MainViewpager main = start(1, false);
        // Running animations otherwise drive endless frames, each advancing the clock.
        ShadowChoreographer.setPaused(true);
        // Both dialogs answered "later": no screen is started and the guide follows.
        press(latestDialog(R.string.screen_overlay_permission), AlertDialog.BUTTON_NEGATIVE);
        press(latestDialog(R.string.gmail_plugin), AlertDialog.BUTTON_NEGATIVE);
        assertNull(nextStarted());
        idle(500);
        assertTrue(main.fragmentContacts.easyGuide.isShowing());
        main.fragmentContacts.easyGuide.dismiss();

        ShadowDialog.reset();
        // Counter 1 again, but with the overlay permission granted.
        prefs.edit().putInt("girisSayac", 1).commit();
        ShadowSettings.setCanDrawOverlays(true);
        main = launch(MainViewpager.class, main.getIntent());
        // Only the Gmail dialog shows; latestDialog is given its string.
        latestDialog(R.string.gmail_plugin);
        ShadowDialog.reset();
        // The third launch, counter now 3, shows no dialog.
        launch(MainViewpager.class, main.getIntent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // J16: the menu opens My Profile with the cached calls, and Settings.
    @Test
    public void menuOpensMyProfileAndSettings() {
        MainViewpager main = start(4);
        shadowOf(main).clickMenuItem(R.id.my_profile);
        Intent profile = nextStarted();
        assertEquals(MyProfile.class.getName(), profile.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<CallHistoryItem> calls = (List<CallHistoryItem>) profile.getSerializableExtra("gelenCallListe");
        // My Profile receives the ten cached calls, newest first.
        assertEquals(10, calls.size());
        assertEquals("+905321234567", calls.get(0).gettelNo());
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(AyarlarActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // J17: a rateGoster result opens the rate dialog, whose button leads to the store link.
    @Test
    public void rateResultOpensTheRateDialog() {
        MainViewpager main = start(4);
        shadowOf(main).clickMenuItem(R.id.my_profile);
        Intent profile = nextStarted();
        // A result with rateGoster opens the rate dialog and saves isShowRate as true.
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("rateGoster", true));
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(prefs.getBoolean("isShowRate", false));
        press(rate, AlertDialog.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page for the app.
        assertEquals("market://details?id=com.example.whyca", store.getDataString());
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("rateGoster", true));
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping the stars opens the same link and closes the dialog.
        rate.findViewById(R.id.ln_rate_stars).performClick();
        assertEquals("market://details?id=com.example.whyca", nextStarted().getDataString());
        assertFalse(rate.isShowing());
        // A cancelled result opens no new dialog; the latest dialog is still the previous one.
        shadowOf(main).receiveResult(profile, Activity.RESULT_CANCELED, new Intent().putExtra("rateGoster", true));
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    // J18: banners and interstitials fail over through both ad networks, showing nothing.
    @Test
    public void adsFallBackWithoutShowingAnything() {
        MainViewpager main = start(4);
        ViewGroup banner = main.findViewById(R.id.banner_container);
        // The banner container holds the Facebook ad view, and the AdMob view stays gone.
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
        assertFalse(main.ilkReklamGosterimiYapildi);
        // After 30 s the first interstitial attempt has run, and it started nothing and showed no
        // dialog.
        idle(30000);
        assertTrue(main.ilkReklamGosterimiYapildi);
        assertNull(nextStarted());
        assertNull(ShadowDialog.getLatestDialog());
        // No ad was shown, so no ad date is saved.
        assertEquals("", prefs.getString("sonReklamTarihiAna", ""));
        // A screen left before the 30 s never asks for an interstitial.
        main = Robolectric.buildActivity(MainViewpager.class, main.getIntent()).setup().pause().get();
        idle(30000);
        assertFalse(main.ilkReklamGosterimiYapildi);
    }

    // J19: Back on the second or third tab returns to the first.
    @Test
    public void backReturnsToTheFirstTab() {
        MainViewpager main = start(4);
        main.viewPager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        main.viewPager.setCurrentItem(1);
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        // On the first tab Back ends the process: the exit is caught here instead.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission check keeps the rest of the test running, including the
            // restore in finally.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit(0) turns into an exception whose message carries the status.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("Back on the first tab did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager comes back even when an assertion fails.
            System.setSecurityManager(previous);
        }
    }

    /** The real splash (a returning user who grants its request), then the main screen it starts. */
    private MainViewpager start(int launches) {
        // Every ordinary start grants the overlay permission.
        return start(launches, true);
    }

    private MainViewpager start(int launches, boolean overlay) {
        // The counter is written before the splash reads it.
        prefs.edit().putInt("girisSayac", launches).commit();
        grantAll();
        ShadowSettings.setCanDrawOverlays(overlay);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // The splash's permission request also queued an activity start, which is dropped here.
        shadowOf(app).clearNextStartedActivities(); // the system's permission screen
        // new int[asked.length] is all zeros, and PERMISSION_GRANTED is 0, so each permission
        // asked for comes back granted.
        splash.onRequestPermissionsResult(225, asked, new int[asked.length]);
        Intent next = null;
        // Settles up to 100 times until the splash has started its next screen.
        for (int i = 0; next == null && i < 100; i++) {
            settle();
            next = nextStarted();
        }
        MainViewpager main = launch(MainViewpager.class, next);
        // Settles up to 100 times while ilkAcilis is still true.
        for (int i = 0; main.framgent_callhistory.ilkAcilis && i < 100; i++) settle(); // the call log's first load
        return main;
    }

    /**
     * Robolectric keeps the support library's SnackbarManager across tests: a snackbar an earlier
     * test left showing (its timeout went with that test's looper) would hold back every later one.
     */

    private static String hint(FragmentContacts contacts) {
        return ((TextView) contacts.mLetterHintView.findViewById(R.id.dialog_letter_hint_textview)).getText().toString();
    }

    private List<String> tabTitles(MainViewpager main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    /**
     * A click on the button, then a short idle for its handler.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(20);
    }

    /** The list row (direct child) that shows the given text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        // On a miss the error lists every text in the list.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The first text of each row: the name (or number) the user reads. */
    private static List<String> names(ViewGroup list) {
        List<String> out = new ArrayList<>();
        // The first text of each visible row.
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)).get(0));
        return out;
    }

    private static void click(ListView list, int position) {
        // The child index is the list position less the first visible position; the position is
        // passed again as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        settle();
    }

    private static void assertDetails(Intent intent, String baslik, String telNo, String contactId) {
        assertEquals(DetailsViewpager.class.getName(), intent.getComponent().getClassName());
        assertEquals(baslik, intent.getStringExtra("baslik"));
        assertEquals(telNo, intent.getStringExtra("telNo"));
        assertEquals(contactId, intent.getStringExtra("contactId"));
    }

    private static void assertCall(Intent intent, String uri) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static Rect rectIn(ViewGroup parent, View child) {
        Rect r = new Rect();
        // The child's drawing rect, moved into the list's coordinates so touches on the list land
        // on that child.
        child.getDrawingRect(r);
        parent.offsetDescendantRectToMyCoords(child, r);
        return r;
    }

    /** A finger put on a view of a list row, moved down by dy pixels and lifted. */
    private static void drag(ListView list, View from, int dy) {
        Rect r = rectIn(list, from);
        touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // One move only, straight to the drop point.
        touch(list, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + dy);
        touch(list, MotionEvent.ACTION_UP, r.centerX(), r.centerY() + dy);
        settle();
    }

    /** A swipe down from the top of the pull-to-refresh layout, then its spinner animation. */
    private static void pull(SwipeRefreshLayout layout) {
        // The swipe starts 10 px from the top and moves in 30 px steps down to 600 px.
        float x = layout.getWidth() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, x, 10);
        for (int y = 30; y <= 600; y += 30) touch(layout, MotionEvent.ACTION_MOVE, x, y);
        touch(layout, MotionEvent.ACTION_UP, x, 600);
        idle(1000);
        // Robolectric runs view animations itself and never calls View.onAnimationEnd, the
        // callback the spinner's animation ends with on a device; it is made here.
        try {
            Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circle.setAccessible(true);
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(circle.get(layout));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Waits at most ten 20 ms idles for the refresh to end, then one more for its callbacks.
        for (int i = 0; layout.isRefreshing() && i < 10; i++) idle(20);
        idle(20);
    }

    private void addContact(String name, String phone, boolean starred) {
        ContentValues raw = new ContentValues();
        // Each raw contact is stored under the same account name.
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, "whyca.user@gmail.com");
        long rawId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        addData(rawId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        addData(rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
        // The star goes to the raw id, taken as the contact id.
        if (starred) star(rawId);
    }

    private void addData(long rawId, String mimeType, String value) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        v.put(ContactsContract.Data.MIMETYPE, mimeType);
        v.put(ContactsContract.Data.DATA1, value);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** Stars a seeded contact in the system (raw contact ids equal contact ids on the stand-in). */
    private void star(long contactId) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.STARRED, 1);
        // STARRED is set on the aggregate contact row with that id.
        app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), v, null, null);
    }

    private void addCall(String number, long minutesAgo) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        // minutesAgo is turned into milliseconds and taken from now.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        // Each added call is incoming and 10 seconds long.
        v.put(CallLog.Calls.DURATION, 10);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }
}
