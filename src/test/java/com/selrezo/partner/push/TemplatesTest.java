/*
 * Sends dynamicPayload templates TYPE1 to TYPE6 and checks the texts in each card's collapsed and
 * expanded views, its flags, and where the content intent or a button leads. textList entries fill
 * the card's rows by position. buttonList entries become tappable views whose redirectTo or api
 * endpoint decides the action. Further tests cover a countdown card followed by a second message
 * on the same service, and payloads that lack keys and so post nothing.
 */
package com.selrezo.partner.push;

import static org.junit.Assert.*;

import android.app.Notification;
import android.content.Intent;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.notifications.NbPartnerFCMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

/** N2-N6: the dynamic templates TYPE1 to TYPE6, and their error paths. */
public class TemplatesTest extends Push {
    @Test
    public void type1TwoLineCard() throws Exception {
        // sticky:true must set FLAG_ONGOING_EVENT, and the messageType sent with the template must
        // reach the tapped intent.
        deliver("messageType", "JOB_DONE", "dynamicPayload", "{type:'TYPE1',heading:'Job done',sticky:true,redirectTo:['LeadDetails'],otherParams:{},"
                + "textList:[{text:'Lead L2001',colorCode:'#FF0000'},{text:'Rate the customer',colorCode:'#000000'}]}");
        Notification n = only("10001");
        assertEquals("Job done", small(n, R.id.tv_job_title));
        // The second textList row becomes the expanded description; the first row is not asserted
        // here.
        assertEquals("Rate the customer", big(n, R.id.tv_job_description));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = fire(n.contentIntent);
        assertEquals("LeadDetailsWebActivity", screen(tap));
        assertEquals("JOB_DONE", tap.getStringExtra("messageType"));
    }

    @Test
    public void type2IconCard() throws Exception {
        // Without redirectTo, deepLink 'WALLET' routes the tap to MainActivity and is passed on as
        // the deepLink extra.
        deliver("dynamicPayload", "{type:'TYPE2',heading:'Wallet',subHeading:'Credited',otherParams:{},deepLink:'WALLET',"
                + "textList:[{text:'Rs 500 added',colorCode:'#00AA00'}]}");
        Notification n = only("10001");
        assertEquals("Credited", small(n, R.id.tvTitle2));
        assertEquals("Rs 500 added", big(n, R.id.tvTitle1));
        Intent tap = fire(n.contentIntent);
        assertEquals("MainActivity", screen(tap));
        assertEquals("WALLET", tap.getStringExtra("deepLink"));
    }

    @Test
    public void type3JobCardWithButtonsAndCountdown() {
        deliver("dynamicPayload", "{type:'TYPE3',heading:'Job today',redirectTo:['MainActivity'],otherParams:{},timerEndTime:'"
                + (System.currentTimeMillis() + 100_000) + "',textList:[{text:'Pest control'},{text:'Anil Menon'},{text:'--'},{text:'Indiranagar'}],"
                + "buttonList:[{text:'Open job',colorCode:'#0000FF',redirectTo:'LeadDetails'},{text:'Help',colorCode:'#000000',redirectTo:'https://help.example/'}]}");
        // The countdown card is posted after the timer starts, so the test waits for it before
        // reading it.
        await(() -> posted().size() == 1);
        Notification n = only("10001");
        assertEquals("Job today", small(n, R.id.tv_job_title));
        assertEquals("Anil Menon", big(n, R.id.tvTitle1));
        assertEquals("01:00", big(n, R.id.tvTitle2));
        // The first button's redirectTo 'LeadDetails' is bound to tv_location and opens a screen.
        // The second button's URL is bound to view_more and yields a view intent that carries that
        // URL.
        assertEquals("LeadDetailsWebActivity", screen(tap(n.bigContentView, R.id.tv_location)));
        assertEquals("https://help.example/", tap(n.bigContentView, R.id.view_more).getDataString());
    }

    @Test
    public void type3CountdownKeepsToItsCardWhenTheNextMessageFollows() {
        // Both messages go through one service instance, with start ids 1 and 2. This shows the
        // TYPE3 countdown still lands on its own card after the TYPE1 message is handled. The
        // service is destroyed only after both notifications are posted.
        ServiceController<NbPartnerFCMService> fcm = Robolectric.buildService(NbPartnerFCMService.class, message("dynamicPayload",
                "{type:'TYPE3',heading:'Job today',redirectTo:['MainActivity'],otherParams:{},timerEndTime:'" + (System.currentTimeMillis() + 100_000)
                        + "',textList:[{text:'Pest control'},{text:'Anil Menon'},{text:'--'},{text:'Indiranagar'}],buttonList:[]}")).create().startCommand(0, 1);
        fcm.withIntent(message("dynamicPayload", "{type:'TYPE1',heading:'Job done',otherParams:{},textList:[{text:'L2001'},{text:'Rate the customer'}]}")).startCommand(0, 2);
        await(() -> posted().size() == 2);
        fcm.destroy();
        Set<String> titles = new HashSet<>();
        // Collects the titles into a set, so the check does not depend on the order in which
        // posted() returns them.
        for (Notification n : posted()) titles.add(small(n, R.id.tv_job_title));
        assertEquals(Set.of("Job today", "Job done"), titles);
    }

    @Test
    public void type5OfferCardButtonsCallTheirEndpoints() throws Exception {
        String api = server.homeServicesUrl() + "api/v1/partner/leadOffer/";
        StringBuilder rows = new StringBuilder();
        // Builds ten rows as ",{text:'row 0'}" through "row 9"; substring(1) drops the leading
        // comma. TYPE5 must show the tenth row in tv_5.
        for (int i = 0; i < 10; i++) rows.append(",{text:'row ").append(i).append("'}");
        deliver("dynamicPayload", "{type:'TYPE5',heading:'New offer',subHeading:'Pest control',backgroundColor:'#FFEEDD',redirectTo:['ExclusiveApproval'],"
                + "otherParams:{},textList:[" + rows.substring(1) + "],buttonList:[{text:'Reject',api:{endPoint:'" + api
                + "reject?leadId=L2101&partnerId=P1001'}},{text:'Accept',api:{endPoint:'" + api + "claim?leadId=L2101&partnerId=P1001'}}]}");
        Notification n = only("10001");
        assertEquals("New offer", big(n, R.id.tvHeading));
        assertEquals("row 9", big(n, R.id.tv_5));
        Intent tap = fire(n.contentIntent);
        assertEquals("ExclusiveApprovalNotificationActivity", screen(tap));
        assertEquals("TYPE5", tap.getBundleExtra("bundle").getString("templateType"));
        // btnTwo is the second button, Accept, so the claim endpoint is called. The lead turning
        // CLAIMED and the notification disappearing show that the call ran and then cleared the
        // card.
        tap(n.bigContentView, R.id.btnTwo);
        await(() -> server.lead("L2101").contains("CLAIMED"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void type6CityTempoCard() throws Exception {
        deliver("dynamicPayload", "{type:'TYPE6',heading:'City Tempo',subHeading:'Rs 1200',redirectTo:['ClaimAuction'],otherParams:{},"
                + "textList:[{text:' Andheri to Powai '}]}");
        Notification n = only("10001");
        assertEquals("Rs 1200", small(n, R.id.tvAmount));
        // The row ' Andheri to Powai ' must appear trimmed.
        assertEquals("Andheri to Powai", big(n, R.id.tv_1));
        assertEquals("ClaimAuctionWebActivity", screen(fire(n.contentIntent)));
    }

    @Test
    public void templatesMissingRequiredKeysPostNothing() {
        // The TYPE1 payload lacks otherParams and redirectTo; the TYPE3 payload lacks heading and
        // timerEndTime. A single empty check after both deliveries shows neither was posted.
        deliver("dynamicPayload", "{type:'TYPE1',heading:'No params',textList:[{text:'a'},{text:'b'}]}");
        deliver("dynamicPayload", "{type:'TYPE3',redirectTo:['MainActivity'],otherParams:{},buttonList:[],textList:[{text:'a'},{text:'b'},{text:'c'}]}");
        assertTrue(posted().isEmpty());
    }
}
