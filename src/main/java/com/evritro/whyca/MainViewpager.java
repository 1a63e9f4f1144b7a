/*
 * Shows the app's main screen: a ViewPager with contacts, favorites and call-history fragments in
 * an order read from preferences, toolbar search boxes that filter the contacts and call-history
 * lists, and banner and interstitial ads. onCreate builds the tabs, updates launch counters in the
 * "bilgi" SharedPreferences and may pass a notification's title and number on to DetailsViewpager.
 * Banners and interstitials each try the Facebook SDK first and fall back to AdMob when it reports
 * an error. onResume decides from a stored timestamp whether to load an interstitial now or after
 * 30 seconds. onPause, onDestroy and onResume keep the "uygulamaAktif" flag that those delayed
 * loads check before running.
 */
package com.evritro.whyca;

import android.Manifest;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evritro.whyca.adapter.CallHistoryAdptr;
import com.evritro.whyca.adapter.ContactsListAdapter;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.WhycaUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three fragment instances live as long as the activity, so the menu search listeners,
 * showTipCode and onActivityResult can reach their views and lists through fields instead of
 * looking them up again.
 */
public class MainViewpager extends AppCompatActivity {

    /**
     * Public, and read by onBackPressed and onCreateOptionsMenu to learn which tab is showing.
     */
    public ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Created once in onCreate and handed to the adapter, so the same objects the pager shows are
     * the ones the search code changes.
     */
    FragmentContacts fragmentContacts;
    FragmentFavorite fragmentFavorite;
    FragmentCallHistory framgent_callhistory;

    /**
     * Set only in onCreateOptionsMenu; the page-change listener then shows at most one of them,
     * depending on which tab key sits at the selected position.
     */
    MenuItem menuItem, menuItemCallsSearch;

    /**
     * Every write through editor is followed by commit, which writes to disk at once, so the
     * values are already stored when other methods or delayed runnables read them back.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Gson gson;
    View view;

    /**
     * girisSayac is loaded from preferences in onCreate, raised by one and written back; cikisYap
     * is raised in onBackPressed.
     */
    int cikisYap = 0 , girisSayac = 0;
    com.google.android.gms.ads.AdView mAdView;
    /**
     * Both start null and are filled only when the menu is created, so any search-box calls must
     * come after onCreateOptionsMenu.
     */
    SearchView searchView = null, searchViewCallsSearch = null;

    /**
     * Tab keys in display order ("CONTACTS", "FAVORITES", "CALLS"); the index of a key is the
     * pager position of its fragment, which setupViewPager and onPageSelected both depend on.
     */
    ArrayList<String> mainTabsList;
    String json = "";
    /**
     * ilkReklamGosterimiYapildi becomes true after a Facebook interstitial is shown, after an
     * AdMob interstitial fails, or when onResume finds the last ad under 300 seconds old; after
     * that, eligible resumes load at once. handlerBaslatildi makes sure each activity instance
     * schedules the 30-second delayed load no more than once.
     */
    boolean ilkReklamGosterimiYapildi = false , handlerBaslatildi = false;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Parsed in onCreate from the "gelenCallListeSplash" preference and passed to MyProfile as a
     * Serializable extra.
     */
    List<CallHistoryItem> myProfileCallListe;

    private com.facebook.ads.AdView facebookAdView;
    private com.facebook.ads.InterstitialAd interstitialAdFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, since every view lookup uses it.
        setContentView(R.layout.main_viewpager);

        // The toolbar becomes the action bar so that the search and profile menu items inflate
        // into it.
        setSupportActionBar((Toolbar) findViewById(R.id.id_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbar);
        // The collapsing layout's own title is switched off so that only the toolbar title is
        // drawn.
        collapsingToolbarLayout.setTitleEnabled(false);
        Toolbar toolbar = (Toolbar)findViewById(R.id.id_toolbar);
        toolbar.setTitle("WhyCa");

        // setStatusBarColor exists only from API 21, and the system-bar flag must be set for the
        // color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_status_bar_color));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_action_bar_color)));
        // Every key this activity reads or writes lives in this one private "bilgi" file.
        prefs = getApplicationContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);
        editor = prefs.edit();

        gson = new Gson();

        // The stored value is read now but only raised and saved at the end of onCreate, after the
        // ad objects exist.
        girisSayac = prefs.getInt("girisSayac", 0);
        /*açılış rate göstercekse burasını kullanacaksın gecis reklamı için değil*/
        int rateSayac = prefs.getInt("rateSayac", 0);
        // The counter stops at 30: a stored 29 becomes 30, and from then on it is left unchanged.
        if (rateSayac < 30) {
            rateSayac++;
            editor.putInt("rateSayac", rateSayac);
        }
        /*gecis reklamını gösterme durumunu kontrol ediyorum, onresume ondestroy onpause hahgi durumda olduğumun kontrolünü bu değişkende tutuyorum*/
        editor.putBoolean("uygulamaAktif", true);
        editor.commit();
        getSupportActionBar().setElevation(0);

        // The banner request starts before the pager is built; its result arrives later through
        // the listener.
        showFacebookBanner();
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        framgent_callhistory = new FragmentCallHistory();
        fragmentContacts = new FragmentContacts();
        fragmentFavorite = new FragmentFavorite();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // With three pages and a limit of 3, the pager keeps every fragment's view alive, so the
        // search listeners and showTipCode can reach views of tabs that are not showing.
        viewPager.setOffscreenPageLimit(3);
        //viewpager en fazla 3 sayfa tutar.

        mainTabsList = WhycaUtils.getMainTabList(this);
        // When no stored order is returned, the default order is used and saved as JSON under
        // "mainTabsList" for later launches.
        if (mainTabsList == null) {
            mainTabsList = new ArrayList();
            mainTabsList.add("CONTACTS");
            mainTabsList.add("FAVORITES");
            mainTabsList.add("CALLS");
            json = gson.toJson(mainTabsList);
            editor.putString("mainTabsList", json);
            editor.commit();
        }

        // Must run after mainTabsList is settled, because the adapter is filled in that order;
        // setupWithViewPager then takes the tab titles from the adapter's getPageTitle.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        String jsonCallListe = prefs.getString("gelenCallListeSplash", "");
        Gson gson = new Gson();
        // The result is null when nothing is stored, and the next line swaps in an empty list so
        // that MyProfile always gets a list.
        myProfileCallListe = gson.fromJson(jsonCallListe, new TypeToken<ArrayList<CallHistoryItem>>() {}.getType());
        if (myProfileCallListe == null) {  myProfileCallListe = new ArrayList(); }

        /*bildirimle gelen bilgiler okunup detay ekranına iletilir*/
        if(getIntent().getExtras().getBoolean("bildirimGeldi",false)==true) {
            String baslik = getIntent().getExtras().getString("bildirimBaslik","").toString();
            String telNo = getIntent().getExtras().getString("bildirimTelNo","").toString();

            Intent intent = new Intent(this, DetailsViewpager.class);
            // CLEAR_TASK has an effect only together with FLAG_ACTIVITY_NEW_TASK; here SINGLE_TOP
            // keeps an instance already on top from being created again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("baslik",baslik);
            intent.putExtra("telNo",telNo);
            startActivityForResult(intent, 3);
        }

        // The SDK is initialised before the interstitial object is made; interstitials are only
        // loaded later, from the onResume paths.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Created here but loaded only through loadInterstitial, which onResume calls right away
        // or from a delayed runnable.
        interstitialAdFacebook = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

        // Each onCreate, activity recreations included, raises the count. The dialogs show only
        // when it reaches exactly 2: the first launch stores 1, the second stores 2 and shows
        // them, and the third and later launches store 3 and up and never show them again.
        girisSayac++;
        editor.putInt("girisSayac", girisSayac);
        editor.commit();
        if (girisSayac == 2){ showDialogs(); }


    }

    /************* ANA SAYFA REKLAMLARI *************/
    /************* START ANA SAYFA REKLAMLARI *************/
    //facebook interstitialların yüklenip gösterilmesi
    public void loadInterstitial() {
        // The ad is shown as soon as it loads, not kept for later. Any error moves to the AdMob
        // interstitial, so one call leads to at most one ad.
        interstitialAdFacebook.loadAd();
        interstitialAdFacebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Falls back to AdMob, which loads and shows its own interstitial.
                loadInterstitialAdmob();
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialAdFacebook.show();
                String sonReklamTarihiFormat = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(sonReklamTarihiFormat);
                String convertedTime = dateFormat.format(new Date());
                editor.putString("sonReklamTarihiAna", convertedTime);
                editor.commit();
                // Once an ad has been shown, later eligible resumes call loadInterstitial at once
                // instead of waiting 30 seconds.
                ilkReklamGosterimiYapildi = true;
            }
            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    //admob interstitialların yüklenip gösterilmesi
    public void loadInterstitialAdmob() {
        // The request is built without targeting, and the listener shows the ad the moment it
        // loads.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful show stamps the same "sonReklamTarihiAna" key as the Facebook path,
                // so either network's ad restarts the 300-second gap.
                mInterstitialAd.show();
                String sonReklamTarihiFormat = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(sonReklamTarihiFormat);
                String convertedTime = dateFormat.format(new Date());
                editor.putString("sonReklamTarihiAna", convertedTime);
                editor.commit();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only a failure sets ilkReklamGosterimiYapildi here; a successful AdMob show
                // leaves it as it was.
                ilkReklamGosterimiYapildi = true;
                Log.e("--", "hata admob gecis"); //fail
            }

        });
    }

    /**
     * Both the Rate button and the stars row in the custom layout open the app's store page, with
     * the web page as the fallback when no app handles the market scheme.
     */
    public void showRateDialog() {
        View view = LayoutInflater.from(MainViewpager.this).inflate(R.layout.rate_dialog, null);
        LinearLayout ln_rate_stars = (LinearLayout) view.findViewById(R.id.ln_rate_stars);
        // The dialog is held in a final local so that the stars-row listener, which is not a
        // dialog button, can dismiss it itself.
        final AlertDialog dialog = new AlertDialog.Builder(MainViewpager.this)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.whyca")));
                        } catch (ActivityNotFoundException error) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.whyca")));
                        }

                    }
                })
                .setNeutralButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    // An empty handler is enough, because dialog buttons close the dialog by
                    // themselves.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

        ln_rate_stars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.whyca")));
                } catch (ActivityNotFoundException error) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.whyca")));
                }

                dialog.dismiss();

            }
        });
        // Records that the dialog has been shown, under "isShowRate".
        editor.putBoolean("isShowRate", true);
        editor.commit();
    }
    /************* END ANA SAYFA REKLAMLARI *************/

    /****BANNER**** SPLASH *************/
    /********************* START BANNER Admob *************/
    public void showAdmobBanner() {
        // The banner stays hidden until a load succeeds, so a failed load leaves no empty space.
        mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.ad_view);
        mAdView.setVisibility(View.GONE);

        // A fresh fix is saved under "locationBanner" and then read back, so when no current fix
        // is available, the last stored coordinates still go into the request.
        Location location = getLocation();
        if (location != null) { setLocation("locationBanner", location); }
        Location getLocationBilgi = getLocation("locationBanner");
        AdRequest adRequest = null;

        if (getLocationBilgi != null) {
            // The stored Location holds only latitude and longitude, so the request gets no time
            // or accuracy.
            adRequest = new AdRequest.Builder().setLocation(new Location(getLocationBilgi)).build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing the view only after onAdLoaded keeps the banner area collapsed while the
                // request is pending.
                if (mAdView.getVisibility() == View.GONE){
                    mAdView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAdFailedToLoad(int i) {
                mAdView.setVisibility(View.GONE);
                Log.e("--", "error22: " + i);
            }

            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdClosed() {}
        });
        mAdView.loadAd(adRequest);

    }
    /********************* END BANNER Admob *************/

    /********************* START BANNER Facebook *************/
    public void showFacebookBanner() {
        // Called once from onCreate; this banner is tried before the AdMob one.
        facebookAdView = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        // The view is added only to an empty container, so the container never holds more than one
        // banner view.
        if (adContainer .getChildCount() == 0) {
            adContainer.addView(facebookAdView);
        }

        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("--","error: " + adError);
                // Any Facebook error switches to the AdMob banner, which uses its own ad_view
                // rather than this container.
                showAdmobBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // adContainer is captured by this listener, so it must not be reassigned after its
                // declaration.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        facebookAdView.loadAd();
    }
    /********************* END BANNER Facebook *************/

    /********************* START İZİNLERİN İLK YENİLENDİĞİNDE İSTENMESİ *************/
    //marshmallow izin isteme fonksiynu
    public void showDialogs() {
        // On API 23 and up, overlay permission is checked first. When it is missing, a
        // non-cancelable dialog offers the overlay settings, and either answer then leads to the
        // gmail-plugin dialog. Every route ends in showTipCode, either straight from "later" or
        // 750 ms after AyarlarActivity starts.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            boolean screenOverlayEnabled = Settings.canDrawOverlays(this);
            if (screenOverlayEnabled == false) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the user must pick a button and one of the paths toward
                // showTipCode runs.
                builder.setCancelable(false);

                builder.setTitle(getString(R.string.screen_overlay_permission));
                builder.setMessage(getString(R.string.screen_overlay_permission_desc));
                builder.setPositiveButton(getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        // The second dialog is built 1000 ms after the settings screen is
                        // launched, on the main thread of this activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(MainViewpager.this);
                                builder2.setCancelable(false);

                                builder2.setTitle(getString(R.string.gmail_plugin));
                                builder2.setMessage(getString(R.string.gmail_plugin_desc));
                                builder2.setIcon(R.drawable.gmail_dialog);
                                builder2.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(MainViewpager.this, AyarlarActivity.class);
                                        // The "ilkGiris" extra tells AyarlarActivity it was opened
                                        // from this first-run flow.
                                        i.putExtra("ilkGiris",true);
                                        startActivity(i);
                                        // The tip is scheduled 750 ms after AyarlarActivity is
                                        // started.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTipCode();
                                            }
                                        }, 750);
                                    }
                                })
                                        .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                showTipCode();
                                            }
                                        });

                                builder2.create().show();
                            }
                        }, 1000);

                    }
                })
                        .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                            // Choosing "later" for the overlay permission shows the same
                            // gmail-plugin dialog at once, with no delay.
                            public void onClick(DialogInterface dialog, int which) {

                                AlertDialog.Builder builder2 = new AlertDialog.Builder(MainViewpager.this);
                                builder2.setCancelable(false);
                                builder2.setTitle(getString(R.string.gmail_plugin));
                                builder2.setMessage(getString(R.string.gmail_plugin_desc));
                                builder2.setIcon(R.drawable.gmail_dialog);
                                builder2.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(MainViewpager.this, AyarlarActivity.class);
                                        i.putExtra("ilkGiris",true);
                                        startActivity(i);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTipCode();
                                            }
                                        }, 750);
                                    }
                                })
                                        .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                showTipCode();
                                            }
                                        });
                                builder2.create().show();
                            }
                        });
                builder.create().show();
            }
            else if (screenOverlayEnabled == true) {
                // Overlay permission already granted: only the gmail-plugin dialog is shown.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setCancelable(false);

                builder2.setTitle(getString(R.string.gmail_plugin));
                builder2.setMessage(getString(R.string.gmail_plugin_desc));
                builder2.setIcon(R.drawable.gmail_dialog);
                builder2.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MainViewpager.this, AyarlarActivity.class);
                        i.putExtra("ilkGiris",true);
                        startActivity(i);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTipCode();
                            }
                        }, 750);
                    }
                })
                        .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showTipCode();
                            }
                        });

                builder2.create().show();
            }
        }
        else {
            // Below API 23 there is no overlay check, so the gmail-plugin dialog is shown
            // directly.
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setCancelable(false);

            builder2.setTitle(getString(R.string.gmail_plugin));
            builder2.setMessage(getString(R.string.gmail_plugin_desc));
            builder2.setIcon(R.drawable.gmail_dialog);
            builder2.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(MainViewpager.this, AyarlarActivity.class);
                    i.putExtra("ilkGiris",true);
                    startActivity(i);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTipCode();
                        }
                    }, 750);
                }
            })
                    .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showTipCode();
                        }
                    });

            builder2.create().show();
        }
    }
    /********************* END İZİNLERİN İLK YENİLENDİĞİNDE İSTENMESİ *************/

    /********************* İLK GİRİŞTE GÖSTERİLEN TAVSİYE KODLARI *************/
    private void showTipCode() {
        // Does nothing unless the contacts list has an adapter with at least one row. With two or
        // more rows it tries to attach the tip to the second row and falls back to the first; with
        // exactly one row it uses the first.
        if (fragmentContacts.mRecyclerView.getAdapter()!=null) {
            if (fragmentContacts.mRecyclerView.getAdapter().getItemCount()>1) {
                // post puts the work after the list's next layout pass, and the further 500 ms
                // delay gives the rows time to be laid out before they are looked up.
                fragmentContacts.mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // findViewByPosition returns null for a row that is not laid out
                                // or is off screen, so every result is checked before showTip is
                                // called.
                                View view2 = fragmentContacts.mRecyclerView.getLayoutManager().findViewByPosition(1);

                                if (view2 != null) {
                                    fragmentContacts.showTip(view2);
                                }
                                else {
                                    View view3 = fragmentContacts.mRecyclerView.getLayoutManager().findViewByPosition(0);
                                    if (view3 != null) {
                                        fragmentContacts.showTip(view3);
                                    }
                                }
                            }
                        }, 500);
                    }
                });
            }
            else if (fragmentContacts.mRecyclerView.getAdapter().getItemCount()>0) {
                fragmentContacts.mRecyclerView.post(new Runnable() {

                    @Override
                    public void run() {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View view2 = fragmentContacts.mRecyclerView.getLayoutManager().findViewByPosition(0);
                                if (view2 != null) {
                                    fragmentContacts.showTip(view2);
                                }
                            }
                        }, 500);

                    }
                });

            }
        }
    }
    /********************* END İLK GİRİŞTE GÖSTERİLEN TAVSİYE KODLARI *************/

    /********************* START BANNERLARDA KULLANILACAK KODLAR *************/
    //bannerdaki flu gosterilmesi için  bulunduğumuz konumu gonderir
    private Location getLocation() {
        // Needs either the fine or the coarse location permission. It takes the last known fix
        // from GPS and from the network provider and returns the newer one by getTime; for
        // example, GPS at 1000 ms and network at 2000 ms gives the network fix, and equal times
        // give GPS. Without a fix from either provider it returns null.
        Location gpslocation = null, networklocation = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager==null)
                locationManager=(LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // isProviderEnabled throws IllegalArgumentException for an unknown provider; the
            // exception is logged and the method goes on with whatever fixes were read.
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpslocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    networklocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (IllegalArgumentException ex) {
                Log.e("error",ex.toString());
            }

            if (gpslocation == null && networklocation == null)
                return null;//if both providers are unavailable return null
            else if (gpslocation != null && networklocation != null)
                return gpslocation.getTime() < networklocation.getTime() ? networklocation : gpslocation;
            else
                return gpslocation != null ? gpslocation : networklocation;
        }
        // Reached only when neither permission is granted; both fixes are still null then, so null
        // is returned.
        if (gpslocation == null && networklocation == null)
            return null;//if both providers are unavailable return null
        else
            return gpslocation != null ? gpslocation : networklocation;
    }
    /********************* END BANNERLARDA KULLANILACAK KODLAR *************/

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in stored order and keys that match nothing are skipped. For
        // example, ["CALLS", "CONTACTS", "FAVORITES"] puts call history at position 0 and
        // favorites at position 2.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0 ; i < mainTabsList.size() ; i++){
            if (mainTabsList.get(i).equals("CONTACTS")){ adapter.addFrag(fragmentContacts, getString(R.string.contacts)); }
            else if (mainTabsList.get(i).equals("FAVORITES")){ adapter.addFrag(fragmentFavorite, getString(R.string.favorites)); }
            else if (mainTabsList.get(i).equals("CALLS")){ adapter.addFrag(framgent_callhistory, getString(R.string.calls)); }
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*gecis reklamını gösterme durumunu kontrol ediyorum, onresume ondestroy onpause hahgi durumda olduğumun kontrolünü bu değişkende tutuyorum*/
        editor.putBoolean("uygulamaAktif", false);
        editor.commit();
    }

    /*gecis reklamı gösterme fonksiyonu*/
    @Override
    protected void onResume(){
        // Sets the active flag, then compares the stored last-ad time with now. With no stored
        // time, a negative difference, or at least 300 seconds elapsed, it loads an interstitial
        // at once if one was shown before, or else schedules a single load 30 seconds later. Under
        // 300 seconds it loads nothing and marks both flags, so no delayed load is queued.
        super.onResume();

        // Set before the ad logic, because any runnable scheduled below reads this flag when it
        // fires.
        editor.putBoolean("uygulamaAktif", true);
        editor.commit();
        /*gecis reklamını gösterme durumunu kontrol ediyorum, onresume ondestroy onpause hahgi durumda olduğumun kontrolünü bu değişkende tutuyorum*/

        String sonReklamTarihi = prefs.getString("sonReklamTarihiAna","");
        String sonReklamTarihiFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(sonReklamTarihiFormat);

        if (!sonReklamTarihi.equals("")) {
            Date date = null;
            try {
                // The same pattern that wrote the timestamp is used for parsing; a string that
                // does not match goes to the ParseException handler and no ad logic runs.
                date = dateFormat.parse(sonReklamTarihi);
                System.out.println(date);
                Date now = new Date();
                long olay = now.getTime() - date.getTime();
                // The millisecond difference is turned into whole seconds, for example 250500 ms
                // gives 250 s.
                long toplamSaniye = olay / 1000;
                long toplamSaniyeFark = 0;

                // True only when the difference is negative, meaning the stored time is later than
                // now.
                if (String.valueOf(toplamSaniye).contains("-") ){
                    if (ilkReklamGosterimiYapildi){
                        loadInterstitial();
                    }
                    else if (!handlerBaslatildi) {
                        handlerBaslatildi = true;
                        // The load runs after 30 seconds, and only if "uygulamaAktif" is still
                        // true then, so leaving within that time cancels it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (prefs.getBoolean("uygulamaAktif", false) == true){
                                    loadInterstitial();
                                }
                            }
                        }, 30000);
                    }
                }

                // A value of 0 or more means at least 300 seconds have passed: 360 s gives 60 and
                // loads, 250 s gives -50 and goes to the else branch. A negative total also
                // reaches the else branch after the block above has run.
                toplamSaniyeFark = toplamSaniye - 300;
                if (toplamSaniyeFark >= 0){
                    if (ilkReklamGosterimiYapildi){
                        loadInterstitial();

                    }
                    else if (!handlerBaslatildi) {
                        handlerBaslatildi = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (prefs.getBoolean("uygulamaAktif", false) == true){
                                    loadInterstitial();
                                }
                            }
                        }, 30000);
                    }
                }
                else {
                    // Inside the 300-second gap, both flags are set, so no delayed load is
                    // scheduled; the next resume after the gap loads at once.
                    if (!ilkReklamGosterimiYapildi) {
                        ilkReklamGosterimiYapildi = true;
                        handlerBaslatildi = true;
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            // With no stored ad time, the same choice applies: load at once if an ad has already
            // been shown, otherwise schedule the single 30-second load.
            if (ilkReklamGosterimiYapildi){
                loadInterstitial();
            }
            else if (!handlerBaslatildi) {
                handlerBaslatildi = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (prefs.getBoolean("uygulamaAktif", false) == true){
                            loadInterstitial();
                        }
                    }
                }, 30000);
            }
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        /*gecis reklamını gösterme durumunu kontrol ediyorum, onresume ondestroy onpause hahgi durumda olduğumun kontrolünü bu değişkende tutuyorum*/
        editor.putBoolean("uygulamaAktif", false);
        editor.commit();
    }

    @Override
    public void onBackPressed() {

        // From the tab at position 1 or 2, back scrolls smoothly to the first tab instead of
        // leaving.
        if (viewPager.getCurrentItem()==1 || viewPager.getCurrentItem()==2) { viewPager.setCurrentItem(0, true); }
        else {
            // On the first tab, System.exit(0) ends the whole process instead of finishing the
            // activity.
            if (cikisYap==0) { System.exit(0); cikisYap++; }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both search items are hidden at first. The page listener shows the contacts search only
        // on the tab whose key is "CONTACTS" and the calls search only on the "CALLS" tab, and it
        // collapses whichever one is hidden.
        getMenuInflater().inflate(R.menu.menu, menu);
        // ActionBar menu item for search
        menuItem = menu.findItem(R.id.menuContactSearch);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // ActionBar menu item for search
        menuItemCallsSearch = menu.findItem(R.id.menuCallsSearch);
        if (menuItemCallsSearch != null) {
            searchViewCallsSearch = (SearchView) menuItemCallsSearch.getActionView();
            searchViewCallsSearch.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // These calls assume the menu resource contains both items.
        menuItemCallsSearch.setVisible(false);
        menuItem.setVisible(false);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Any drag in progress in the favorites list is stopped on each page change; a
                // NullPointerException, as when its list view does not exist yet, is caught and
                // printed.
                try {
                    if (fragmentFavorite != null) {
                        fragmentFavorite.mDragListView.stopDrag();
                    }
                }
                catch (NullPointerException ex) {
                    System.out.print(ex.getMessage());
                }

                // The selected position indexes mainTabsList, so the search item that shows
                // follows the stored tab order, not a fixed position.
                if (position==0) {
                    if (mainTabsList != null) {
                        // Hiding an item also collapses it and its SearchView, so a search box
                        // left open does not stay expanded on a tab where it does not belong.
                        if (mainTabsList.get(0).equals("CONTACTS")) { menuItem.setVisible(true); } else { menuItem.setVisible(false); menuItem.collapseActionView(); searchView.onActionViewCollapsed();}
                        if (mainTabsList.get(0).equals("CALLS")) { menuItemCallsSearch.setVisible(true); } else { menuItemCallsSearch.setVisible(false); menuItemCallsSearch.collapseActionView(); searchViewCallsSearch.onActionViewCollapsed();}
                    }
                }
                else if(position==1) {
                    if (mainTabsList != null) {
                        if (mainTabsList.get(1).equals("CONTACTS")) { menuItem.setVisible(true);
                        } else { menuItem.setVisible(false); menuItem.collapseActionView(); searchView.onActionViewCollapsed();}
                        if (mainTabsList.get(1).equals("CALLS")) { menuItemCallsSearch.setVisible(true); } else { menuItemCallsSearch.setVisible(false); menuItemCallsSearch.collapseActionView(); searchViewCallsSearch.onActionViewCollapsed();}
                    }
                }
                else if (position==2) {
                    if (mainTabsList != null) {
                        if (mainTabsList.get(2).equals("CONTACTS")) {
                            menuItem.setVisible(true);
                        } else { menuItem.setVisible(false); menuItem.collapseActionView(); searchView.onActionViewCollapsed();}
                        if (mainTabsList.get(2).equals("CALLS")) { menuItemCallsSearch.setVisible(true); }
                        else { menuItemCallsSearch.setVisible(false); menuItemCallsSearch.collapseActionView(); searchViewCallsSearch.onActionViewCollapsed();}
                    }
                }

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // Closing the search puts back an adapter over the full contact list, undoing whatever
        // filtered adapter is in place.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // restore new updated list
                fragmentContacts.mAdapter = new ContactsListAdapter(LayoutInflater.from(fragmentContacts.getContext()), fragmentContacts.mContactList, fragmentContacts.getContext());
                fragmentContacts.mRecyclerView.setAdapter(fragmentContacts.mAdapter);
                return false;
            }
        });

        searchView.setQueryHint(getString(R.string.search_word));
        // The contacts filter runs on every change to the text and builds a new adapter each time;
        // onQueryTextSubmit returns false, so a submit gets no extra handling here.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                /*searchte basıldığında uygulama çıkana kadar orada kalsın diye*/
                if (fragmentContacts.mContactList != null)
                {
                    ShareContactsBean mContact;
                    ArrayList<ShareContactsBean> mContactListFiltered = new ArrayList<ShareContactsBean>();

                    for(int i =0; i < fragmentContacts.mContactList.size(); i++) {
                        // A contact matches when its name and phone joined together contain the
                        // query, ignoring case; for example "Ana" and "555" form "ana555", which
                        // matches "a5". An empty query matches every contact.
                        if((fragmentContacts.mContactList.get(i).getName()+fragmentContacts.mContactList.get(i).getPhone()).toLowerCase().contains(query.toLowerCase())){
                            mContact= fragmentContacts.mContactList.get(i);
                            mContactListFiltered.add(mContact);
                        }
                    }

                    fragmentContacts.mAdapter = new ContactsListAdapter(LayoutInflater.from(fragmentContacts.getContext()), mContactListFiltered, fragmentContacts.getContext());
                    // Headers are rebuilt for the filtered list: one at index 0 and one at each
                    // index whose initial differs from the one before, case ignored. For example,
                    // initials A, A, B give headers at 0 and 2.
                    fragmentContacts.mHeaderList.clear();

                    if (mContactListFiltered.size() != 0) {
                        fragmentContacts.addHeaderToList(0, mContactListFiltered.get(0).getInitial());
                        for (int i = 1; i < mContactListFiltered.size(); i++) {
                            if (!mContactListFiltered.get(i - 1).getInitial().equalsIgnoreCase(mContactListFiltered.get(i).getInitial())) {
                                fragmentContacts.addHeaderToList(i, mContactListFiltered.get(i).getInitial());
                            }
                        }
                    }

                    // The empty-state message needs both no matches and a non-empty query; no
                    // matches with an empty query leaves those views as they were.
                    if (mContactListFiltered.size()<1 && query.length()>0) {
                        fragmentContacts.txtListeBos.setText(getString(R.string.no_result_for)+"\""+query+"\"");
                        fragmentContacts.imgNotFound.setImageResource(R.drawable.not_found_search);
                        fragmentContacts.txtListeBos.setVisibility(View.VISIBLE);
                        fragmentContacts.imgNotFound.setVisibility(View.VISIBLE);
                    }
                    else if (mContactListFiltered.size()>0){
                        fragmentContacts.txtListeBos.setVisibility(View.GONE);
                        fragmentContacts.imgNotFound.setVisibility(View.GONE);
                    }
                    
                    fragmentContacts.mRecyclerView.setAdapter(fragmentContacts.mAdapter);
                }
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });

        // CallsSearch

        searchViewCallsSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Closing the calls search puts back an adapter over the fragment's full call
                // list.
                framgent_callhistory.adapter = new CallHistoryAdptr(framgent_callhistory.getContext(), framgent_callhistory.callListe);
                framgent_callhistory.listview.setAdapter(framgent_callhistory.adapter);
                return false;
            }
        });

        searchViewCallsSearch.setQueryHint(getString(R.string.search_word));
        searchViewCallsSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                /*searchte basıldığında uygulama çıkana kadar orada kalsın diye*/
                if (framgent_callhistory.callListe != null)
                {
                    CallHistoryItem mCallHistory;
                    ArrayList<CallHistoryItem> callHistoryFiltered = new ArrayList<CallHistoryItem>();

                    for(int i =0; i < framgent_callhistory.callListe.size(); i++) {
                        // A call matches when its getisim and gettelNo values joined together
                        // contain the query, ignoring case.
                        if((framgent_callhistory.callListe.get(i).getisim() + framgent_callhistory.callListe.get(i).gettelNo()).toLowerCase().contains(query.toLowerCase())){
                            mCallHistory = framgent_callhistory.callListe.get(i);
                            callHistoryFiltered.add(mCallHistory);
                        }
                    }

                    framgent_callhistory.adapter = new CallHistoryAdptr(framgent_callhistory.getContext(), callHistoryFiltered);
                    // Unlike the contacts search, the no-result message is shown for zero matches
                    // even when the query is empty.
                    if (callHistoryFiltered.size()>0){
                        framgent_callhistory.txtListeBos.setVisibility(View.GONE);
                        framgent_callhistory.imgNotFound.setVisibility(View.GONE);
                    }
                    else {
                        framgent_callhistory.txtListeBos.setText(getString(R.string.no_result_for)+"\""+query+"\"");
                        framgent_callhistory.imgNotFound.setImageResource(R.drawable.not_found_search);
                        framgent_callhistory.txtListeBos.setVisibility(View.VISIBLE);
                        framgent_callhistory.imgNotFound.setVisibility(View.VISIBLE);
                    }
                    framgent_callhistory.listview.setAdapter(framgent_callhistory.adapter);
                }
                return true;
            }

        });

        // açılıştaki sekme kişiler ise arama menüsü gösterilir
        final String currentTabString = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()).toString();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run(){
                if (currentTabString.equals(getString(R.string.contacts))) {
                    if (menuItem != null) {
                        menuItem.setVisible(true);
                    }
                }
            }
        }, 100);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The profile screen gets the stored call list and request code 3. The two search items
        // return true without further action, because their expanded SearchViews handle the input.
        switch (item.getItemId()) {
            case R.id.my_profile:
                    Intent intent0 = new Intent(MainViewpager.this, MyProfile.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a MyProfile instance already on the back
                    // stack instead of stacking a new one.
                    intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bundle args = new Bundle();
                    args.putSerializable("gelenCallListe",(Serializable)myProfileCallListe);
                    intent0.putExtras(args);
                    startActivityForResult(intent0, 3);
                break;
            case R.id.menuContactSearch:
                break;
            case R.id.menuCallsSearch:
                break;
            case R.id.settings:
                    Intent intent = new Intent(MainViewpager.this, AyarlarActivity.class);
                    startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    //bazı kayıtları tutmak için
    public boolean setLocation(String _key, Location loc){
        // Stores only latitude and longitude as a JSON string under the given key; returns false
        // when JSONObject rejects a value, which it does for NaN or infinite doubles.
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("LATITUDE", loc.getLatitude());
            jObj.put("LONGITUDE", loc.getLongitude());
            editor.putString(_key, jObj.toString());
            editor.commit();
        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    //bazı kayıtları okumak için
    public Location getLocation(String _key){
        // Returns null when the key is absent or the stored text is not valid JSON; otherwise it
        // returns a Location holding only the stored latitude and longitude.
        Location loc = null;

        try {
            String value = prefs.getString(_key, null);
            if (value != null){
                JSONObject jObj = new JSONObject(value);
                // The provider name comes from the permission-group constant; only the coordinates
                // are used later, when the AdMob banner request is built.
                loc = new Location(Manifest.permission_group.STORAGE);
                loc.setLatitude(jObj.getDouble("LATITUDE"));
                loc.setLongitude(jObj.getDouble("LONGITUDE"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loc;
    }

    // dönen sonuca göre listeler yenilenir veya değerlendirme penceresi gösterilir
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on. "listeYenile" passes the result on to both list
        // fragments, and "rateGoster" opens the rating dialog; one result can do both.
        if (resultCode == RESULT_OK) {
            if (data.getBooleanExtra("listeYenile", false) == true){
                fragmentContacts.onActivityResult(requestCode, resultCode, data);
                fragmentFavorite.onActivityResult(requestCode, resultCode, data);
            }
            if (data.getBooleanExtra("rateGoster", false) == true){
                showRateDialog();
            }
        }
    }

    /**
     * Holds two parallel lists; addFrag appends to both together, so a position always refers to a
     * fragment and its matching title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in onCreate; FragmentPagerAdapter calls this only when
            // the manager has no fragment stored for the position yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout uses these titles, and so does onCreateOptionsMenu when it checks the
            // starting tab.
            return mFragmentTitleList.get(position);
        }
    }

}
