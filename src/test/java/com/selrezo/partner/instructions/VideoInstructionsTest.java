/*
 * Checks the video instructions screen that a pending "MP4:" value opens at launch. Each test
 * launches the screen through Instructions.launch and then calls the VideoView's prepared or error
 * listener itself, because the shadow VideoView never starts playback. The tests then advance the
 * main looper's clock, where the countdown and the skip timer run, and check exactly when Proceed
 * or the skip text appears.
 */
package com.selrezo.partner.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.activities.PartnerInstructionsVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** N26 and S2: a pending "MP4:<url>" at launch opens the video instructions. */
@RunWith(RobolectricTestRunner.class)
public class VideoInstructionsTest {
    /**
     * A loopback URL used only as a key for the media shadows; nothing in these tests expects
     * content from it.
     */
    private static final String VIDEO = "http://127.0.0.1:9/instructions.mp4";

    /** The countdown lasts the video's length (4.4 s rounds to 4); then Proceed opens MainActivity. */
    @Test
    public void countdownFollowsVideoLength() throws Exception {
        PartnerInstructionsVideoActivity a = (PartnerInstructionsVideoActivity) Instructions.launch("MP4:" + VIDEO, 0);
        assertEquals(VIDEO, shadowOf(a.videoView).getVideoPath());
        // The media info must be registered before setDataSource, which looks up the data source
        // in this table. The info gives a duration of 4400 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(4400, 0));
        // A separately prepared player, so getDuration answers 4400 when the activity's listener
        // reads it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(VIDEO);
        player.prepare();
        shadowOf(a.videoView).getOnPreparedListener().onPrepared(player);

        // The prepared listener starts playback itself; the test never calls start.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // 4400 ms becomes a 4 s countdown, so at 3.7 s Proceed is still hidden and at 4.2 s (after
        // the next 0.5 s) it must be clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertEquals(View.GONE, a.proceedButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        a.proceedButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A short link is played from the URL getFullUrl answers; when playback fails the countdown is 3 s. */
    @Test
    public void failedPlaybackCountsDownThreeSeconds() {
        PartnerInstructionsVideoActivity a = (PartnerInstructionsVideoActivity) Instructions.launch("MP4:https://nobr.kr/pi2024", 0);
        // The expected resolved path is the backend's partner-instructions file. The test waits
        // because resolving the short link is asynchronous.
        String full = Instructions.server.authUrl() + "files/partner-instructions.pdf";
        TestApp.waitUntil(() -> full.equals(shadowOf(a.videoView).getVideoPath()));
        // The error listener is called with a null player, so the failure path must not use its
        // MediaPlayer argument.
        shadowOf(a.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        // The toast is a custom view, so the text is matched inside the R.id.textToShow view.
        assertTrue(ShadowToast.showedCustomToast("Cannot play video", R.id.textToShow));
        // 2.7 s and then 3.2 s on either side of the 3 s fallback countdown show that it is 3 s
        // and not longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertEquals(View.GONE, a.proceedButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, a.proceedButton.getVisibility());
    }

    /** A video that does not start: after 5 s "skip to app" is offered; it clears the pending video and opens MainActivity. */
    @Test
    public void skipAfterFiveSecondsClearsPrefAndOpensMain() {
        PartnerInstructionsVideoActivity a = (PartnerInstructionsVideoActivity) Instructions.launch("MP4:" + VIDEO, 0);
        // Until 5 s have passed, the skip text is empty rather than hidden.
        assertEquals("", a.tooLongText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(a.getString(R.string.taking_too_long_skip_to_app), a.tooLongText.getText().toString());
        a.tooLongText.performClick();
        // Skipping clears the pending "MP4:" preference to an empty string, so the next launch
        // does not reopen the video.
        assertEquals("", Instructions.pref("partnerInstructionsFileInfo"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
