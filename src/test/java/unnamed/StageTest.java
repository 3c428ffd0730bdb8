/*
 * Plays stages of the game in the headless emulator and checks a stage's rules: moving the boat,
 * hooking and handing over fish, type 9 on small and large boats, sharks, a full boat, magnets,
 * props, the in-game menu, the stage result and its save, the shop and survival. Most tests reach
 * a stage through Phone.toStage. They open the in-game menu to hold play while they set canvas
 * fields or place fish at the hook, then resume and poll with Phone.waitFor, which fails the test
 * when its time runs out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StageTest {
    // the in-game menu holds play while a test sets the scene
    static void holdPlay(Phone phone) {
        // Left soft opens the in-game menu from play; waiting for state 6 makes sure the scene is
        // set only after play is held.
        phone.press(Phone.LEFT_SOFT);
        phone.waitForState(6, 2000);
    }

    static void resumePlay(Phone phone) {
        // Right soft closes the in-game menu, and state 5 is the state that play is asserted to be
        // in while the boat moves.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(5, 2000);
    }

    /**
     * Ends a stage on demand. With play held, the score is set to the goal when goalMet is true
     * and to 0 otherwise, and the time to 0, so resuming reaches state 13. FIRE then moves on to
     * state 14, where tests read the result from canvas.textBox.
     */
    static void endTheStage(Phone phone, boolean goalMet) {
        holdPlay(phone);
        phone.canvas.score = goalMet ? phone.canvas.goal : 0;
        phone.canvas.timeLeft = 0;
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(13, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(14, 2000);
    }

    static String message(GameCanvas canvas) {
        // Waits up to 2 s for a message box, then joins its lines, so callers can match a prefix
        // of the whole message wherever the box wrapped it.
        Phone.waitFor(() -> canvas.messageBox != null, 2000);
        return TextSoundTest.text(canvas.messageBox);
    }

    @Test
    public void playerChoiceStoryAndMapStartTheHighestStage() {
        Phone phone = Phone.toMenu();
        phone.chooseMenuRow(0);
        // Row 0 opens the new-game confirm, and this FIRE accepts it without waiting for state 16;
        // the player choice, state 11, follows.
        phone.press(Phone.FIRE);
        phone.waitForState(11, 2000);
        // RIGHT moves the player choice from index 0 to 1.
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.canvas.playerIndex);
        phone.press(Phone.FIRE);
        phone.waitForState(21, 2000);
        // Clearing playerType before loadRecord shows that the choice of player 1 was already
        // saved by the time the story, state 21, shows.
        phone.canvas.playerType = 0;
        assertTrue(phone.canvas.loadRecord());
        assertEquals(1, phone.canvas.playerType);
        // as if three stages were cleared
        phone.canvas.unlockedStage = 3;
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(10, 2000);
        assertEquals(3, phone.canvas.mapIndex);
        // UP from the row that state 29 starts on gives index 4, so the rows wrap; two DOWN
        // presses then reach the row that the shop test reaches with one DOWN, which opens state
        // 9.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(29, 2000);
        phone.press(Phone.UP);
        assertEquals(4, phone.canvas.sysMenuIndex);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForState(9, 2000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(10, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(12, 15000);
        // The stage started is the map's index 3, set from the unlocked stage above.
        assertEquals(3, phone.canvas.stage);
        // The integer quotient must be 1, so for this player the boat image is at least four and
        // fewer than eight boat widths wide.
        assertEquals(1, phone.canvas.boat.image.getWidth() / phone.canvas.boat.width / 4);
    }

    @Test
    public void theBoatMovesHooksAFishAndHandsItOverForScore() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        Boat boat = canvas.boat;
        assertNotNull(canvas.beginImage);
        int start = boat.x;
        // Holding RIGHT for 500 ms moves the boat; by then the banner of state 12 has given way to
        // play.
        phone.hold(Phone.RIGHT, 500);
        assertEquals(5, canvas.state);
        int stopped = boat.x;
        assertTrue(stopped > start);
        // The boat's x is read again 200 ms after release to show that it stops when the key is
        // let go.
        Phone.sleep(200);
        assertEquals(stopped, boat.x);
        Phone.waitFor(() -> canvas.cameraX > 0, 2000);

        holdPlay(phone);
        Fish fish = phone.fishAtHook(0);
        resumePlay(phone);
        phone.press(Phone.FIRE);
        // The stunned fish under the dropped hook is hooked, state 1, and once the hook is back at
        // hookState 0 the fish sits at the boat's hook offset.
        Phone.waitFor(() -> fish.state == 1, 3000);
        Phone.waitFor(() -> boat.hookState == 0, 5000);
        assertEquals(boat.y + boat.hookOffsetY, fish.y);
        // The expected score is the sum over every fish in boat.catches, not only the placed one.
        int catchScore = 0;
        for (int i = 0; i < boat.catches.size(); ++i) {
            catchScore += ((Fish) boat.catches.elementAt(i)).score;
        }
        // Two seconds of LEFT bring the boat far enough back for canDeliver to be set.
        phone.hold(Phone.LEFT, 2000);
        assertTrue(canvas.canDeliver);
        // Key '1' hands over the catch: catchCount is 0 by the end of the press, the score then
        // rises to the sum, and the fish leaves the canvas's list.
        phone.press('1');
        assertEquals(0, boat.catchCount);
        int expected = catchScore;
        Phone.waitFor(() -> canvas.score == expected, 3000);
        assertFalse(canvas.fishes.contains(fish));
    }

    @Test
    public void treasureBlowsUpOnASmallBoatAndALevelThreeBoatLandsIt() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        holdPlay(phone);
        Fish bomb = phone.fishAtHook(9);
        resumePlay(phone);
        phone.press(Phone.FIRE);
        // On the starting boat, type 9 goes to state 2 instead of being hooked, shakes the screen
        // and is then removed.
        Phone.waitFor(() -> bomb.state == 2, 3000);
        assertTrue(canvas.shakeCount > 0);
        Phone.waitFor(() -> !canvas.fishes.contains(bomb), 2000);
        // The second drop needs the hook raised again, at hookState 0.
        Phone.waitFor(() -> canvas.boat.hookState == 0, 5000);

        holdPlay(phone);
        // With boatLevel 3 the same type is hooked, state 1, and its type becomes 100.
        canvas.boatLevel = 3;
        Fish treasure = phone.fishAtHook(9);
        resumePlay(phone);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> treasure.state == 1, 3000);
        assertEquals(100, treasure.type);
    }

    @Test
    public void aSharkCannotBeHookedAndEatsTheFishItTouches() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        holdPlay(phone);
        Fish shark = phone.fishAtHook(10);
        // The prey goes at the shark's box offset and depth, so the shark touches it as soon as
        // play resumes; eating it leaves one entry in bones.
        canvas.addFish((byte) 0, shark.x + shark.boxOffsetX, shark.y, (byte) 3);
        Fish prey = (Fish) canvas.fishes.lastElement();
        resumePlay(phone);
        Phone.waitFor(() -> !canvas.fishes.contains(prey), 2000);
        assertEquals(1, canvas.bones.size());
        // Dropping the hook on the shark brings a marquee notice instead; the shark stays in state
        // 0 and nothing is caught.
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> canvas.marquee != null, 3000);
        assertTrue(canvas.marquee.text.startsWith("\u4e0d\u80fd\u9493\u8d77\u9ca8\u9c7c"));
        assertEquals(0, shark.state);
        assertEquals(0, canvas.boat.catchCount);
    }

    @Test
    public void aFullBoatCatchesNothingMore() {
        Phone phone = Phone.toStage();
        Boat boat = phone.canvas.boat;
        holdPlay(phone);
        // With catchCount at capacity the hook still goes down, hookState 2, and comes back empty;
        // the fish stays in state 0 and the count does not pass capacity.
        boat.catchCount = boat.capacity;
        Fish fish = phone.fishAtHook(0);
        resumePlay(phone);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> boat.hookState == 2, 3000);
        Phone.waitFor(() -> boat.hookState == 0, 5000);
        assertEquals(0, fish.state);
        assertEquals(boat.capacity, boat.catchCount);
    }

    @Test
    public void aMagnetClearsTheFishUntilNoneAreLeft() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        // A stage starts with one magnet.
        assertEquals(1, canvas.magnets);
        holdPlay(phone);
        Fish first = phone.fishAtHook(0);
        Fish second = phone.fishAtHook(1);
        resumePlay(phone);
        // The '*' key uses a magnet: the count drops to 0, both placed fish leave the list and
        // their scores are added.
        phone.press('*');
        assertEquals(0, canvas.magnets);
        Phone.waitFor(() -> !canvas.fishes.contains(first) && !canvas.fishes.contains(second), 2000);
        // Only a lower bound is checked, since other fish on screen may add to the score too.
        Phone.waitFor(() -> canvas.score >= first.score + second.score, 3000);
        // A second '*' with no magnet left opens a message box.
        phone.press('*');
        assertTrue(message(canvas).startsWith("\u60a8\u5df2\u7ecf\u6ca1\u6709\u9b54\u5e7b\u78c1\u94c1"));
    }

    @Test
    public void aPropTakenAtTheRaisedHookPaysGold() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        Boat boat = canvas.boat;
        holdPlay(phone);
        // With propTimer at propInterval a prop is due as play resumes.
        canvas.propTimer = canvas.propInterval;
        canvas.timeLeft = canvas.totalTime - 201;
        resumePlay(phone);
        Phone.waitFor(() -> canvas.currentProp != null, 2000);
        Prop prop = canvas.currentProp;
        // the first prop of stage 1 pays 10 gold
        assertEquals(3, prop.type);
        // Centres the prop under the raised hook with the same sum as fishAtHook; for example
        // hookOffsetX 10, hookWidth 20 and a prop width of 12 put it at boat.x + 14.
        prop.x = boat.x + boat.hookOffsetX + (boat.hookWidth - prop.width) / 2;
        // Once the prop is taken, state 1, gold goes from 0 to 10 and currentProp is then cleared.
        Phone.waitFor(() -> prop.state == 1, 8000);
        Phone.waitFor(() -> canvas.gold == 10, 3000);
        Phone.waitFor(() -> canvas.currentProp == null, 2000);
    }

    @Test
    public void theInGameMenuContinuesTogglesSoundHelpsAndLeavesAfterItsConfirm() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        holdPlay(phone);
        // FIRE on the first row continues play.
        phone.press(Phone.FIRE);
        phone.waitForState(5, 2000);
        holdPlay(phone);
        // The second row turns sound on and starts the stage music, /m1.mid.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(canvas.soundOn);
        Phone.waitFor(() -> canvas.soundPlayer != null, 5000);
        assertEquals("/m1.mid", canvas.soundPlayer.path);
        // The next row opens help, state 7, and right soft goes back to the in-game menu.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForState(7, 2000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(6, 2000);
        // The leave confirm, state 15, is reached twice: right soft turns it down, and FIRE
        // accepts it and returns to the main menu.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForState(15, 2000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(6, 2000);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.waitForState(15, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(3, 5000);
        // Sound is still on, so the main menu music /m0.mid is playing again after leaving.
        Phone.waitFor(() -> canvas.soundPlayer != null && "/m0.mid".equals(canvas.soundPlayer.path) && canvas.soundPlayer.player != null
                && canvas.soundPlayer.player.getState() == Player.STARTED, 5000);
    }

    @Test
    public void aMetGoalPaysUnlocksAndSavesThenTheShopOpens() {
        Phone phone = Phone.toStage();
        GameCanvas canvas = phone.canvas;
        endTheStage(phone, true);
        // The result is the box's lines joined, so each check finds a label and its number
        // wherever the box broke the lines.
        String result = TextSoundTest.text(canvas.textBox);
        assertTrue(result.startsWith("\u5173\u5361\u76ee\u6807\uff1a200"));
        assertTrue(result.indexOf("\u5956\u52b150\u4e2a\u91d1\u5e01") >= 0);
        assertTrue(result.indexOf("\u5173\u5361\u5f97\u5206\uff1a200") >= 0);
        assertTrue(result.indexOf("\u6e38\u620f\u79ef\u5206\uff1a200") >= 0);
        // Meeting the goal pays 50 gold; clearing unlockedStage before loadRecord shows that stage
        // 1 and the gold were saved at this point.
        assertEquals(50, canvas.gold);
        canvas.unlockedStage = 0;
        assertTrue(canvas.loadRecord());
        assertEquals(1, canvas.unlockedStage);
        assertEquals(50, canvas.savedGold);
        // FIRE leaves the result for state 9, the shop.
        phone.press(Phone.FIRE);
        phone.waitForState(9, 5000);
    }

    @Test
    public void clearingStageNineShowsTheEndingThatUnlocksSurvival() {
        Phone phone = Phone.toStory();
        GameCanvas canvas = phone.canvas;
        // An unlocked stage of 9 makes the map start stage 9.
        canvas.unlockedStage = 9;
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(10, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(12, 15000);
        endTheStage(phone, true);
        // FIRE after the result shows state 27, which sets survivalUnlocked; resetting the field
        // before loadRecord shows that it was saved.
        phone.press(Phone.FIRE);
        phone.waitForState(27, 2000);
        Phone.waitFor(() -> canvas.survivalUnlocked, 2000);
        canvas.survivalUnlocked = false;
        assertTrue(canvas.loadRecord());
        assertTrue(canvas.survivalUnlocked);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(3, 5000);
    }

    @Test
    public void theShopRefusesOwnedDearAndSkippedBoatsAndSellsTheNext() {
        Phone phone = Phone.toStory();
        GameCanvas canvas = phone.canvas;
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(10, 2000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(29, 2000);
        // From the map's state 29 menu, one DOWN and FIRE open the shop.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForState(9, 2000);
        // The rows are tried in turn: the owned boat, the next boat without enough gold, the one
        // after it with 1000 gold, refused while the boat between is not bought, and then the next
        // boat again, which is sold.
        phone.press(Phone.FIRE);
        assertTrue(message(canvas).startsWith("\u6b64\u8239\u5df2\u62e5\u6709"));
        // Each FIRE after a message closes it before the next move.
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(message(canvas).startsWith("\u91d1\u5e01\u4e0d\u8db3"));
        phone.press(Phone.FIRE);
        canvas.gold = 1000;
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(message(canvas).startsWith("\u8f83\u4f4e\u7b49\u7ea7\u8239\u53ea\u5c1a\u672a\u8d2d\u4e70"));
        phone.press(Phone.FIRE);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertTrue(message(canvas).startsWith("\u5347\u7ea7\u6210\u529f"));
        // The purchase takes 200 of the 1000 gold and sets boatLevel to 1; clearing boatLevel
        // before loadRecord shows that both were saved.
        phone.press(Phone.FIRE);
        assertNull(canvas.messageBox);
        assertEquals(800, canvas.gold);
        assertEquals(1, canvas.boatLevel);
        canvas.boatLevel = 0;
        assertTrue(canvas.loadRecord());
        assertEquals(1, canvas.boatLevel);
        assertEquals(800, canvas.savedGold);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForState(10, 2000);
    }

    @Test
    public void survivalRaisesTheGoalEachRoundAndEndsPast9999() {
        Phone phone = Phone.toMenu();
        GameCanvas canvas = phone.canvas;
        // as an earlier ending and the shop would have left them
        canvas.survivalUnlocked = true;
        canvas.bestBoatLevel = 3;
        canvas.survivalGold = 77;
        // Row 2 starts survival straight at stage 11, taking boatLevel from bestBoatLevel, gold
        // from survivalGold, and a goal of 500.
        phone.chooseMenuRow(2);
        phone.waitForState(12, 15000);
        assertEquals(11, canvas.stage);
        assertEquals(3, canvas.boatLevel);
        assertEquals(77, canvas.gold);
        assertEquals(500, canvas.goal);
        holdPlay(phone);
        // A score at the goal with time left starts the next round: survivalRound 2, goal 550,
        // which is 500 + 50, the time refilled, and the score back at 0 once the message is
        // closed.
        canvas.score = 500;
        canvas.timeLeft = 100;
        resumePlay(phone);
        assertTrue(message(canvas).startsWith("\u60a8\u5df2\u8fbe\u5230\u76ee\u6807\u5206\u6570"));
        assertEquals(2, canvas.survivalRound);
        assertEquals(550, canvas.goal);
        assertEquals(canvas.totalTime, canvas.timeLeft);
        phone.press(Phone.FIRE);
        assertEquals(0, canvas.score);
        holdPlay(phone);
        // A score of 10000, past 9999, ends survival with a message, and FIRE returns to the main
        // menu.
        canvas.score = 10000;
        resumePlay(phone);
        assertTrue(message(canvas).startsWith("\u60a8\u5df2\u8fbe\u5230\u6700\u9ad8\u5206\u6570"));
        phone.press(Phone.FIRE);
        phone.waitForState(3, 5000);
    }
}
