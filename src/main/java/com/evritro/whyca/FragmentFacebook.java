/*
 * Shows a contact's Facebook profile page in a WebView on a screen hosted by DetailsViewpager, or
 * a message panel with action buttons when it cannot. onCreateView reads the phone number and
 * contact id from the arguments and looks up the stored Facebook username. It then either starts
 * siteYukle or calls icerikGizle with a message string. siteYukle and its WebViewClient switch
 * between the loading views, the page and the panel, and share the hataOlustu flag so that a
 * failed main-frame load stays on the panel. icerikGizle chooses the buttons' labels and actions
 * from the message it gets, and tekrarDene reruns the username check for the retry button.
 */
package com.evritro.whyca;

import android.content.Context;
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

public class FragmentFacebook extends Fragment {
    TextView txtLoading;
    ProgressBar loadingBar;
    CustomWebView webView;
    /**
     * Set when the main page fails to load, so onPageFinished leaves the views alone and the error
     * panel stays up; every new load clears it.
     */
    boolean hataOlustu = false;

    LinearLayout ln_baglanti_sorunu;
    TextView txtBilgi;
    Button btnTekrarDene, btnBir;

    SharedPreferences prefs;
    String userName;
    /**
     * Both start empty so the length check in onCreateView works without arguments; contactId can
     * become null from the arguments, and the checks below treat null like a missing contact.
     */
    String telNo = "", contactId = "";

    public FragmentFacebook() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.webview_social, null);

        loadingBar = v.findViewById(R.id.progressBar);
        txtLoading = v.findViewById(R.id.txtLoading);
        // Tints the spinner's drawable by multiplying its pixels with the given color.
        loadingBar.getIndeterminateDrawable().setColorFilter(0xFF3897F0, android.graphics.PorterDuff.Mode.MULTIPLY);

        webView = v.findViewById(R.id.webView);
        txtBilgi = v.findViewById(R.id.txtBaglantiYok);
        ln_baglanti_sorunu = v.findViewById(R.id.ln_baglanti_sorunu);
        btnTekrarDene = v.findViewById(R.id.btnTekrarDene);
        btnBir = v.findViewById(R.id.btnBir);

        if (getArguments() != null) {
            Bundle bundle;
            bundle = getArguments();
            telNo = bundle.getString("telNo");
            contactId = bundle.getString("contactId");
        }

        // A contact id is looked up from the number only when a number was passed but no id; an
        // empty-string id is kept as is and ends on the save-number message.
        if (telNo.length() > 0 && contactId == null) {
            contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(), telNo);
        }

        // Default action offers to add the number as a new contact; icerikGizle replaces this
        // listener for each message that shows the button.
        btnBir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                intent.putExtra(Contacts.Intents.Insert.PHONE, telNo);
                startActivity(intent);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        // Touches on the page go to a CustomGestureDetector along with the host's appBarLayout, so
        // the context must be a DetailsViewpager or this cast throws ClassCastException.
        webView.setGestureDetector(new GestureDetector(new CustomGestureDetector(null, webView, ((DetailsViewpager)getContext()).appBarLayout, "Facebook", null, 0)));

        if (contactId != null) {
            if (!contactId.equals("")) {
                userName = WhycaUtils.getUsername(getContext(), contactId, "Facebook");
                if (userName != null) {
                    if (!userName.equals("")) {

                        hataOlustu = false;
                        webView.setVisibility(View.GONE);
                        ln_baglanti_sorunu.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        txtLoading.setVisibility(View.VISIBLE);

                        siteYukle("https://m.facebook.com/" + userName + "/");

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
     * Installs a fresh WebViewClient on each call and then loads url, so callers put the loading
     * views up first, as onCreateView and tekrarDene do.
     */
    void siteYukle(String url) {
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page is revealed only if no main-frame error was recorded during this load.
                if (!hataOlustu) {
                    webView.setVisibility(View.VISIBLE);
                    ln_baglanti_sorunu.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    txtLoading.setVisibility(View.GONE);
                }
            }

            // This overload is also called for failing subresources; only a failure of the page
            // itself replaces it with the error panel.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errorResponse) {
                if (request.isForMainFrame()) {
                    hataOlustu = true;
                    icerikGizle(getString(R.string.no_internet_connection));
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView: the flag is cleared and the loading views
                // stay up until onPageFinished, and returning true tells the WebView the
                // navigation was handled here.
                hataOlustu = false;
                view.loadUrl(url);

                webView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);

                return true;
            }

        });

        webView.loadUrl(url);
    }

    /**
     * Re-reads the username from storage, so a name saved since the last attempt is picked up,
     * then applies the same id and username checks as onCreateView with the null and empty tests
     * merged.
     */
    public void tekrarDene(){
        userName = WhycaUtils.getUsername(getContext(), contactId, "Facebook");

        if (contactId != null && !contactId.equals("")) {
            if (userName != null && !userName.equals("")) {

                hataOlustu = false;
                webView.setVisibility(View.GONE);
                ln_baglanti_sorunu.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);

                siteYukle("https://m.facebook.com/" + userName + "/");

            } else {
                icerikGizle(getString(R.string.no_any_username));
            }
        } else {
            icerikGizle(getString(R.string.save_number_try_again));
        }
    }

    /**
     * Hides the page and loading views, puts mesaj on the panel and sets the buttons by comparing
     * mesaj with three known strings; any other text shows the panel with the buttons left as they
     * were. Nothing happens before onCreateView has set txtBilgi.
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
                    public void onClick(View view) {
                        // Acts only once the host has its menuDetails: it sets gelenDialogIstegi
                        // to "Facebook" and runs that menu item's handler on the host.
                        if (((DetailsViewpager)getContext()).menuDetails != null) {
                            ((DetailsViewpager)getContext()).gelenDialogIstegi = "Facebook";
                            ((DetailsViewpager)getContext()).onOptionsItemSelected(((DetailsViewpager)getContext()).menuDetails);
                        }
                    }
                });
            } else if (mesaj.equals(getString(R.string.save_number_try_again))) {
                btnBir.setText(R.string.add_contact);
                btnBir.setVisibility(View.VISIBLE);
                btnTekrarDene.setVisibility(View.VISIBLE);
                btnBir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra(Contacts.Intents.Insert.PHONE, telNo);
                        startActivity(intent);
                    }
                });

                btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retries the phone lookup in case the contact was added since; if an id
                        // is found, the host activity finishes and restarts with its own intent,
                        // rebuilding every page, otherwise the tap does nothing.
                        if (telNo.length() > 0 && contactId == null) {
                            contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(), telNo);
                        }
                        if (contactId != null && !contactId.equals("")) {
                            ((DetailsViewpager)getContext()).finish();
                            ((DetailsViewpager)getContext()).startActivity(((DetailsViewpager)getContext()).getIntent());
                        }
                    }
                });
            } else if (mesaj.equals(getContext().getString(R.string.no_internet_connection))) {
                // A connection failure needs no contact action, so only the retry button shows,
                // and it reruns tekrarDene.
                btnBir.setVisibility(View.GONE);

                btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
        // WebStorage is one instance for the whole app, so this clears Web Storage data for every
        // WebView in it, not just this one, before the view is destroyed.
        WebStorage.getInstance().deleteAllData();
        webView.destroy();
    }
}
