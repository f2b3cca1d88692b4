/*
 * Checks Home's inbox screen, which lists the Leanplum inbox's messages that each test adds before
 * opening the screen. The inbox is opened the way a rider opens it, from Home's menu. Its rows are
 * bound directly through the adapter instead of being laid out. Every test starts from an empty
 * inbox, so each count it checks comes only from the messages that test added.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import smart.detroit.R;

/** The inbox's messages or its empty state, and reading and removing a message. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Before
    public void emptyTheInbox() {
        // Removing each leftover message lets the counts below depend on this test alone.
        for (LeanplumInboxMessage message : Leanplum.getInbox().allMessages()) {
            message.remove();
        }
    }

    /** The inbox as a rider opens it: from Home's menu. */
    private static InboxActivity openInbox() {
        // Home's menu starts the inbox with an intent, and building InboxActivity from that intent
        // follows the same path a rider takes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_inbox);
        return Robolectric.buildActivity(InboxActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The row of the message at the position, as the list binds it. */
    private static View row(InboxActivity inbox, int position) {
        RecyclerView list = inbox.findViewById(R.id.inboxRecyclerView);
        // Binding a fresh holder at the position gives the row's views without measuring the list.
        // Because each call binds anew, the row reflects the list as it stands after removals.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tvInboxMessageTitle)).getText().toString();
    }

    @Test
    public void listsTheMessages() {
        Leanplum.getInbox().addMessage("Welcome aboard");
        Leanplum.getInbox().addMessage("Free ride this weekend");
        InboxActivity inbox = openInbox();
        assertEquals(View.GONE, inbox.findViewById(R.id.rlEmptyInbox).getVisibility());
        assertEquals(2, ((RecyclerView) inbox.findViewById(R.id.inboxRecyclerView)).getAdapter().getItemCount());
        // Rows keep the order the messages were added in, so position 1 holds the second message.
        assertEquals("Free ride this weekend", title(row(inbox, 1)));
    }

    @Test
    public void showsTheEmptyStateWithoutMessages() {
        InboxActivity inbox = openInbox();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.rlEmptyInbox).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.inboxRecyclerView).getVisibility());
    }

    @Test
    public void readsAMessageAndRemovesOneOnceConfirmed() {
        LeanplumInboxMessage welcome = Leanplum.getInbox().addMessage("Welcome aboard");
        Leanplum.getInbox().addMessage("Free ride this weekend");
        InboxActivity inbox = openInbox();

        // Opening the first message marks it read, leaving the other message as the only unread
        // one.
        row(inbox, 0).performClick();
        assertTrue(welcome.isRead());
        assertEquals(1, Leanplum.getInbox().unreadCount());

        row(inbox, 1).findViewById(R.id.btnRemoveInboxMessage).performClick();
        // The negative button cancels, so both messages stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dialog's click handling finish before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Leanplum.getInbox().count());

        row(inbox, 1).findViewById(R.id.btnRemoveInboxMessage).performClick();
        // The positive button removes the message at position 1, leaving "Welcome aboard" alone at
        // position 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) inbox.findViewById(R.id.inboxRecyclerView)).getAdapter().getItemCount());
        assertEquals("Welcome aboard", title(row(inbox, 0)));
    }
}
