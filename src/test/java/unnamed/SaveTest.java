/*
 * Saves progress in one headless run of the MIDlet and checks that a second run, given the same
 * file record store, loads it back once the menu's row 1 leads to the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {
    @Test
    public void savedProgressContinuesInANewRun() {
        // a file record store (under the user's home, in target) outlives the run
        Phone first = Phone.toCover(false, "--rms", "file");
        first.canvas.playerType = 1;
        first.canvas.boatLevel = 2;
        first.canvas.unlockedStage = 4;
        first.canvas.gold = 120;
        first.canvas.magnets = 3;
        first.canvas.saveRecord();

        Phone second = Phone.toCover(false, "--rms", "file");
        second.press(Phone.FIRE);
        second.waitForState(3, 2000);
        second.chooseMenuRow(1);
        second.waitForState(10, 2000);
        assertEquals(1, second.canvas.playerType);
        assertEquals(2, second.canvas.boatLevel);
        // The saved unlockedStage of 4 comes back as the map's selected index, not as a field of
        // the same name.
        assertEquals(4, second.canvas.mapIndex);
        assertEquals(120, second.canvas.gold);
        assertEquals(3, second.canvas.magnets);
    }
}
