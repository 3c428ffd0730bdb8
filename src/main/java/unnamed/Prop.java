package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A prop that rises from the bottom to the surface, floats there under the raised hook's height
 * for a while, then is gone. Taken, it fades out.
 */
public class Prop {
    // the top of a floating prop: its centre is level with the raised hook
    static final int SURFACE_Y = 126;
    static final int RISE_SPEED = 2;
    static final int FLOAT_FRAMES = 200;
    static final int FADE_FRAMES = 10;
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
    // 0 can be taken, 1 taken
    public int state;
    public boolean finished;
    Image image;
    int timer;

    public Prop(int type, int x, int y, Image image) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public void collect() {
        this.state = 1;
        this.timer = 0;
    }

    public void update() {
        // Rising is not timed; the timer counts only at the surface or once taken. A prop taken
        // while rising stops where it is.
        if (this.state == 0 && this.y > SURFACE_Y) {
            this.y -= RISE_SPEED;
            if (this.y < SURFACE_Y) {
                this.y = SURFACE_Y;
            }
            return;
        }

        ++this.timer;
        // An untaken prop ends on the 201st timed update; a taken one ends on the 11th update
        // after collect().
        if (this.state == 0 && this.timer > FLOAT_FRAMES || this.state == 1 && this.timer > FADE_FRAMES) {
            this.finished = true;
        }
    }

    public void draw(Graphics graphics, int cameraX, int cameraY, int offsetX, int offsetY) {
        Image shown = this.image;
        if (this.state == 1) {
            shown = GameCanvas.propsFadeImage;
        }

        Util.drawImage(graphics, shown, this.x - cameraX + offsetX, this.y - cameraY + offsetY, 0);
    }
}
