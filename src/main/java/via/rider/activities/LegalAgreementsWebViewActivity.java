/*
 * Web page screen for legal documents, plus static builders for the intents that open it.
 * createWebViewIntent stores a title and an address under the BaseWebViewActivity extra keys, and
 * the privacy-policy and terms builders take their addresses from RiderConfigurationRepository.
 * The WebViewClient installed here routes links. Policy and terms links reopen this screen with
 * the configured address and finish the current one. PDF links load through an embedded viewer,
 * mailto links start an email app, tel links open the dialer, and every other link gets the
 * default handling. Pinch zoom is turned on with the on-screen zoom buttons hidden.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import smart.detroit.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;

public class LegalAgreementsWebViewActivity extends BaseWebViewActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(LegalAgreementsWebViewActivity.class);

    /**
     * ACTION_SEND with type message/rfc822 offers apps that handle email; the recipient and the
     * optional cc are wrapped in one-element arrays, and a null cc puts null under EXTRA_CC.
     */
    public static Intent createEmailIntent(Context context, String to, String subject, String message, String cc) {
        logger.info("Open email");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
        intent.setType("message/rfc822");

        return intent;
    }

    /**
     * Title and address go under the keys that start with the BaseWebViewActivity name, which the
     * base screen is expected to read.
     */
    public static Intent createWebViewIntent(Context context, String title, String urlToLoad) {
        final Intent intent = new Intent(context, LegalAgreementsWebViewActivity.class);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", title);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad);
        return intent;
    }

    /**
     * The title comes from string resources, and the address from the rider configuration.
     */
    public static Intent createPrivacyPolicyIntent(Context context, RiderConfigurationRepository config) {
        final Resources resources = context.getResources();
        String title = resources.getString(R.string.privacy_policy_title);
        return createWebViewIntent(context, title, config.getPrivacyPolicyLink());
    }

    public static Intent createTermsOfUseIntent(Context context, RiderConfigurationRepository config) {
        final Resources resources = context.getResources();
        String title = resources.getString(R.string.terms_of_use_title);
        return createWebViewIntent(context, title, config.getTermsOfUseLink());
    }

    /**
     * Starts a new copy of this screen with the configured policy address and finishes the current
     * one, so back does not return to the page that held the link.
     */
    public void openPrivacyPolicy() {
        logger.info("Open privacy policy");
        Intent intent = createPrivacyPolicyIntent(this, configurationRepository);
        navigateTo(intent);
        finish();
    }

    public void openTermsOfUse() {
        logger.info("Open terms of use");
        Intent intent = createTermsOfUseIntent(this, configurationRepository);
        navigateTo(intent);
        finish();
    }

    /**
     * Super runs first, so the base settings stay in place; built-in zoom enables pinch gestures,
     * while the zoom buttons overlay is turned off.
     */
    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page-finished hook runs before the loading indicator is hidden.
                onPageLoadFinished(url);
                super.onPageFinished(view, url);
                showLoading(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For an empty link the client is detached from the web view before the default
                // handling, so later links in this web view no longer pass through this routing.
                if (TextUtils.isEmpty(url)) {
                    getWebView().setWebViewClient(null);
                    return super.shouldOverrideUrlLoading(view, url);

                }
                // Matching uses contains, so a link that has the policy or terms address anywhere
                // in it, for example with extra parameters, is also rerouted; these two checks run
                // before the PDF check.
                if (url.contains("http://transit.example/privacy-policy")) {
                    openPrivacyPolicy();
                    return true;
                } else if (url.contains("http://transit.example/terms-of-use")) {
                    openTermsOfUse();
                    return true;
                } else if(url.contains(".pdf")) {
                    // PDFs are not rendered inline by WebView, so they are loaded through an
                    // embedded viewer page instead; the address is encoded as one parameter.
                    getWebView().loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // MailTo splits the link into recipient, subject, body and cc; returning true
                    // keeps the web view from trying to load the mailto link itself.
                    MailTo mailTo = MailTo.parse(url);
                    Intent intent = createEmailIntent(LegalAgreementsWebViewActivity.this, mailTo.getTo(),
                            mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    // When no app can take the email intent, a toast is shown instead of the
                    // activity crashing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(LegalAgreementsWebViewActivity.this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call; a device with no dialer just logs a warning.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        logger.warning("No dialer for a tel link");
                    }
                    return true;
                } else {
                    // Any other link keeps the default WebViewClient behaviour.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };
    }

    @Override
    protected boolean isToolbarVisible() {
        // Both flags are on, so this screen shows a toolbar and allows back navigation.
        return true;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }
}
