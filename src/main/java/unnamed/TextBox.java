package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a box. Lines break at '\n' and, when the next character would pass the
 * width, before that character, so Chinese text wraps per character. Text taller than the box
 * is moved up by the scroll methods.
 */
public class TextBox {
    // frames the text holds still at the top and at the end before it moves on
    static final int HOLD_FRAMES = 30;
    Vector lines = new Vector();
    int width;
    int height;
    int lineHeight;
    int speed;
    int offset;
    int holdTimer = HOLD_FRAMES;

    public TextBox(String text, int width, int height, int lineHeight, int speed, Font font) {
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.speed = speed;
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        // For example, width 20 with 8-pixel characters wraps "abc" into "ab" and "c".
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\n') {
                this.lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                continue;
            }

            int charWidth = font.charWidth(c);
            // A non-empty line is required, so a character wider than the box gets a line of its
            // own rather than an empty line.
            if (lineWidth + charWidth > width && line.length() > 0) {
                this.lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }

            line.append(c);
            lineWidth += charWidth;
        }

        // The last line is always added: empty text gives one empty line, and a trailing '\n'
        // gives an empty last line.
        this.lines.addElement(line.toString());
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Text taller than the box moves up speed pixels a frame until its last line shows, holds,
     * then starts again from the top. Text that fits stays still.
     */
    public void scroll() {
        // How far the text overflows: 5 lines of 12 in a box 40 high give 20.
        int end = this.lines.size() * this.lineHeight - this.height;
        if (end <= 0) {
            return;
        }

        // The text holds at the top at first and after each restart, and holds at the end once
        // clamped there before it jumps back.
        if (this.holdTimer > 0) {
            --this.holdTimer;
        } else if (this.offset >= end) {
            this.offset = 0;
            this.holdTimer = HOLD_FRAMES;
        } else {
            this.offset += this.speed;
            if (this.offset >= end) {
                this.offset = end;
                this.holdTimer = HOLD_FRAMES;
            }
        }
    }

    /**
     * Moves the text up steadily; once the last line has left the box it comes round again.
     */
    public void autoScroll() {
        // Unlike scroll(), this moves even text that fits, until every line has gone past the top.
        this.offset += this.speed;
        if (this.offset > this.lines.size() * this.lineHeight) {
            this.offset = 0;
        }
    }

    public void draw(Graphics graphics, int x, int y, int rgb, int outlineRgb, int style) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The clip is widened by a pixel on each side for the outline.
        graphics.clipRect(x - 1, y, this.width + 2, this.height);
        for (int i = 0; i < this.lines.size(); ++i) {
            int lineY = y + this.lineHeight * i - this.offset;
            // Only lines that overlap the box are drawn.
            if (lineY + this.lineHeight > y && lineY < y + this.height) {
                Util.drawText(graphics, (String) this.lines.elementAt(i), x, lineY, rgb, outlineRgb, style);
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
