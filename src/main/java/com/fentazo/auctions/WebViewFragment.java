/*
 * Shows a web page in a WebView with JavaScript enabled, built from either a full URL or a path on
 * the pages server. Links whose host belongs to the internal pages host load inside the WebView
 * with the progress container shown. Other links go to an external activity through ACTION_VIEW.
 * Page start and finish events reach the hosting activity when it implements Listener. A load
 * error swaps in an empty view, and clicking it reloads. WebView state is kept across re-creation
 * through the fragment's saved bundle.
 */
package com.fentazo.auctions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ShareUtils;

import java.util.Locale;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Bundle key for the final URL that createInstance resolves.
     */
    public static final String ARG_URL = TAG + ".url";

    private WebView mWebView;

    private View mProgressContainer;

    private Listener mListener;

    private EmptyViewLayout mEmptyViewLayout;

    private static final String PROD_PAGES_SERVER = "http://app-pages.pages-host.example/";

    private static final String UAT_PAGES_SERVER = "http://uat-app-pages.pages-host.example/";

    /**
     * isInternalHost compares link hosts against this, counting subdomains as internal too.
     */
    private static final String INTERNAL_SERVER_HOST = "pages-host.example";

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // getActivity is null once the fragment is detached, so progress updates are dropped
            // then.
            Activity activity = getActivity();
            if (activity != null) {
                activity.setProgress(newProgress * 1000);
            }
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "Error : " + errorCode + " : " + description);
            // Hides both the page and the spinner and shows a connectivity error in the empty
            // view. Clicking that view retries through onClick.
            mWebView.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
            EmptyViewLayout.Helper.displayConnectivityError(mEmptyViewLayout);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mListener != null) {
                mListener.onWebViewPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressContainer.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onWebViewPageFinished(url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load internal links itself. Returning true means
            // the fragment took the link. An external link opens only if some activity resolves
            // the intent; otherwise nothing loads. A URL with no host gives a null host, which
            // counts as external.
            String urlHost = Uri.parse(url).getHost();
            boolean isInternalLink = isInternalHost(urlHost);
            boolean handled = false;
            if (isInternalLink) {
                mProgressContainer.setVisibility(View.VISIBLE);
            } else {
                handled = true;
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (ShareUtils.isIntentAvailable(getActivity(), webIntent)) {
                    startActivity(webIntent);
                }
            }
            return handled;
        }
    };

    private static boolean isInternalHost(String host) {
        if (host == null) {
            return false;
        }
        String normalized = host.toLowerCase(Locale.US);
        // Case-insensitive. A host matches when it equals the internal host or ends with a dot
        // followed by it. The dot keeps a host that merely ends in the same characters from
        // matching.
        return normalized.equals(INTERNAL_SERVER_HOST) || normalized.endsWith("." + INTERNAL_SERVER_HOST);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "WebViewFragment";
    }

    /**
     * Strings starting with "http" (so https too) are used unchanged. Anything else is appended
     * under "sample-gallery/" on the production pages server; for example, "terms" becomes that
     * server plus "sample-gallery/terms".
     */
    public static WebViewFragment createInstance(String pathOrUrl) {
        if (pathOrUrl == null) {
            throw new NullPointerException("A path or URL must be provided to initialize the fragment");
        }

        WebViewFragment fragment = new WebViewFragment();
        String url = (pathOrUrl.startsWith("http")) ? pathOrUrl : PROD_PAGES_SERVER
                + "sample-gallery/" + pathOrUrl;
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);

        Bundle args = getArguments();
        // Without arguments, loadUrl receives an empty string.
        String url = "";
        if (args != null) {
            url = args.getString(ARG_URL);
        }

        mWebView = (WebView) root.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);

        // A restored state carries the page history, so the URL is not loaded again after
        // re-creation.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(url);
        }

        mProgressContainer = root.findViewById(R.id.containerProgress);
        mEmptyViewLayout = (EmptyViewLayout) root.findViewById(R.id.emptyViewLayout);
        mEmptyViewLayout.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Events go to the activity only when it implements Listener; otherwise the WebViewClient
        // skips them.
        if (activity instanceof Listener) {
            mListener = (Listener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's history into the same bundle that onCreateView later passes to
        // restoreState.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyViewLayout:
                EmptyViewLayout.Helper.hide(mEmptyViewLayout);
                // Reloads the original URL of the current entry and shows the WebView again,
                // undoing what onReceivedError hid.
                mWebView.loadUrl(mWebView.getOriginalUrl());
                mWebView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public interface Listener {
        void onWebViewPageFinished(String url);

        void onWebViewPageStarted(String url);
    }

    /**
     * Returns true when the WebView consumed the back press by going one page back. On false, the
     * caller should apply its default back behaviour.
     */
    public boolean handleBackButton() {
        boolean handled = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }
}
