package via.rider.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

import smart.detroit.R;

/**
 * A page in a web view: EXTRA_URL_TO_LOAD under the title EXTRA_ACTIVITY_TITLE. JavaScript runs
 * only on the hosts listed in EXTRA_JAVASCRIPT_ALLOWED_DOMAINS.
 */
public abstract class BaseWebViewActivity extends BaseToolbarActivity {

    public static final String EXTRA_URL_TO_LOAD = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";
    public static final String EXTRA_ACTIVITY_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";
    public static final String EXTRA_WEBVIEW_TYPE = "via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE";
    public static final String EXTRA_REDIRECT_URL = "via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL";
    public static final String EXTRA_JAVASCRIPT_ALLOWED_DOMAINS = "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS";

    private WebView mWebView;
    private View mLoadingView;

    protected abstract boolean isToolbarVisible();

    protected abstract boolean isBackNavigationEnabled();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return isBackNavigationEnabled() ? R.drawable.ic_back_arrow : 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbarView != null) {
            toolbarView.setVisibility(isToolbarVisible() ? View.VISIBLE : View.GONE);
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE));
        mLoadingView = findViewById(R.id.loading);
        mWebView = findViewById(R.id.webView);
        configureWebView(mWebView);
        mWebView.setWebViewClient(createWebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL_TO_LOAD);
        if (url != null) {
            showLoading(true);
            mWebView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    protected void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(isJavaScriptAllowed(getIntent().getStringExtra(EXTRA_URL_TO_LOAD)));
    }

    private boolean isJavaScriptAllowed(@Nullable String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        Object domains = getIntent().getExtras() != null ? getIntent().getExtras().get(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS) : null;
        if (host == null || domains == null) {
            return false;
        }
        Collection<?> allowed = domains instanceof Object[] ? Arrays.asList((Object[]) domains)
                : domains instanceof Collection ? (Collection<?>) domains : Arrays.asList(domains.toString().split(","));
        for (Object domain : allowed) {
            String name = domain != null ? domain.toString().trim() : "";
            if (!name.isEmpty() && (host.equals(name) || host.endsWith("." + name))) {
                return true;
            }
        }
        return false;
    }

    /** Hides the loading indicator when a page has loaded, telling onPageLoadFinished. */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoadFinished(url);
                showLoading(false);
            }
        };
    }

    /** A page has loaded. */
    protected void onPageLoadFinished(String url) {
    }

    protected void showLoading(boolean show) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
