/*
 * Shows the Instagram login page in an embedded web view with JavaScript and DOM storage turned
 * on. A loader shows until the page finishes, and a retry panel appears when the main page fails.
 * siteYukle installs a WebViewClient, and its callbacks share the hataOlustu flag to choose
 * between loader, page and error panel. tekrarDene resets that state and reloads. Links stay in
 * the same view, and destroying the fragment clears all web storage and destroys the view.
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

public class MyProfileInstagram extends Fragment {
    CustomWebView webView;
    ProgressBar loadingBar;
    TextView txtLoading;
    /**
     * True after a main-frame error until the next load starts. It stops onPageFinished, which
     * also fires after a failure, from revealing the broken page.
     */
    boolean hataOlustu=false;
    TextView txtBilgi;
    LinearLayout ln_baglanti_sorunu;
    Button btnTekrarDene;
    Button btnBir;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_social, null);
        loadingBar=(ProgressBar) view.findViewById(R.id.progressBar);
        txtLoading=(TextView) view.findViewById(R.id.txtLoading);
        // Applies a fixed tint to the indeterminate spinner.
        loadingBar.getIndeterminateDrawable().setColorFilter(0xFF3897F0, PorterDuff.Mode.MULTIPLY);
        webView = (CustomWebView) view.findViewById(R.id.webView);
        txtBilgi=(TextView) view.findViewById(R.id.txtBaglantiYok);
        ln_baglanti_sorunu=(LinearLayout) view.findViewById(R.id.ln_baglanti_sorunu);
        btnTekrarDene=(Button) view.findViewById(R.id.btnTekrarDene);
        btnBir=(Button) view.findViewById(R.id.btnBir);
        btnBir.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page use localStorage and sessionStorage; onDestroy wipes that storage.
        webView.getSettings().setDomStorageEnabled(true);
        // The detector gets the context, the app bar and the view pager of the MyProfile host, and
        // the cast throws for any other host. detayLinear's visibility is read once here as an
        // int, so later changes to it are not passed on.
        webView.setGestureDetector(new GestureDetector(new CustomGestureDetector(getContext(), webView, ((MyProfile) getContext()).appBarLayout,"Instagram", ((MyProfile) getContext()).viewPager, ((MyProfile) getContext()).detayLinear.getVisibility() ) ) );
        hataOlustu=false;
        webView.setVisibility(View.GONE);
        ln_baglanti_sorunu.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        txtLoading.setVisibility(View.VISIBLE);
        siteYukle("https://www.instagram.com/accounts/login/");
        return view;
    }

    void siteYukle(String url){
        // Each call replaces the previous client with a new one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(!hataOlustu){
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
                    hataOlustu=true;
                    icerikGizle(getString(R.string.no_internet_connection));
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view, and returning true stops the system from
                // opening it elsewhere; the page is hidden behind the loader until it finishes.
                hataOlustu=false;
                view.loadUrl(url);
                webView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                txtLoading.setVisibility(View.VISIBLE);
                return true;
            }
        });
        webView.loadUrl(url);
    }
    public void tekrarDene(){
        hataOlustu=false;
        webView.setVisibility(View.GONE);
        ln_baglanti_sorunu.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        txtLoading.setVisibility(View.VISIBLE);
        siteYukle("https://www.instagram.com/accounts/login/");
    }
    /**
     * Guarded on txtBilgi, which is null before onCreateView, so an early call does nothing;
     * otherwise it shows the message and a retry button that calls tekrarDene.
     */
    public void icerikGizle(String mesaj){
        if(txtBilgi!=null){
            txtBilgi.setText(mesaj);
            webView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            txtLoading.setVisibility(View.GONE);
            btnBir.setVisibility(View.GONE);
            btnTekrarDene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // WebStorage is app-wide, so destroying this fragment also clears the web storage of the
        // Facebook fragment's pages.
        WebStorage.getInstance().deleteAllData();
        webView.destroy();
    }
}
