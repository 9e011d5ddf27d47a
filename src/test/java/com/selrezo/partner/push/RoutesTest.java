/*
 * Checks each route a plain 'payload' message can take. The messageType and deepLink choose the
 * channel that only() finds, the layout and its texts, and the screen the content intent opens
 * along with its extras. The expanded text is split into lines. Auction, bidding and PNM routes
 * read fields from those lines by position, so the order of lines in each test message matters.
 */
package com.selrezo.partner.push;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;

import org.junit.Test;

/** N7-N17, L11: the routes of a plain 'payload' message. */
public class RoutesTest extends Push {
    private static final String PNM = "\\nL2015\\n19.1364\\n72.8296\\n";

    /**
     * Joins title and text with ": ", for routes that post a standard notification instead of a
     * custom layout; for example, "Job Reschedule: Moved to 5 PM".
     */
    private static String titleAndText(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void scheduledJobReminderOpensHome() throws Exception {
        deliver("messageType", "PNM_SCHEDULED_JOB_REMINDER", "payload", payload("Job at 10 AM", "Reach on time", ""));
        Notification n = only("10001");
        assertEquals("Reach on time", small(n, R.id.tv_job_description));
        assertEquals("MainActivity", screen(fire(n.contentIntent)));
    }

    @Test
    public void rescheduleOpensLeadDetails() throws Exception {
        // With no messageType at all, the deep link "LEADS&leadId=L2001" alone routes the tap to
        // lead details, with L2001 passed as leadId.
        deliver("payload", payload("Job Reschedule", "Moved to 5 PM", "LEADS&leadId=L2001"));
        Notification n = only("100012");
        assertEquals("Job Reschedule: Moved to 5 PM", titleAndText(n));
        Intent tap = fire(n.contentIntent);
        assertEquals("LeadDetailsWebActivity", screen(tap));
        assertEquals("L2001", tap.getStringExtra("leadId"));
    }

    @Test
    public void auctionPostsAndOpensTheFullScreenAlert() throws Exception {
        // The lines are title, city and amount. The card adds prefixes ("City : Bangalore",
        // "Amount : 12000 INR"), while the full-screen alert shows the plain amount.
        deliver("payload", payload("Auction live", "Shift 2BHK\\nBangalore\\n12000", "MY_AUCTION"));
        Notification n = only("10001");
        assertEquals("Amount : 12000 INR", big(n, R.id.tvAmount));
        assertEquals("City : Bangalore", big(n, R.id.tvCity));
        // An auction also starts the alert screen by itself. Closing the alert must finish only
        // that screen: the notification's tap still opens the auction.
        Activity alert = TestApp.start(nextActivity());
        assertEquals("ApprovalNotificationActivity", alert.getClass().getSimpleName());
        assertEquals("12000", shown(alert, R.id.tvAmount));
        assertEquals("Shift 2BHK", shown(alert, R.id.tvTitle2));
        alert.findViewById(R.id.btnClose).performClick();
        assertTrue(alert.isFinishing());
        assertEquals("ClaimAuctionWebActivity", screen(fire(n.contentIntent)));
    }

    @Test
    public void biddingUsesTheBiddingChannel() throws Exception {
        deliver("payload", payload("Final bid", "Shift 1BHK\\nPune\\n8000", "MY_BIDDING"));
        Notification n = only("100015");
        assertEquals("8000 INR", small(n, R.id.tvAmount));
        assertEquals("IntercityBiddingWebActivity", screen(fire(n.contentIntent)));
    }

    @Test
    public void myJobsOpensThatTab() throws Exception {
        deliver("payload", payload("Job assigned", "Pest control at 10 AM", "MY_JOBS"));
        Notification n = only("100016");
        assertEquals("Job assigned: Pest control at 10 AM", titleAndText(n));
        Intent tap = fire(n.contentIntent);
        assertEquals("MainActivity", screen(tap));
        assertEquals("MY_JOBS", tap.getStringExtra("deepLink"));
    }

    @Test
    public void pnmNewLeadShowsItsSixLines() throws Exception {
        deliver("payload", payload("New lead", "Shift 2BHK\\nL2015\\nMovers Only\\nAndheri West\\nPowai\\n10AM to 12PM", "PNM_PARTNER_NEW_LEAD"));
        Notification n = only("100016");
        assertEquals("+ Shift 2BHK", small(n, R.id.tv_job_description));
        assertEquals("10AM to 12PM", big(n, R.id.tvTitle1));
        assertEquals("Movers Only", big(n, R.id.tvTitle4));
        assertEquals("L2015", fire(n.contentIntent).getStringExtra("leadId"));
    }

    @Test
    public void pnmReminderLinksTheMap() throws Exception {
        deliver("payload", payload("Shifting tomorrow", "Pack the boxes" + PNM + "Om Prakash\\nAndheri West", "PNM_SCHEDULED_JOB_REMINDER"));
        Notification n = only("100016");
        assertEquals("Om Prakash", big(n, R.id.tvTitle1));
        assertEquals("geo:0,0?q=19.1364,72.8296", tap(n.bigContentView, R.id.tv_location).getDataString());
        assertEquals("L2015", fire(n.contentIntent).getStringExtra("leadId"));
    }

    @Test
    public void pnmDelayCountsDownWithAMapLink() throws Exception {
        deliver("payload", payload("Running late", "Running late" + PNM + (System.currentTimeMillis() + 100_000), "PNM_SCHEDULED_JOB_DELAY"));
        // The delay card is posted after the countdown starts, not at once, so the test waits for
        // it.
        await(() -> posted().size() == 1);
        Notification n = only("100016");
        assertEquals("01:00", big(n, R.id.tv_time));
        assertEquals("geo:0,0?q=19.1364,72.8296", tap(n.bigContentView, R.id.tv_location).getDataString());
        assertEquals("L2015", fire(n.contentIntent).getStringExtra("leadId"));
    }

    @Test
    public void mediaDeepLinksOpenTheInstructions() throws Exception {
        // A "MP4:" or "PDF:" prefix chooses the video or the document instructions screen, and the
        // text after the first colon is passed on as fileLink.
        deliver("payload", payload("Training", "Watch it", "MP4:https://cdn.example/intro.mp4"));
        Intent video = fire(only("100012").contentIntent);
        assertEquals("PartnerInstructionsVideoActivity", screen(video));
        assertEquals("https://cdn.example/intro.mp4", video.getStringExtra("fileLink"));
        // Clearing between the two deliveries stops only() from seeing two notifications on
        // channel "100012".
        manager().cancelAll();
        deliver("payload", payload("Checklist", "Read it", "PDF:https://cdn.example/list.pdf"));
        Intent pdf = fire(only("100012").contentIntent);
        assertEquals("PartnerInstructionsActivity", screen(pdf));
        assertEquals("https://cdn.example/list.pdf", pdf.getStringExtra("fileLink"));
    }
}
