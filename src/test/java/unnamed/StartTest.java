/*
 * Checks the start of the game and the main menu's ways out in the headless emulator: the logo
 * with its sound, the music question and the cover, menu rows that wrap, the more-games and exit
 * screens, and going to the background and back. The links that the game asks the host to open are
 * read from Phone.urls, which collects them across runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    /**
     * Matched as a substring of everything collected in Phone.urls.
     */
    static final String PORTAL = "http://portal.example/gamecms/go/jpgd";

    @Test
    public void logoMusicQuestionCoverThenAnyKeyOpensTheMenu() {
        Phone phone = Phone.start();
        // Left soft answers yes to the music question, so the logo sound plays while the logo
        // frames advance in state 1.
        phone.press(Phone.LEFT_SOFT);
        assertTrue(phone.canvas.soundOn);
        Phone.waitFor(() -> phone.canvas.soundPlayer != null, 5000);
        assertEquals("/logo/sound1.mid", phone.canvas.soundPlayer.path);
        Phone.waitFor(() -> GameCanvas.logoFrame > 3, 5000);
        assertEquals(1, phone.canvas.state);
        phone.waitForState(2, 15000);
        assertEquals("/m0.mid", phone.canvas.soundPlayer.path);
        // Any key, here LEFT, leaves the cover for the menu at row 0.
        phone.press(Phone.LEFT);
        phone.waitForState(3, 2000);
        assertEquals(0, phone.canvas.menuIndex);
    }

    @Test
    public void menuRowsWrapAtBothEndsAndRightSoftReturnsToTheCover() {
        Phone phone = Phone.toMenu();
        // UP from row 0 wraps to the last row, 6, and DOWN from 6 wraps back to 0.
        phone.press(Phone.UP);
        assertEquals(6, phone.canvas.menuIndex);
        phone.press(Phone.DOWN);
        assertEquals(0, phone.canvas.menuIndex);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.canvas.menuIndex);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(2, 2000);
    }

    @Test
    public void moreGamesReturnsOrOpensTheLinkAndEnds() {
        Phone phone = Phone.toMenu();
        phone.chooseMenuRow(3);
        phone.waitForState(42, 2000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(3, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(42, 2000);
        // Left soft on state 42 ends the MIDlet and passes the link to the host.
        phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !phone.midlet.running, 2000);
        Phone.waitFor(() -> Phone.urls.toString().indexOf(PORTAL) >= 0, 2000);
    }

    @Test
    public void exitReturnsOrEndsFromTheFarewellScreen() {
        Phone phone = Phone.toMenu();
        phone.chooseMenuRow(6);
        phone.waitForState(43, 2000);
        phone.press(Phone.LEFT_SOFT);
        phone.waitForState(3, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(43, 2000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(44, 2000);
        phone.press(Phone.RIGHT_SOFT);
        // Right soft on the farewell screen, state 44, ends the MIDlet.
        Phone.waitFor(() -> !phone.midlet.running, 2000);
        assertFalse(Phone.urls.toString().indexOf(PORTAL) >= 0);
    }

    @Test
    public void backgroundStopsTheMusicAndAnyKeyReturns() throws Exception {
        Phone phone = Phone.toCover(true);
        phone.press(Phone.FIRE);
        phone.waitForState(3, 2000);
        Phone.waitFor(() -> phone.canvas.soundPlayer != null
                && phone.canvas.soundPlayer.player.getState() == Player.STARTED, 5000);
        Player music = phone.canvas.soundPlayer.player;
        // pauseApp moves the canvas to state 30, closes the music and drops the player; after
        // resume a key returns to the menu at row 0 and the music starts again.
        phone.pause();
        assertEquals(30, phone.canvas.state);
        assertNull(phone.canvas.soundPlayer);
        assertEquals(Player.CLOSED, music.getState());
        phone.resume();
        phone.press(Phone.DOWN);
        phone.waitForState(3, 2000);
        assertEquals(0, phone.canvas.menuIndex);
        Phone.waitFor(() -> phone.canvas.soundPlayer != null
                && phone.canvas.soundPlayer.player.getState() == Player.STARTED, 5000);
    }
}
