/*
 * Shows the special settings screen from what its intent carries. createIntent packs an optional
 * WavInfo, an analytics source and a page title, and onCreate reads them back to fill the toolbar
 * title and, only when a WavInfo was given, the page text from its WAV title, in the shared
 * account page layout.
 */
package via.rider.activities.concessions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import smart.detroit.R;
import via.rider.activities.BaseToolbarActivity;
import via.rider.frontend.entity.rider.WavInfo;

/** The special settings (concessions) screen: its page title and the account's WAV option. */
public class ConcessionsActivity extends BaseToolbarActivity {

    /**
     * Private keys, so these extras are filled only through createIntent.
     */
    private static final String EXTRA_WAV_INFO = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_WAV_INFO";
    private static final String EXTRA_SOURCE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_SOURCE";
    private static final String EXTRA_PAGE_TITLE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_PAGE_TITLE";

    public static Intent createIntent(Context context, @Nullable WavInfo wavInfo, String source, String pageTitle) {
        return new Intent(context, ConcessionsActivity.class)
                .putExtra(EXTRA_WAV_INFO, wavInfo)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_PAGE_TITLE, pageTitle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra(EXTRA_PAGE_TITLE));
        // Null when the caller passed no WavInfo; the page text then keeps whatever the layout
        // sets.
        WavInfo wavInfo = (WavInfo) getIntent().getSerializableExtra(EXTRA_WAV_INFO);
        if (wavInfo != null) {
            ((TextView) findViewById(R.id.tvPageText)).setText(wavInfo.getWavTitle());
        }
    }

    @Override
    public String getScreenSource() {
        // Null if the intent carried no source.
        return getIntent().getStringExtra(EXTRA_SOURCE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.account_page;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}
