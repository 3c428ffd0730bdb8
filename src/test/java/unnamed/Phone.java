package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.dobetter.client.DoMidlet;

/**
 * Starts the game the way the host does, in MicroEmulator without a window, and works it
 * through the canvas's keys.
 */
class Phone {
    /**
     * Arrow, fire and soft keys as the canvas receives them in keyPressed; digit and star keys are
     * passed as their characters instead, as in press('5').
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    // what the game asked the host to open
    static final Vector urls = new Vector();

    static {
        // Every host message, such as a request to open a link, is kept here; the vector is static
        // and never cleared, so it gathers messages from every run in this JVM.
        Message.addListener((level, title, text, e) -> urls.addElement(text));
    }

    DoMidlet midlet;
    GameCanvas canvas;

    interface Condition {
        boolean holds();
    }

    /**
     * Starts a new run of the MIDlet and waits for the music question; the emulator options
     * (such as the record store) come first.
     */
    static Phone start(String... options) {
        // Taken before Headless.main so the wait below can tell the new run's instance from the
        // old one.
        DoMidlet previous = DoMidlet.instance;
        if (previous != null) {
            // the old game thread must see its own run end before a new run replaces the MIDlet
            previous.canvas.exitGame();
            try {
                // Bounded at five seconds; if the old thread has not ended by then, the new run
                // starts anyway.
                previous.canvas.thread.join(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // a new run starts from the first logo frame, as in a new process
            GameCanvas.logoFrame = 0;
        }

        // For options "--rms", "file" this gives "--usesystemclassloader", "--rms", "file", then
        // the MIDlet class name, which goes last.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = DoMidlet.class.getName();
        Headless.main(args);
        Phone phone = new Phone();
        // The canvas is created after the instance, so both are checked before either is used.
        waitFor(() -> DoMidlet.instance != previous && DoMidlet.instance.canvas != null, 10000);
        phone.midlet = DoMidlet.instance;
        phone.canvas = phone.midlet.canvas;
        // introStep 3 is the music question that toCover answers.
        waitFor(() -> phone.canvas.introStep == 3, 15000);
        return phone;
    }

    /**
     * Answers the music question and waits for the cover.
     */
    static Phone toCover(boolean sound, String... options) {
        Phone phone = start(options);
        phone.press(sound ? LEFT_SOFT : RIGHT_SOFT);
        phone.waitForState(2, 15000);
        return phone;
    }

    static Phone toMenu() {
        Phone phone = toCover(false);
        phone.press(FIRE);
        phone.waitForState(3, 2000);
        return phone;
    }

    // a new game with the first player, up to the story before the map
    static Phone toStory() {
        Phone phone = toMenu();
        phone.chooseMenuRow(0);
        phone.waitForState(16, 2000);
        phone.press(FIRE);
        phone.waitForState(11, 2000);
        phone.press(FIRE);
        phone.waitForState(21, 2000);
        return phone;
    }

    // the story, the map, and the first stage up to its "begin" banner
    static Phone toStage() {
        Phone phone = toStory();
        phone.press(RIGHT_SOFT);
        phone.waitForState(10, 2000);
        phone.press(FIRE);
        phone.waitForState(12, 15000);
        return phone;
    }

    /**
     * Puts a stunned fish, which stays where it is, just below the raised hook, where the
     * dropped hook meets it.
     */
    Fish fishAtHook(int type) {
        Boat boat = this.canvas.boat;
        // The x given here is replaced below once the fish's image width is known.
        this.canvas.addFish((byte) type, 0, boat.y + 40, (byte) 3);
        Fish fish = (Fish) this.canvas.fishes.lastElement();
        // Centres the fish under the hook: a hook 20 wide and a fish 12 wide put it 4 past the
        // hook's left edge.
        fish.x = boat.x + boat.hookOffsetX + (boat.hookWidth - fish.imageWidth) / 2;
        fish.stun();
        return fish;
    }

    // a key pressed and released, a few frames apart as a player's thumb does
    void press(int keyCode) {
        this.canvas.keyPressed(keyCode);
        sleep(150);
        // a slow machine: give the game thread time to take the press, if this screen takes it
        for (int i = 0; i < 50 && Device.hasKeyPressed(); ++i) {
            sleep(20);
        }
        this.canvas.keyReleased(keyCode);
        sleep(100);
    }

    void hold(int keyCode, long millis) {
        this.canvas.keyPressed(keyCode);
        sleep(millis);
        this.canvas.keyReleased(keyCode);
        sleep(100);
    }

    // the main menu's row, counted from 0, by moving down from the first row
    void chooseMenuRow(int row) {
        for (int i = 0; i < row; ++i) {
            this.press(DOWN);
        }
        this.press(FIRE);
    }

    void waitForState(int state, long millis) {
        waitFor(() -> this.canvas.state == state, millis);
    }

    void pause() {
        MIDletBridge.getMIDletAccess(this.midlet).pauseApp();
    }

    // back from the background; the host shows the canvas again on its own thread
    void resume() throws Exception {
        MIDletBridge.getMIDletAccess(this.midlet).startApp();
        sleep(500);
    }

    /**
     * Fails the test on timeout, with the current state, visibility and intro step in the message.
     */
    static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out; state " + (DoMidlet.instance == null || DoMidlet.instance.canvas == null ? "none"
                    : DoMidlet.instance.canvas.state + " shown " + DoMidlet.instance.canvas.isShown() + " intro " + DoMidlet.instance.canvas.introStep),
                    System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
