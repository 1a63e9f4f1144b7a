/*
 * Shows a contact's Instagram profile page in a WebView inside the DetailsViewpager host activity.
 * onCreateView reads telNo and contactId from the arguments, finds the contact id from the number
 * if needed, and looks up the contact's stored Instagram username. With a username it loads the
 * profile through siteYukle; otherwise icerikGizle swaps the page for a message panel whose
 * buttons depend on the message. The hataOlustu flag is shared by the WebViewClient callbacks so
 * that a failed load keeps the error panel up. onDestroy clears all web storage and destroys the
 * WebView.
 */
package com.evritro.whyca;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Contacts;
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

public class FragmentInstagram extends Fragment {

    CustomWebView webView;
    ProgressBar loadingBar;
    TextView txtLoading;
    String userName;
    TextView txtBilgi;
    LinearLayout ln_baglanti_sorunu;
    Button btnTekrarDene, btnBir;
    SharedPreferences prefs;
    /**
     * Set only by a main-frame load error and cleared before each new load; onPageFinished reads
     * it to decide whether to reveal the page.
     */
    boolean hataOlustu = false;
    /**
     * Start empty rather than null so the length check in onCreateView works when no arguments
     * were given.
     */
    String telNo="", contactId="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("bilgi", getContext().MODE_PRIVATE);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.webview_social, null);

        loadingBar = v.findViewById(R.id.progressBar);
        txtLoading = v.findViewById(R.id.txtLoading);
        loadingBar.getIndeterminateDrawable().setColorFilter(0xFF3897F0, PorterDuff.Mode.MULTIPLY);
        webView = v.findViewById(R.id.webView);

        txtBilgi = v.findViewById(R.id.txtBaglantiYok);
        ln_baglanti_sorunu = v.findViewById(R.id.ln_baglanti_sorunu);
        btnTekrarDene = v.findViewById(R.id.btnTekrarDene);
        btnBir = v.findViewById(R.id.btnBir);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            telNo = bundle.getString("telNo");
            contactId = bundle.getString("contactId");
        }

        // A number with no contact id is looked up in the contacts, so a caller may pass either
        // the id or just the number.
        if (telNo.length()>0 && contactId==null){
            contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(), telNo);
        }

        // Default action opens the system "new contact" form prefilled with telNo; icerikGizle
        // replaces this listener to match the message it shows.
        btnBir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, telNo);
                startActivity(intent);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);


        // getVisibility() passes the int value detayLinear has at this moment, not a live link, so
        // later changes to that view are not seen by the detector.
        webView.setGestureDetector(new GestureDetector(new CustomGestureDetector(getContext(), webView, ((DetailsViewpager) getContext()).appBarLayout, "Instagram", ((DetailsViewpager) getContext()).viewPager, ((DetailsViewpager) getContext()).detayLinear.getVisibility())));

        // Two nested checks pick the outcome: a null or empty contactId gives
        // save_number_try_again, and a null or empty username gives no_any_username.
        if (contactId != null) {
            if (!contactId.equals("")) {
                userName = WhycaUtils.getUsername(getContext(), contactId, "Instagram");

                if (userName != null) {
                    if (!userName.equals("")) {
                        // Clear the flag left by an earlier failure, and keep the page hidden
                        // behind the spinner until onPageFinished reports a clean load.
                        hataOlustu = false;
                        webView.setVisibility(View.GONE);
                        ln_baglanti_sorunu.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        txtLoading.setVisibility(View.VISIBLE);

                        siteYukle("https://www.instagram.com/" + userName + "/");
                    } else {
                        icerikGizle(getString(R.string.no_any_username));

                    }
                } else {
                    icerikGizle(getString(R.string.no_any_username));

                }
            } else {
                icerikGizle(getString(R.string.save_number_try_again));

            }
        } else {
            icerikGizle(getString(R.string.save_number_try_again));

        }

        return v;
    }

    /**
     * A new WebViewClient is installed on every call, so each retry starts with fresh callbacks
     * that share this fragment's fields.
     */
    void siteYukle(String gelenURL) {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // onPageFinished also fires after a failed load, so without this check the blank
                // error page would be shown over the message panel.
                if (!hataOlustu) {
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
                    icerikGizle(getString(R.string.no_internet_connection));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links tapped inside the page load in this same WebView. The flag is reset and
                // the spinner shown as for a first load, and returning true tells the WebView that
                // the navigation is already handled.
                hataOlustu = false;
                view.loadUrl(url);
                webView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);
                return true;
            }


        });

        webView.loadUrl(gelenURL);

    }

    /**
     * Rereads the username, so one saved since the first attempt is picked up, then repeats the
     * branching in onCreateView. It is reached from the retry button of the no_internet_connection
     * panel.
     */
    public void tekrarDene() {
        userName = WhycaUtils.getUsername(getContext(), contactId, "Instagram");

        if (contactId != null && !contactId.equals("")) {
            if (userName != null && !userName.equals("")) {
                hataOlustu = false;
                webView.setVisibility(View.GONE);
                ln_baglanti_sorunu.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);

                siteYukle("https://www.instagram.com/" + userName + "/");
            } else {
                icerikGizle(getString(R.string.no_any_username));
            }
        } else {
            icerikGizle(getString(R.string.save_number_try_again));
        }

    }


    /**
     * Does nothing before onCreateView has bound the views. The panel is chosen by comparing mesaj
     * with three string resources; any other text is shown without changing the buttons.
     */
    public void icerikGizle(String mesaj) {
        if (txtBilgi != null) {
            txtBilgi.setText(mesaj);
            webView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            txtLoading.setVisibility(View.GONE);
            if (mesaj.equals(getString(R.string.no_any_username))) {
                btnBir.setText(R.string.save_a_username);
                btnBir.setVisibility(View.VISIBLE);
                btnTekrarDene.setVisibility(View.GONE);
                btnBir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the request as "Instagram" and then drives the host's menu handler
                        // as if the details menu item had been picked; nothing happens until that
                        // menu exists.
                        if (((DetailsViewpager) getContext()).menuDetails != null) {
                            ((DetailsViewpager) getContext()).gelenDialogIstegi = "Instagram";
                            ((DetailsViewpager) getContext()).onOptionsItemSelected(((DetailsViewpager) getContext()).menuDetails);
                        }
                    }
                });
            } else if (mesaj.equals(getString(R.string.save_number_try_again))) {
                btnBir.setText(R.string.add_contact);
                btnBir.setVisibility(View.VISIBLE);
                btnTekrarDene.setVisibility(View.VISIBLE);
                btnBir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, telNo);
                        startActivity(intent);
                    }
                });
                btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the user adds the contact, the id is looked up again. Only if one
                        // is now found is the activity restarted with its own intent, so that
                        // every page rebuilds with the new contact.
                        if (telNo.length()>0 && contactId==null){
                            contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(), telNo);
                        }
                        if (contactId != null && !contactId.equals("")) {
                            ((DetailsViewpager) getContext()).finish();
                            ((DetailsViewpager) getContext()).startActivity(((DetailsViewpager) getContext()).getIntent());
                        }
                    }
                });


            } else if (mesaj.equals(getContext().getString(R.string.no_internet_connection))) {

                // With no connection only the retry button stays, and it reruns tekrarDene instead
                // of restarting the activity.
                btnBir.setVisibility(View.GONE);
                btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tekrarDene();
                    }
                });
                btnTekrarDene.setVisibility(View.VISIBLE);

            }
            ln_baglanti_sorunu.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deleteAllData clears JavaScript storage for all of the app's WebViews, not just this
        // one.
        WebStorage.getInstance().deleteAllData();
        webView.destroy();

    }


}
