/*
 * Shows the rider's Leanplum inbox in a list and lets the rider read or delete messages. On
 * creation it registers on the app event bus, zeroes the launcher badge and broadcasts an
 * InboxCountChangedEvent. It then asks Leanplum for fresh content, builds the RecyclerView around
 * the messages list and fills it through refreshInbox. Reading a message and confirmed deletions
 * change the message through Leanplum and then call refreshInbox again, which also switches
 * between the list and the empty-state layout. Later count events reload the list only while the
 * activity is visible, and onDestroy undoes the bus registration made in onCreate.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import smart.detroit.R;

import via.rider.ViaRiderApplication;
import via.rider.adapters.InboxAdapter;
import via.rider.eventbus.event.InboxCountChangedEvent;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ThemeImagesManager;
import via.rider.util.DialogUtils;
import via.rider.util.InboxBadgeUtils;

public class InboxActivity extends BaseToolbarActivity implements InboxAdapter.OnInboxItemActionListener {

    private static final ViaLogger logger = ViaLogger.getLogger(InboxActivity.class);

    /**
     * List handed to the adapter in onCreate; refreshInbox later points this field at Leanplum's
     * current message list.
     */
    private ArrayList<LeanplumInboxMessage> messages = new ArrayList<>();
    private InboxAdapter adapter;
    private RecyclerView inboxRecyclerView;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.INBOX_TOOLBAR_TITLE";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.inbox_activity;
    }

    /**
     * Runs from the confirm dialog's positive button. The message is removed through Leanplum
     * first and the list is reloaded afterwards, so the deleted row is gone from the reloaded
     * items.
     */
    private void removeMessage(LeanplumInboxMessage messageForRemove, DialogInterface dialog, int which) {
        logger.debug("INBOX_CHECK, onItemRemove = YES");
        messageForRemove.remove();
        refreshInbox();
    }

    /**
     * Reloads every message from Leanplum and then chooses what to show from the adapter's item
     * count after the update: zero items shows the empty layout and hides the list, any other
     * count does the reverse.
     */
    private void refreshInbox() {
        messages.clear();
        List<LeanplumInboxMessage> messages = Leanplum.getInbox().allMessages();
        // When Leanplum returns null, the adapter is not given new items, so the visibility check
        // below works on whatever the adapter already holds.
        if (messages != null) {
            this.messages = (ArrayList<LeanplumInboxMessage>) messages;
            adapter.setItems(this.messages);
        }
        if (adapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            inboxRecyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            inboxRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemRead(LeanplumInboxMessage message) {
        // The message is marked read before the refresh, so the reloaded list and the unread count
        // read next both already include this read.
        message.read();
        refreshInbox();
        int unreadMessages = InboxBadgeUtils.getUnreadCount();
        logger.debug("INBOX_CHECK, onItemRead = " + unreadMessages);

        // Tap event whose only property is the message title.
        AnalyticsLogger.logCustomProperty("notification_center_msg_tap", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("message_title", message.getTitle());
        }});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so this subscriber is live for the whole
        // lifetime, including for the count event posted a few lines below.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        //reset Inbox Icon Badge
        logger.debug("INBOX_CHECK_BADGE, Hide for starters, InboxActivity");
        // Clears the stored badge and sets the launcher icon count to 0, then tells other
        // subscribers that the inbox count changed.
        InboxBadgeUtils.resetBadge();
        ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);
        ViaRiderApplication.getInstance().getEventBus().post(new InboxCountChangedEvent());

        logger.debug("INBOX_CHECK, start InboxActivity");
        // Asks Leanplum for newer content; the list below is filled right away from the inbox as
        // it stands now.
        Leanplum.forceContentUpdate();

        emptyLayout = findViewById(R.id.rlEmptyInbox);
        emptyImage = findViewById(R.id.ivEmpty);
        emptyImage.setImageResource(ThemeImagesManager.EMPTY_INBOX.getResId());
        inboxRecyclerView = findViewById(R.id.inboxRecyclerView);
        inboxRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed both as context and as item listener, so reads and remove
        // requests on rows come back to the methods of this class.
        adapter = new InboxAdapter(this, messages, this);
        inboxRecyclerView.setAdapter(adapter);
        // Must run after the views and the adapter are assigned, because refreshInbox uses all of
        // them.
        refreshInbox();

        // Impression event with both counts sent as strings, for example 2 unread of 5 messages
        // gives "2" and "5".
        int unreadMessages = InboxBadgeUtils.getUnreadCount();
        AnalyticsLogger.logCustomProperty("notification_center_impression", MParticle.EventType.Navigation, new HashMap<String, String>() {{
            put("unread_notifications_ctr", String.valueOf(unreadMessages));
            put("total_notifications_ctr", String.valueOf(Leanplum.getInbox().count()));
        }});
        logger.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_IMPRESSION = " + unreadMessages);
    }

    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because refreshInbox touches views; while the activity is not
     * visible, the event only produces a log line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangedEvent inboxCountChanged) {
        logger.debug("INBOX_CHECK, onInboxCountChange Inbox = " + InboxBadgeUtils.getUnreadCount());
        if (isActivityVisible) {
            refreshInbox();
        }
    }

    @Override
    public void onItemRemoveRequested(LeanplumInboxMessage message) {
        // Only the yes button removes the message; no just logs and leaves the inbox unchanged.
        DialogUtils.showConfirmDialog(this, getString(R.string.app_inbox_sure_want_to_delete), getString(R.string.yes),
                (dialog, which) -> removeMessage(message, dialog, which),
                getString(R.string.no), (dialog, which) -> {
                    logger.debug("INBOX_CHECK, onItemRemove = NO");
                }, false);
    }

    @Override
    public void onItemClicked(LeanplumInboxMessage message) {
    }
}
