package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player's boat. It moves along the surface (y is the waterline) and lets its hook down and
 * back up. What the hook catches stays in the game's fish list, pinned to the hook, until
 * deliver() hands it over at the bank.
 */
public class Boat {
    // how many fish each boat level holds
    static final int[] CAPACITIES = {4, 6, 8, 10};
    // how deep the hook goes below the waterline, and how fast, for each hook level
    static final int[] HOOK_DEPTHS = {140, 150, 160, 170};
    /**
     * Each of these arrays has one entry per level, so setLevel and setHookLevel take 0 to 3 only.
     */
    static final int[] HOOK_SPEEDS = {4, 5, 6, 7};
    // the raised hook hangs just under the waterline
    static final int HOOK_TOP = 10;
    // frames of the hand-over, while the catch arcs to the bucket
    static final int DELIVER_FRAMES = 10;
    public int x;
    public int y;
    public int width;
    public int height;
    // 0 still, 1 moving, 3 handing over the catch
    public byte state;
    // 2 left, 3 right
    public byte direction = 3;
    // 0 up, 1 going down, 2 coming up
    public byte hookState;
    public int catchCount;
    public int capacity;
    public int hookOffsetX;
    public int hookOffsetY = HOOK_TOP;
    public int hookWidth;
    public int hookHeight;
    public int animFrame;
    int level;
    int hookDepth;
    int hookSpeed;
    Image image;
    Image hookImage;
    Vector catches = new Vector();
    Rect bounds = new Rect();
    Rect hookBounds = new Rect();

    /**
     * The boat image holds one frame per boat level, side by side; each player has their own.
     */
    public Boat(int playerType) {
        this.image = Util.loadImage("/boat" + playerType + ".png");
        this.hookImage = Util.loadImage("/hook.png");
        // There is one frame per entry of CAPACITIES, so the image must hold exactly that many
        // frames side by side.
        this.width = this.image.getWidth() / CAPACITIES.length;
        this.height = this.image.getHeight();
        this.hookWidth = this.hookImage.getWidth();
        this.hookHeight = this.hookImage.getHeight();
        // This centres the hook under the boat; the shift binds looser than the minus. For
        // example, width 60 and hook 10 give 25.
        this.hookOffsetX = this.width - this.hookWidth >> 1;
        // The hull box is inset 10 pixels on each side of the image.
        this.bounds.x = 10;
        this.bounds.width = this.width - 20;
        this.bounds.height = this.height;
        this.setLevel(0);
        this.setHookLevel(0);
    }

    /**
     * The level also picks the frame drawn. catchCount is left as it is.
     */
    public void setLevel(int level) {
        this.level = level;
        this.capacity = CAPACITIES[level];
    }

    public void setHookLevel(int level) {
        this.hookDepth = HOOK_DEPTHS[level];
        this.hookSpeed = HOOK_SPEEDS[level];
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    // the hull, relative to x
    public Rect getBounds() {
        return this.bounds;
    }

    // the hook, relative to x and y
    public Rect getHookBounds() {
        // The same Rect is filled in on every call, so a caller that keeps it sees it change.
        this.hookBounds.x = this.hookOffsetX;
        this.hookBounds.y = this.hookOffsetY;
        this.hookBounds.width = this.hookWidth;
        this.hookBounds.height = this.hookHeight;
        return this.hookBounds;
    }

    public void dropHook() {
        // A drop while the hook is already moving is ignored.
        if (this.hookState == 0) {
            this.hookState = 1;
        }
    }

    public void update() {
        ++this.animFrame;
        if (this.hookState == 1) {
            // The descent is clamped to the depth. For example, speed 4 from 10 takes 33 frames:
            // the last step lands at 142 and is set back to 140.
            this.hookOffsetY += this.hookSpeed;
            if (this.hookOffsetY >= this.hookDepth) {
                this.hookOffsetY = this.hookDepth;
                this.hookState = 2;
            }
        } else if (this.hookState == 2) {
            this.hookOffsetY -= this.hookSpeed;
            if (this.hookOffsetY <= HOOK_TOP) {
                this.hookOffsetY = HOOK_TOP;
                this.hookState = 0;
            }
        }

        // deliver() resets animFrame to 0, so the hand-over ends DELIVER_FRAMES updates later.
        if (this.state == 3 && this.animFrame >= DELIVER_FRAMES) {
            this.state = 0;
        }
    }

    // the moving hook touches a free fish
    public boolean hitsHook(Fish fish) {
        // The hook counts while going down and while coming up, but only against swimming fish
        // (state 0), in world coordinates.
        return this.hookState != 0 && fish.state == 0 && Util.intersects(this.x + this.hookOffsetX, this.y + this.hookOffsetY, this.hookWidth, this.hookHeight,
                fish.x + fish.boxOffsetX, fish.y + fish.boxOffsetY, fish.width, fish.height);
    }

    // the hook can take the fish: it touches it and the boat has room
    public boolean hooks(Fish fish) {
        return this.catchCount < this.capacity && this.hitsHook(fish);
    }

    // the catch is kept and the hook reels in
    public void addCatch(Fish fish) {
        this.catches.addElement(fish);
        ++this.catchCount;
        // A catch turns the hook round at once; on the way up it can still take more fish until
        // the boat is full.
        this.hookState = 2;
    }

    /**
     * Treasure blew up on the hook: the catch slips off and the hook reels in.
     */
    public void onBombHit() {
        // The fish are set to slip away but are left for the game to move; only this boat's list
        // is emptied.
        for (int i = 0; i < this.catches.size(); ++i) {
            ((Fish) this.catches.elementAt(i)).escape();
        }

        this.catches.removeAllElements();
        this.catchCount = 0;
        this.hookState = 2;
    }

    /**
     * Hands the catch over at the bank: each fish is collected and leaves the water, and the boat
     * shows the hand-over for DELIVER_FRAMES frames.
     */
    public void deliver() {
        for (int i = 0; i < this.catches.size(); ++i) {
            Fish fish = (Fish) this.catches.elementAt(i);
            // Both flags are set so the fish counts as earned and also leaves the water.
            fish.collected = true;
            fish.removed = true;
        }

        this.catches.removeAllElements();
        this.catchCount = 0;
        this.state = 3;
        this.animFrame = 0;
    }

    public void draw(Graphics graphics, int cameraX, int cameraY, int offsetX, int offsetY) {
        int drawX = this.x - cameraX + offsetX;
        int drawY = this.y - cameraY + offsetY;
        // The image's bottom edge sits HOOK_TOP below the waterline, level with the raised hook,
        // and the line runs from the image's top.
        int top = drawY + HOOK_TOP - this.height;
        int transform = 0;
        if (this.direction == 2) {
            transform = Sprite.TRANS_MIRROR;
        }

        Util.drawFrame(graphics, this.image, this.level, this.width, this.height, transform, drawX, top);
        int lineX = drawX + this.hookOffsetX + (this.hookWidth >> 1);
        graphics.setColor(16777215);
        graphics.drawLine(lineX, top, lineX, drawY + this.hookOffsetY);
        Util.drawImage(graphics, this.hookImage, drawX + this.hookOffsetX, drawY + this.hookOffsetY, 0);
        // spray where the moving line cuts the water
        if (this.hookState != 0 && GameCanvas.sprayAnimation != null) {
            // The spray moves on every second frame and wraps at the animation's frame count.
            GameCanvas.sprayAnimation.draw(graphics, (this.animFrame >> 1) % GameCanvas.sprayAnimation.getFrameCount(), lineX, drawY + HOOK_TOP);
        }

        // The flag shows only once the boat has no room left.
        if (this.catchCount >= this.capacity) {
            Util.drawImage(graphics, GameCanvas.fullFlagImage, drawX + (this.width >> 1), top - 10, 0);
        }
    }
}
