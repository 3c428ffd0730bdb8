package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fish (types 0 to 8), a treasure (9) or a shark (10) swimming across the world. A hooked
 * treasure becomes gold (type 100). The image is a strip of five frames: four to swim, the last
 * one on the hook (or, for the shark, stunned).
 */
public class Fish {
    /**
     * Indexed by type 0 to 10 in the constructor. Type 100 is set only later, so it never indexes
     * these.
     */
    static final int[] SCORES = {10, 15, 20, 25, 30, 40, 50, 60, 80, 0, 0};
    static final int[] SPEEDS = {2, 2, 3, 2, 3, 2, 3, 2, 3, 1, 3};
    static final int TREASURE_GOLD = 50;
    static final int STUN_FRAMES = 100;
    static final int EXPLODE_FRAMES = 10;
    public int type;
    public int x;
    public int y;
    // the hit box, offset from x and y
    public int width;
    public int height;
    public int boxOffsetX;
    public int boxOffsetY;
    public int imageWidth;
    public Image image;
    public int score;
    // 0 swimming, 1 on the hook, 2 exploding, 3 slipping away
    public int state;
    // shark: 0 mouth shut, 1 mouth open, 2 stunned
    public int mode;
    // 2 left, 3 right
    public int direction;
    public boolean removed;
    public boolean collected;
    int speed;
    int animFrame;
    int stunTimer;
    int explodeTimer;

    public Fish(int type, int x, int y, int direction, Image image) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.image = image;
        // The hit box is two thirds of a frame wide and centred: a 30-pixel frame gives a box 20
        // wide at offset 5. boxOffsetY stays 0.
        this.imageWidth = image.getWidth() / 5;
        this.height = image.getHeight();
        this.width = this.imageWidth * 2 / 3;
        this.boxOffsetX = this.imageWidth - this.width >> 1;
        this.score = SCORES[type];
        this.speed = SPEEDS[type];
    }

    public boolean isFish() {
        return this.type < 9;
    }

    public void move() {
        ++this.animFrame;
        // An exploding fish does not move and is removed after EXPLODE_FRAMES updates.
        if (this.state == 2) {
            ++this.explodeTimer;
            if (this.explodeTimer >= EXPLODE_FRAMES) {
                this.removed = true;
            }
            return;
        }

        // A stunned fish holds still; each stun() starts the full count again.
        if (this.stunTimer > 0) {
            --this.stunTimer;
            return;
        }

        int step = this.speed;
        if (this.state == 3) {
            // slipping away: twice as fast and down
            step <<= 1;
            this.y += 2;
        }

        if (this.direction == 2) {
            this.x -= step;
        } else {
            this.x += step;
        }
    }

    /**
     * On the hook; a treasure opens into gold.
     */
    public void hook() {
        this.state = 1;
        if (this.type == 9) {
            // Gold is no longer a fish or a treasure by type. Its image is a single frame, so
            // imageWidth is the whole width; the hit box is unchanged.
            this.type = 100;
            this.score = TREASURE_GOLD;
            this.image = GameCanvas.fish91Image;
            this.imageWidth = this.image.getWidth();
        }
    }

    public void escape() {
        this.state = 3;
    }

    public void explode() {
        this.state = 2;
        this.explodeTimer = 0;
    }

    public void stun() {
        this.stunTimer = STUN_FRAMES;
    }

    // swum past the far side of the world, or sunk below the screen
    public boolean isOutside(int worldWidth) {
        // A hooked fish never counts as outside.
        if (this.state == 1) {
            return false;
        }

        // It must be 20 pixels past either edge; x is the left side, so the left test also
        // subtracts imageWidth.
        return this.direction == 3 && this.x > worldWidth + 20 || this.direction == 2 && this.x < -this.imageWidth - 20 || this.y > GameCanvas.screenHeight;
    }

    public void draw(Graphics graphics, int cameraX, int cameraY, int offsetX, int offsetY) {
        int drawX = this.x - cameraX + offsetX;
        int drawY = this.y - cameraY + offsetY;
        if (this.state == 2) {
            Image blast = GameCanvas.fish92Image;
            Util.drawImage(graphics, blast, drawX + (this.imageWidth - blast.getWidth() >> 1), drawY + (this.height - blast.getHeight() >> 1), 0);
            return;
        }

        // Gold is drawn whole and never mirrored.
        if (this.type >= 100) {
            Util.drawImage(graphics, this.image, drawX, drawY, 0);
            return;
        }

        int frame = (this.animFrame >> 2) % 4;
        if (this.state == 1 || this.type == 10 && this.mode == 2) {
            frame = 4;
        } else if (this.type == 10) {
            // A shark uses frames 0 and 1 with its mouth shut and frames 2 and 3 with it open.
            frame = this.mode * 2 + (this.animFrame >> 2) % 2;
        }

        int transform = 0;
        if (this.direction == 2) {
            transform = Sprite.TRANS_MIRROR;
        }

        Util.drawFrame(graphics, this.image, frame, this.imageWidth, this.height, transform, drawX, drawY);
        if (this.stunTimer > 0) {
            Image stars = GameCanvas.starsImage0;
            // The stars alternate every four frames of the global counter.
            if ((Util.frame >> 2) % 2 == 1) {
                stars = GameCanvas.starsImage1;
            }

            Util.drawImage(graphics, stars, drawX + (this.imageWidth - stars.getWidth() >> 1), drawY - stars.getHeight(), 0);
        }

        // a warning over a shark about to bite
        if (this.type == 10 && this.mode == 1) {
            Util.drawImage(graphics, GameCanvas.careImage, drawX + (this.imageWidth >> 1), drawY - 16, 0);
        }
    }
}
