package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bubble that rises, wobbling, until it reaches the surface. The image holds the four kinds
 * side by side.
 */
public class Bubble {
    /**
     * A bubble is dead once it rises above this y.
     */
    static final int SURFACE_Y = 125;
    public boolean dead;
    int kind;
    int x;
    int y;
    Image image;

    public Bubble(int kind, int x, int y, Image image) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.image = image;
    }

    public void update() {
        // kinds 1 and 3 rise twice as fast
        this.y -= 1 + this.kind % 2;
        // The sway flips every 8 pixels of height: every 8 frames for slow kinds, every 4 for fast
        // ones.
        if ((this.y >> 3) % 2 == 0) {
            ++this.x;
        } else {
            --this.x;
        }

        if (this.y < SURFACE_Y) {
            this.dead = true;
        }
    }

    public void draw(Graphics graphics, int cameraX, int cameraY, int offsetX, int offsetY) {
        // The image holds four frames across, so kind must be 0 to 3.
        Util.drawFrame(graphics, this.image, this.kind, this.image.getWidth() / 4, this.image.getHeight(), 0, this.x - cameraX + offsetX, this.y - cameraY + offsetY);
    }
}
