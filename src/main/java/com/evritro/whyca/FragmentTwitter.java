/*
 * Shows a contact's Twitter profile in a web view. The contact comes from the "contactId"
 * argument, or is looked up from "telNo", and the username is read through WhycaUtils. When there
 * is no contact or no username, or the main page fails to load, icerikGizle hides the web view and
 * shows a message panel whose buttons depend on which message string it was given. siteYukle
 * installs a WebViewClient around the hataOlustu flag: a main-frame error sets it, and
 * onPageFinished reveals the page only while it is clear. The host context is cast to
 * DetailsViewpager for its app bar, pager, menu and intent, and onDestroy wipes web storage and
 * destroys the view.
 */
package com.evritro.whyca;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritro.whyca.utils.CustomGestureDetector;
import com.evritro.whyca.utils.CustomWebView;
import com.evritro.whyca.utils.WhycaUtils;

//Twitter İçin Açılan Sosyal Ağ Ekranı
public class FragmentTwitter extends Fragment {

    CustomWebView webView;
    String userName;
    ProgressBar loadingBar;
    TextView txtBilgi,txtLoading;
    Button btnTekrarDene,btnBir;
    LinearLayout ln_baglanti_sorunu;
    /**
     * Set by a main-frame load error and cleared at each new load. onPageFinished still fires
     * after an error, so this flag keeps the error panel in place.
     */
    boolean hataOlustu = false;
    /**
     * Start empty; replaced by the "telNo" and "contactId" arguments whenever arguments are
     * present.
     */
    String telNo = "",contactId="";
    SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Shared Preferense Nesnesi Oluşturuluyor
        prefs = getContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.webview_social, null);

        loadingBar = (ProgressBar)v.findViewById(R.id.progressBar);
        txtLoading = (TextView)v.findViewById(R.id.txtLoading);
        // Tints the spinner drawable by multiplying it with the given ARGB color.
        loadingBar.getIndeterminateDrawable().setColorFilter(0xFF3897F0, PorterDuff.Mode.MULTIPLY);
        webView = (CustomWebView)v.findViewById(R.id.webView);
        txtBilgi = (TextView)v.findViewById(R.id.txtBaglantiYok);
        ln_baglanti_sorunu = (LinearLayout)v.findViewById(R.id.ln_baglanti_sorunu);
        btnTekrarDene = (Button)v.findViewById(R.id.btnTekrarDene);
        btnBir = (Button)v.findViewById(R.id.btnBir);

        if(getArguments() != null){
            Bundle bundle = getArguments();
            telNo = bundle.getString("telNo");
            contactId = bundle.getString("contactId");
        }

        // The contact is looked up by number only when a number is present and no id was passed
        // in.
        if(telNo.length() >0 && contactId == null){
            contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(),telNo);
        }

        // Initial handler; icerikGizle replaces it with a state-specific one each time it shows a
        // message.
        btnBir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Numara Kayıtlı Değilse Kişi Kaydetme Ekranı Açılıyor
                Intent intentCreateContact = new Intent(ContactsContract.Intents.Insert.ACTION, Contacts.People.CONTENT_URI);
                intentCreateContact.putExtra(ContactsContract.Intents.Insert.PHONE,telNo);
                startActivity(intentCreateContact);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The app bar, pager and detail panel visibility are taken from the host activity once, at
        // view creation; the visibility is passed as a plain int, not re-read later.
        webView.setGestureDetector(new GestureDetector(new CustomGestureDetector(getContext(),webView,((DetailsViewpager)getContext()).appBarLayout,"Twitter",((DetailsViewpager)getContext()).viewPager,((DetailsViewpager)getContext()).detayLinear.getVisibility())));

        // Three outcomes: load the profile, ask for a username, or ask to save the number as a
        // contact.
        if(contactId != null && !contactId.equals("")) {
            userName = WhycaUtils.getUsername(getContext(), contactId, "Twitter");

            if (userName != null && !userName.equals("")) {
                hataOlustu = false;
                webView.setVisibility(View.GONE);
                ln_baglanti_sorunu.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);
                // Spinner and loading text stay visible until onPageFinished runs without an
                // error.
                siteYukle("https://mobile.twitter.com/"+ userName+"/");
            } else {
                //Kullanıcı Adı Yok İcerik Gizleniyor ve Bilgi Gösterilip Kayıt İçin Yönlendiriliyor
                icerikGizle(getString(R.string.no_any_username));
            }
        }else{
            icerikGizle(getString(R.string.save_number_try_again));
        }

        return v;
    }

    /**
     * Each call installs a new client, replacing the previous one, before loading the URL.
     */
    void siteYukle(String site) {
        //Bağlantı Olursa

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(!hataOlustu){
                    //Eğer Hata Yok İse İçerik Gösteriliyor
                    webView.setVisibility(View.VISIBLE);
                    ln_baglanti_sorunu.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    txtLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page, not one of its images or scripts, hides the page.
                if (request.isForMainFrame()) {
                    hataOlustu = true;
                    //Bağlantı Sorunu Olduğu İçim İçerik Gizli ve Bigli Gösteriliyor.
                    icerikGizle(getString(R.string.no_internet_connection));
                }
            }
            // Links open in this same web view rather than in another app. Returning true tells
            // the WebView the load was handled here. The flag is reset and the spinner shown again
            // until the new page finishes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                hataOlustu = false;
                view.loadUrl(url);
                webView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);
                return true;
            }
        });
        webView.loadUrl(site);
    }

    /**
     * Reads the username again on every retry, so a username saved since the last attempt is
     * picked up; otherwise it follows the same three branches as onCreateView.
     */
    public void tekrarDene(){
        userName = WhycaUtils.getUsername(getContext(), contactId, "Twitter");
        if(contactId != null && !contactId.equals("")) {
            if (userName != null && !userName.equals("")) {
                hataOlustu = false;
                webView.setVisibility(View.GONE);
                ln_baglanti_sorunu.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);
                siteYukle("https://mobile.twitter.com/" + userName + "/");
            } else {
                //Kullanıcı Adı Yok İcerik Gizleniyor ve Bilgi Gösterilip Kayıt İçin Yönlendiriliyor
                icerikGizle(getString(R.string.no_any_username));
            }
        }else{
            icerikGizle(getString(R.string.save_number_try_again));
        }
    }

    /**
     * Chooses the buttons by comparing durum with three resource strings, so callers must pass
     * exactly one of those strings. Any other text only sets the message and shows the panel. The
     * null check skips everything when the views have not been bound yet.
     */
    public void icerikGizle(String durum) {
        if(txtBilgi != null) {
            txtBilgi.setText(durum);
            webView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            txtLoading.setVisibility(View.GONE);

            if (durum.equals(getString(R.string.no_any_username))) {
                btnBir.setText(R.string.save_a_username);
                btnBir.setVisibility(View.VISIBLE);
                btnTekrarDene.setVisibility(View.GONE);
                btnBir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only once the activity's menu item exists: it sets
                        // gelenDialogIstegi to "Twitter" and passes that item to the activity's
                        // options-item handler.
                        if (((DetailsViewpager) getContext()).menuDetails != null) {
                            ((DetailsViewpager) getContext()).gelenDialogIstegi = "Twitter";
                            ((DetailsViewpager) getContext()).onOptionsItemSelected(((DetailsViewpager) getContext()).menuDetails);
                        }
                    }
                });
            } else if (durum.equals(getString(R.string.save_number_try_again))) {
                btnBir.setText(R.string.add_contact);
                btnBir.setVisibility(View.VISIBLE);
                btnTekrarDene.setVisibility(View.VISIBLE);
                btnBir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentCreateContact = new Intent(ContactsContract.Intents.Insert.ACTION, Contacts.People.CONTENT_URI);
                        intentCreateContact.putExtra(ContactsContract.Intents.Insert.PHONE,telNo);
                        startActivity(intentCreateContact);
                    }
                });
                btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retries the contact lookup by number. If no contact is found the click
                        // does nothing; otherwise the activity is finished and started again from
                        // its own intent.
                        if(telNo.length() >0 && contactId == null){
                            contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(),telNo);
                        }

                        if(contactId == null || contactId.equals("")) {

                        }else {
                            ((DetailsViewpager)getContext()).finish();
                            ((DetailsViewpager)getContext()).startActivity(((DetailsViewpager)getContext()).getIntent());
                        }
                    }
                });
            } else if (durum.equals(getContext().getString(R.string.no_internet_connection))) {
                // A connection error offers only retry, which re-runs tekrarDene.
                btnBir.setVisibility(View.GONE);
                btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tekrarDene();
                    }
                });
                btnTekrarDene.setVisibility(View.VISIBLE);
            }
            // The message panel is shown in every case, including a message that matched none of
            // the three strings.
            ln_baglanti_sorunu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Web Storage yok ediliyor
        WebStorage.getInstance().deleteAllData();
        webView.destroy();
    }
}
