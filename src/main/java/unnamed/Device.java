package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The phone's screen rectangle, font and keys. Key presses arrive on the host's event thread and
 * wait, as key ids, until the game thread reads them once a frame.
 */
public class Device {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static int screenX;
    static int screenY;
    static int screenWidth;
    static int screenHeight;
    // one bit per key id: pressed and not yet taken by the game thread
    static int pressedKeys;
    static boolean keyReleased;

    public static void setScreen(int x, int y, int width, int height) {
        screenX = x;
        screenY = y;
        screenWidth = width;
        screenHeight = height;
    }

    public static void resetClip(Graphics graphics) {
        graphics.setClip(screenX, screenY, screenWidth, screenHeight);
    }

    public static void fillScreen(Graphics graphics, int rgb) {
        graphics.setColor(rgb);
        graphics.fillRect(screenX, screenY, screenWidth, screenHeight);
    }

    /**
     * Key ids: 0 up, 1 down, 2 left, 3 right, 4 fire, 9 and 10 the left and right soft keys, 11 +
     * digit for the number keys and 22 for '*'. Other keys give -1.
     */
    static int keyId(int keyCode) {
        // Digits are tested first; '5' gives 16.
        if (keyCode >= '0' && keyCode <= '9') {
            return 11 + keyCode - '0';
        }

        switch (keyCode) {
            // Negative codes are the device's codes for the arrow and soft keys, mapped here to
            // fixed ids.
            case -1:
                return 0;
            case -2:
                return 1;
            case -3:
                return 2;
            case -4:
                return 3;
            case -5:
                return 4;
            case -6:
                return 9;
            case -7:
                return 10;
            case '*':
                return 22;
            default:
                return -1;
        }
    }

    /**
     * Every key method is synchronized on the class, so the host's thread and the game thread
     * never lose a bit between them.
     */
    public static synchronized void onKeyPressed(int keyCode) {
        int id = keyId(keyCode);
        if (id >= 0) {
            // Repeated presses before the game thread reads them count as one.
            pressedKeys |= 1 << id;
        }
    }

    /**
     * A new press cancels an earlier release that the game thread has not seen yet.
     */
    public static synchronized void onKeyEvent() {
        keyReleased = false;
    }

    public static synchronized void onKeyReleased(int keyCode) {
        // The code is ignored: the release of any key sets the flag.
        keyReleased = true;
    }

    public static synchronized boolean hasKeyPressed() {
        return pressedKeys != 0;
    }

    public static synchronized boolean hasKeyReleased() {
        return keyReleased;
    }

    /**
     * Tells whether the key is waiting; with take set, the press is used up.
     */
    public static synchronized boolean checkKey(int id, boolean take) {
        // id must come from keyId and not be -1; Java masks the shift, so -1 would test bit 31.
        boolean pressed = (pressedKeys & 1 << id) != 0;
        if (pressed && take) {
            pressedKeys &= ~(1 << id);
        }

        return pressed;
    }

    public static synchronized void clearKeys() {
        pressedKeys = 0;
        keyReleased = false;
    }

    // the left soft key confirms, the right one goes back
    public static boolean isLeftConfirm() {
        // Always true here.
        return true;
    }
}
