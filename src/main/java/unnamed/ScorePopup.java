package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A number shown where it was earned; once started it flies to the HUD (score or gold) and
 * finishes on arrival. Kind 0 is score, 1 gold, 2 a magnet.
 */
public class ScorePopup {
    public int kind;
    public int value;
    // frames since start
    public int age;
    public boolean finished;
    Image numFont;
    int x;
    int y;
    int targetX;
    int targetY;
    boolean started;

    public ScorePopup(int kind, int value, Image numFont, int x, int y, int targetX, int targetY) {
        this.kind = kind;
        this.value = value;
        this.numFont = numFont;
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public void start() {
        this.started = true;
    }

    // a third of the way to the target each frame
    public void update() {
        if (!this.started) {
            return;
        }

        ++this.age;
        // The integer division stops shrinking a gap of 2 or less, hence the finish threshold of
        // 2. For example, a gap of 90 goes 60, 40, 27 and so on.
        this.x += (this.targetX - this.x) / 3;
        this.y += (this.targetY - this.y) / 3;
        if (Math.abs(this.targetX - this.x) <= 2 && Math.abs(this.targetY - this.y) <= 2) {
            this.finished = true;
        }
    }

    public void draw(Graphics graphics) {
        // Each character is drawn as a digit, one tenth of the image wide, so value is expected
        // not to be negative.
        Util.drawNumber(graphics, this.numFont, String.valueOf(this.value), this.x, this.y, this.numFont.getWidth() / 10, 0);
    }
}
