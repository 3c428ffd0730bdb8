/*
 * Scrolls one line of text left through a clipped window: start() sets it at the window's right
 * edge, update() moves it speed pixels a frame, and isFinished() holds once it has fully left.
 * Call layout() first, or textWidth stays zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text that moves from the right edge of its width to the left until it has
 * passed.
 */
public class Marquee {
    String text;
    int width;
    int speed;
    int textWidth;
    int offset;

    public Marquee(String text, int width, int speed) {
        this.text = text;
        this.width = width;
        this.speed = speed;
    }

    public void layout() {
        this.textWidth = Device.font.stringWidth(this.text);
    }

    public void start() {
        this.offset = this.width;
    }

    public void update() {
        this.offset -= this.speed;
    }

    public boolean isFinished() {
        return this.offset < -this.textWidth;
    }

    public void draw(Graphics graphics, int x, int y, int rgb, int outlineRgb, int style) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Narrows the caller's clip, saved above and restored after drawing, with one spare pixel
        // above and below for the outline.
        graphics.clipRect(x, y - 1, this.width, Device.font.getHeight() + 2);
        Util.drawText(graphics, this.text, x + this.offset, y, rgb, outlineRgb, style);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
