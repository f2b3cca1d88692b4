/*
 * Opens the legal agreements web page screen and checks that it loads the URL named by the rider
 * configuration and how its web view client treats links. The configuration is read from the app's
 * repository once the test backend is running, and each page URL is that backend's address plus a
 * path. Link handling is called directly on the client taken from the web view's shadow. A result
 * of true means the screen handled the link itself; false leaves loading to the web view. The last
 * check makes activity starts fail when nothing resolves them, so the branch for a missing e-mail
 * app is reached.
 */
package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.ViaRiderApplication;
import via.rider.repository.RiderConfigurationRepository;

@RunWith(RobolectricTestRunner.class)
public class LegalPageTest {

    /** The app's configuration repository, holding the backend stand-in's rider configuration. */
    private static RiderConfigurationRepository configuration() {
        // The test backend is started before the repository is read, so the configuration holds
        // that backend's URLs.
        RiderTestSupport.backend();
        return ViaRiderApplication.getInstance().getConfigurationRepository();
    }

    /** The terms page the backend's rider configuration names loads in the web view, under its title. */
    @Test
    public void termsPageFromTheRiderConfigurationLoads() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = LegalAgreementsWebViewActivity.createTermsOfUseIntent(context, configuration());
        try (ActivityController<LegalAgreementsWebViewActivity> controller =
                     Robolectric.buildActivity(LegalAgreementsWebViewActivity.class, intent).setup()) {
            LegalAgreementsWebViewActivity activity = controller.get();
            WebView web = activity.getWebView();
            String url = RiderTestSupport.backend().getUrl() + "/legal/terms";
            // The terms URL is the backend's address with "/legal/terms" appended.
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertEquals(context.getString(R.string.terms_of_use_title),
                    ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
            // The loading view stays shown until the page reports it has finished. The test calls
            // onPageFinished itself because the web view loads nothing here.
            View loading = activity.findViewById(R.id.loading);
            assertEquals(View.VISIBLE, loading.getVisibility());
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals(View.GONE, loading.getVisibility());
        }
    }

    /** A pdf link goes through the document viewer, mailto opens an e-mail, tel the dialer; other links stay in the page. */
    @Test
    public void pdfMailtoAndTelLinksAreHandled() {
        Intent intent = LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(RuntimeEnvironment.getApplication(), configuration());
        try (ActivityController<LegalAgreementsWebViewActivity> controller =
                     Robolectric.buildActivity(LegalAgreementsWebViewActivity.class, intent).setup()) {
            LegalAgreementsWebViewActivity activity = controller.get();
            WebView web = activity.getWebView();
            WebViewClient client = shadowOf(web).getWebViewClient();
            String page = RiderTestSupport.backend().getUrl() + "/legal/privacy";
            assertEquals(page, shadowOf(web).getLastLoadedUrl());

            String pdf = RiderTestSupport.backend().getUrl() + "/legal/fares.pdf";
            // A pdf is not shown by the web view directly. It loads in the Google Docs viewer
            // instead, with the pdf's URL encoded as the url parameter.
            assertTrue(client.shouldOverrideUrlLoading(web, pdf));
            assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf), shadowOf(web).getLastLoadedUrl());

            // The mailto address, subject and body become an ACTION_SEND intent, with the address
            // given as a one-element array.
            assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@rider.invalid?subject=Terms&body=Hello"));
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"help@rider.invalid"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Terms", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

            // A tel link opens the dialer with the same URI rather than calling the number.
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:+15550100"));
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:+15550100", dial.getDataString());

            // A link within the page returns false, so the web view loads it and the screen stays
            // open.
            assertFalse(client.shouldOverrideUrlLoading(web, page + "#top"));
            assertFalse(activity.isFinishing());

            // a device without an e-mail app: the rider is told, the page stays
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // With checking on, starting an activity that nothing resolves throws; the screen
            // answers with a toast and does not finish.
            assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@rider.invalid"));
            assertEquals(activity.getString(R.string.couldnt_start_email_app), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }
}
