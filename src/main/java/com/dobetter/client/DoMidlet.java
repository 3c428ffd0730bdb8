package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.Util;

/**
 * The MIDlet the host starts (MIDlet-1 in the jar's manifest). It creates the game canvas once,
 * shows it and starts its thread; the game thread ends the MIDlet through quit().
 */
public class DoMidlet extends MIDlet {
    /**
     * Set in the constructor, before the host calls startApp, so openUrl and the game classes can
     * reach the MIDlet through it.
     */
    public static DoMidlet instance;
    // read by the game thread each frame, set from the host's and the game's threads
    public volatile boolean running;
    public GameCanvas canvas;

    public DoMidlet() {
        instance = this;
    }

    /**
     * The first call creates the canvas and starts the game; a later call, back from the
     * background, only shows the canvas again.
     */
    protected void startApp() {
        // Only the first start creates the canvas; running is set before the canvas exists, so the
        // game starts with it already true.
        if (this.canvas == null) {
            this.running = true;
            this.canvas = new GameCanvas();
        }

        Display.getDisplay(this).setCurrent(this.canvas);
        // Runs on every start, including a return from the background.
        this.canvas.startGame();
    }

    /**
     * The host sends the game to the background: the canvas stops the music and pauses.
     */
    protected void pauseApp() {
        if (this.canvas != null) {
            this.canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        this.running = false;
    }

    public void quit() {
        // running is cleared before the host is told the MIDlet is done, so the game thread's loop
        // sees it end.
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * Asks the host to open the URL (a browser on a phone).
     */
    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e1) {
            Util.handleError(e1);
        }
    }
}
