package unnamed;

import com.dobetter.client.DoMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A diver who waits on the boat and, while the player steers him (state 1), swims to collect
 * fish. The image has a row of two swimming frames for each diver level.
 */
public class Diver {
    public static int speed = 3;
    public int x;
    public int y;
    public int width;
    public int height;
    // 1 steered by the player
    public int state;
    // 0 up, 1 down, 2 left, 3 right
    public int direction;
    // 1 halted
    public int stopped = 1;
    public boolean facingLeft;
    int level;
    int animFrame;
    Image image;

    public Diver(int level) {
        this.level = level;
        this.image = Util.loadImage("/diver.png");
        // Two frames across and three rows, one row per diver level, so level is 0 to 2.
        this.width = this.image.getWidth() / 2;
        this.height = this.image.getHeight() / 3;
    }

    public void update() {
        if (this.state != 1) {
            // While not steered, the diver sits on top of the boat, centred. This needs the canvas
            // and its boat to exist.
            Boat boat = DoMidlet.instance.canvas.boat;
            this.x = boat.x + (boat.width - this.width >> 1);
            this.y = boat.y - this.height;
        } else if (this.stopped == 0) {
            // He animates only while steered and moving.
            ++this.animFrame;
        }
    }

    public void draw(Graphics graphics, int cameraX, int cameraY, int offsetX, int offsetY) {
        int transform = 0;
        if (this.facingLeft) {
            transform = Sprite.TRANS_MIRROR;
        }

        // Row = level and column = frame, which switches every four updates.
        Util.drawFrame(graphics, this.image, this.level * 2 + (this.animFrame >> 2) % 2, this.width, this.height, transform, this.x - cameraX + offsetX, this.y - cameraY + offsetY);
    }

    public void release() {
        // Later draws do nothing, since drawFrame skips a null image.
        this.image = null;
    }
}
