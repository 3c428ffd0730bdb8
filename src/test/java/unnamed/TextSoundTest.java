/*
 * Checks text boxes, message boxes, the sound toggle and marquee notices. The text helper joins a
 * box's lines into one string so that tests, StageTest included, can match a prefix wherever the
 * box wrapped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class TextSoundTest {
    /**
     * Lines are joined with nothing between them, and a box with no lines gives an empty string.
     */
    static String text(TextBox box) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < box.lines.size(); ++i) {
            text.append(box.lines.elementAt(i));
        }
        return text.toString();
    }

    @Test
    public void helpScrollsToItsLastLineAndRightSoftReturns() {
        Phone phone = Phone.toMenu();
        phone.chooseMenuRow(5);
        phone.waitForState(7, 2000);
        TextBox help = phone.canvas.textBox;
        // end is the largest scroll offset, the height of all lines minus the box height; for
        // example 30 lines of 16 px in a 200 px box give 280.
        int end = help.lines.size() * help.lineHeight - help.getHeight();
        assertTrue(end > 0);
        for (int i = 0; i < help.lines.size(); ++i) {
            // Every wrapped line fits the box width in the device font.
            assertTrue(Device.font.stringWidth((String) help.lines.elementAt(i)) <= help.getWidth());
        }
        // The help scrolls by itself until its offset reaches end.
        Phone.waitFor(() -> help.offset == end, 15000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(3, 2000);
        assertNull(phone.canvas.textBox);
    }

    @Test
    public void newGameConfirmReturnsOrStartsANewGame() {
        Phone phone = Phone.toMenu();
        phone.chooseMenuRow(0);
        phone.waitForState(16, 2000);
        assertTrue(text(phone.canvas.textBox).startsWith("\u5f00\u59cb\u65b0\u6e38\u620f"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(3, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(16, 2000);
        phone.press(Phone.LEFT_SOFT);
        // Accepting the confirm leads to the player choice, and by then a record exists.
        phone.waitForState(11, 2000);
        assertTrue(phone.canvas.loadRecord());
    }

    @Test
    public void continueWithoutARecordOffersANewGame() {
        Phone phone = Phone.toMenu();
        phone.chooseMenuRow(1);
        phone.waitForState(17, 2000);
        // With no saved record, row 1 leads to state 17, where left soft starts a new game.
        assertTrue(text(phone.canvas.textBox).startsWith("\u6ca1\u6709\u6e38\u620f\u8bb0\u5f55"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitForState(11, 2000);
    }

    @Test
    public void aMessageHoldsTheGameUntilFiveClosesIt() {
        Phone phone = Phone.toMenu();
        phone.chooseMenuRow(2);
        Phone.waitFor(() -> phone.canvas.messageBox != null, 2000);
        // While the message box shows, DOWN leaves the menu row at 2, and '5' closes the box
        // without leaving state 3.
        phone.press(Phone.DOWN);
        assertNotNull(phone.canvas.messageBox);
        assertEquals(2, phone.canvas.menuIndex);
        phone.press('5');
        assertNull(phone.canvas.messageBox);
        assertEquals(3, phone.canvas.state);
    }

    @Test
    public void soundRowStartsAndClosesTheMenuMusic() {
        Phone phone = Phone.toMenu();
        assertNull(phone.canvas.soundPlayer);
        // Row 4 toggles sound: turning it on starts /m0.mid, and FIRE on it again turns sound off,
        // drops the player and closes it.
        phone.chooseMenuRow(4);
        assertTrue(phone.canvas.soundOn);
        // opening the host's MIDI player takes a moment
        Phone.waitFor(() -> phone.canvas.soundPlayer != null, 5000);
        SoundPlayer sound = phone.canvas.soundPlayer;
        assertEquals("/m0.mid", sound.path);
        Player player = sound.player;
        Phone.waitFor(() -> player.getState() == Player.STARTED, 5000);
        phone.press(Phone.FIRE);
        assertFalse(phone.canvas.soundOn);
        assertNull(phone.canvas.soundPlayer);
        assertEquals(Player.CLOSED, player.getState());
    }

    @Test
    public void storyTextMovesUpByItselfAndRightSoftOpensTheMap() {
        Phone phone = Phone.toStory();
        TextBox story = phone.canvas.textBox;
        // The story's first line is empty, and its offset grows within 500 ms without a key being
        // pressed.
        assertEquals("", story.lines.elementAt(0));
        int offset = story.offset;
        Phone.sleep(500);
        assertTrue(story.offset > offset);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(10, 2000);
    }

    @Test
    public void aSecondNoticeWaitsUntilTheFirstHasPassed() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        phone.press(Phone.LEFT_SOFT);
        phone.waitForState(6, 2000);
        // boat level 0 takes fish up to type 3; type 4 is too big
        Fish big = phone.fishAtHook(4);
        phone.press(Phone.RIGHT_SOFT);
        // Right soft resumes, and FIRE drops the hook on the too-big fish, which goes to state 3
        // while a marquee appears.
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> canvas.marquee != null, 3000);
        Marquee first = canvas.marquee;
        assertEquals(3, big.state);
        assertTrue(first.text.startsWith("\u4e0d\u80fd\u9493\u8d77\u8be5\u54c1\u79cd"));
        // A marquee asked for while one is shown leaves the first in place; once it has cleared,
        // the same call shows the new text.
        canvas.showMarquee("\u4e0d\u80fd\u9493\u8d77\u9ca8\u9c7c\uff01");
        assertSame(first, canvas.marquee);
        Phone.waitFor(() -> canvas.marquee == null, 10000);
        canvas.showMarquee("\u4e0d\u80fd\u9493\u8d77\u9ca8\u9c7c\uff01");
        assertTrue(canvas.marquee.text.startsWith("\u4e0d\u80fd\u9493\u8d77\u9ca8\u9c7c"));
    }
}
