/*
 * Runs the first-launch intro: two slides built with the material intro library, then one request
 * for five runtime permissions under code 225 when the user finishes. As soon as it is created it
 * records in the "bilgi" preferences that the intro was shown. Only when all five permissions are
 * granted does it store reklamGoster as false and girisSayac as 1, then open SplashScreen and
 * close itself; otherwise the library's not-granted error is shown and the activity stays open.
 */
package com.evritro.whyca;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.agency.tango.materialintroscreen.MaterialIntroActivity;
import com.agency.tango.materialintroscreen.SlideFragmentBuilder;
import com.agency.tango.materialintroscreen.animations.IViewTranslation;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Intro2Activity2 extends MaterialIntroActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ArrayList<ShareContactsBean> favoritesList;
    ProgressDialog progress;

    /**
     * Always passes false to the library, so the call below with true still leaves the last
     * slide's alpha exit transition disabled.
     */
    @Override
    public void enableLastSlideAlphaExitTransition(boolean enable) {
        super.enableLastSlideAlphaExitTransition(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Intro2Activity2.this.getWindow();
            // status bar arka planını uygulama çiziyor
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#ffffff"));
        }

        // Writes the device default locale, read at creation time, into the base context's
        // resources; only the locale field of the new Configuration is set.
        final Locale languageToLoad = Locale.getDefault();
        Locale.setDefault(languageToLoad);
        Configuration config = new Configuration();
        config.locale = languageToLoad;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        //Shared Preferense Nesnesi Oluşturuluyor
        prefs = getApplicationContext().getSharedPreferences("bilgi", getBaseContext().MODE_PRIVATE);
        editor = prefs.edit();
        // Committed synchronously before any slide is shown, so the flag is set even if the user
        // leaves during the intro.
        editor.putBoolean("introGosterildi",true);
        editor.commit();

        progress = new ProgressDialog(Intro2Activity2.this);
        // Falls back to an empty list when WhycaUtils returns null.
        favoritesList = WhycaUtils.getFavoriteList(Intro2Activity2.this);
        if(favoritesList == null){
            favoritesList = new ArrayList<ShareContactsBean>();
        }

        enableLastSlideAlphaExitTransition(true);

        // Geri butonu sayfa kaydıkça görünür oluyor
        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, @FloatRange(from = 0, to = 1.0) float percentage) {
                        view.setAlpha(percentage);
                    }
                });


        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.beyaz)
                .buttonsColor(R.color.colorAccent)
                .image(R.drawable.intro)
                .title(getString(R.string.intro1_string))
                .build());

        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.beyaz)
                .buttonsColor(R.color.colorAccent)
                .image(R.drawable.intro2)
                .title(getString(R.string.intro2_string))
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 225: {
                // Indices 0 to 4 follow the order of the permission array passed in onFinish:
                // phone state, SMS, read contacts, write contacts and call log.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED)) {

                    // İşlemleri Yap. İzin Verildi

                    editor.putBoolean("reklamGoster",false);
                    editor.commit();
                    //Giriş sayacı 1 yapılıyor
                    editor.putInt("girisSayac", 1);
                    editor.commit();

                    // finish() removes the intro from the back stack, so Back from the splash
                    // screen does not return here.
                    startActivity(new Intent(Intro2Activity2.this,SplashScreen.class));
                    finish();
                } else {
                    showPermissionsNotGrantedError();
                }
                return;
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Called by the library when the user completes the last slide; the result arrives in
        // onRequestPermissionsResult under the same code, 225.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG}, 225);
    }
}
