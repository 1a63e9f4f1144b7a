/*
 * Shows the mobile Twitter login page in a CustomWebView inside the MyProfile host, hiding the
 * page behind a spinner and loading text until it finishes. siteYukle installs a client that keeps
 * every link inside the view. A main-frame load error sets hataOlustu and swaps the page for a
 * panel whose retry button calls tekrarDene to start over. onPageFinished reveals the page only
 * while that flag is false, and each new navigation clears it. On destroy, web storage is cleared
 * app-wide and the view is destroyed.
 */
package com.evritro.whyca;

import android.graphics.PorterDuff;
import android.os.Bundle;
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

public class MyProfileTwitter extends Fragment {
    CustomWebView webView;
    ProgressBar loadingBar;
    TextView txtLoading, txtBilgi;
    LinearLayout ln_baglanti_sorunu;
    Button btnTekrarDene, btnBir;
    boolean hataOlustu = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View initialview = inflater.inflate(R.layout.webview_social, null);

        loadingBar = (ProgressBar) initialview.findViewById(R.id.progressBar);
        txtLoading = (TextView) initialview.findViewById(R.id.txtLoading);
        // The spinner's drawable is tinted by multiplying it with a fixed color.
        loadingBar.getIndeterminateDrawable().setColorFilter(0xFF3897F0, PorterDuff.Mode.MULTIPLY);
        webView = (CustomWebView) initialview.findViewById(R.id.webView);
        txtBilgi = (TextView) initialview.findViewById(R.id.txtBaglantiYok);
        ln_baglanti_sorunu = (LinearLayout) initialview.findViewById(R.id.ln_baglanti_sorunu);
        btnTekrarDene = (Button) initialview.findViewById(R.id.btnTekrarDene);
        btnBir = (Button) initialview.findViewById(R.id.btnBir);
        btnBir.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        // The detector gets the host's app bar, pager, the label "Twitter", and the visibility of
        // detayLinear read once here, so later changes to that visibility are not seen.
        webView.setGestureDetector(new GestureDetector(new CustomGestureDetector(getContext(), webView,
                ((MyProfile) getContext()).appBarLayout, "Twitter", ((MyProfile) getContext()).viewPager, ((MyProfile) getContext()).detayLinear.getVisibility())));
        hataOlustu = false;
        // Page, error panel and loaders start in the loading state before the first load.
        webView.setVisibility(View.GONE);
        ln_baglanti_sorunu.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        txtLoading.setVisibility(View.VISIBLE);
        siteYukle("https://mobile.twitter.com/login");

        return initialview;
    }

    void siteYukle(String url) {
        // A new client is installed on every call, replacing the previous one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Finish can follow an error, so the page is revealed only when no main-frame
                // error was seen.
                if (!hataOlustu) {
                    webView.setVisibility(View.VISIBLE);
                    ln_baglanti_sorunu.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    txtLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only called on API 23 and later. Only a failed page, not one of
                // its images or scripts, hides the page.
                if (request.isForMainFrame()) {
                    hataOlustu = true;
                    icerikGizle(getString(R.string.no_internet_connection));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link loads inside this view, clears the error flag and shows the
                // loaders again; returning true stops the system from handling the link itself.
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

    public void tekrarDene() {
        hataOlustu = false;
        webView.setVisibility(View.GONE);
        ln_baglanti_sorunu.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        txtLoading.setVisibility(View.VISIBLE);
        siteYukle("https://mobile.twitter.com/login");
    }

    public void icerikGizle(String baglantiSorunu) {
        // Guarded against a call before the views are bound. The retry listener is set again on
        // each call, replacing the previous one.
        if (txtBilgi != null) {
            txtBilgi.setText(baglantiSorunu);
            webView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            txtLoading.setVisibility(View.GONE);
            btnBir.setVisibility(View.GONE);
            btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tekrarDene();
                }
            });
            btnTekrarDene.setVisibility(View.VISIBLE);
            ln_baglanti_sorunu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebStorage webStorage = WebStorage.getInstance();
        // Clears data held by the JavaScript storage APIs for every origin in the app, not only
        // this view.
        webStorage.deleteAllData();
        // Called last; the view must not be used after this.
        webView.destroy();
    }
}
