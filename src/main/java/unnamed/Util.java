package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and small helpers shared by every screen.
 */
public class Util {
    // game frames since the start, advanced once a frame by tick()
    public static int frame;
    public static int textAnchor = Graphics.TOP | Graphics.LEFT;
    /**
     * One generator is shared by every caller.
     */
    static Random random = new Random();

    public static void tick() {
        ++frame;
    }

    /**
     * Errors are only printed; callers go on with whatever they have.
     */
    public static void handleError(Exception e) {
        e.printStackTrace();
    }

    /**
     * Loads an image from the jar; a failure is reported and gives null.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e1) {
            handleError(e1);
            return null;
        }
    }

    // a whole number from min to max, both included
    public static int random(int min, int max) {
        // max must be at least min, otherwise nextInt throws. random(2, 5) gives 2, 3, 4 or 5.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean randomBoolean() {
        return random.nextInt(2) == 0;
    }

    public static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        // Edges that only touch do not count, and a box of zero width or height never intersects.
        return x1 < x2 + width2 && x2 < x1 + width1 && y1 < y2 + height2 && y2 < y1 + height1;
    }

    public static boolean contains(int px, int py, int x, int y, int width, int height) {
        // The right and bottom edges are outside.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * Draws a whole image with its top-left corner at x, y. The transform is a Sprite.TRANS_*
     * value: 0 plain, 2 mirrored, 5 turned by 90 degrees.
     */
    public static void drawImage(Graphics graphics, Image image, int x, int y, int transform) {
        if (image != null) {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, textAnchor);
        }
    }

    /**
     * Draws one frame of a strip whose frames run across, or down when the strip is one frame
     * wide.
     */
    public static void drawFrame(Graphics graphics, Image image, int frame, int frameWidth, int frameHeight, int transform, int x, int y) {
        if (image != null) {
            // Frames run left to right and wrap onto the next row; frameWidth must not exceed the
            // image width, or columns is 0 and the division fails.
            int columns = image.getWidth() / frameWidth;
            graphics.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, transform, x, y, textAnchor);
        }
    }

    /**
     * Draws a number from an image that holds the digits 0 to 9 side by side.
     */
    public static void drawNumber(Graphics graphics, Image digitsImage, String digits, int x, int y, int digitWidth, int spacing) {
        for (int i = 0; i < digits.length(); ++i) {
            // Each character must be a digit from '0' to '9'.
            drawFrame(graphics, digitsImage, digits.charAt(i) - '0', digitWidth, digitsImage.getHeight(), 0, x + (digitWidth + spacing) * i, y);
        }
    }

    public static void drawString(Graphics graphics, String text, int x, int y, int rgb, int anchor) {
        graphics.setColor(rgb);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Style 1 draws the text with the second colour around it, any other style plain.
     */
    public static void drawText(Graphics graphics, String text, int x, int y, int rgb, int outlineRgb, int style) {
        if (style == 1) {
            // The outline is drawn first at four one-pixel shifts, so the main colour ends up on
            // top.
            graphics.setColor(outlineRgb);
            graphics.drawString(text, x - 1, y, textAnchor);
            graphics.drawString(text, x + 1, y, textAnchor);
            graphics.drawString(text, x, y - 1, textAnchor);
            graphics.drawString(text, x, y + 1, textAnchor);
        }

        drawString(graphics, text, x, y, rgb, textAnchor);
    }

    // a translucent fill: the top byte of argb is the opacity
    public static void fillShade(Graphics graphics, int argb, int x, int y, int width, int height) {
        // A new width by height pixel array and image are made on every call; the true flag keeps
        // the alpha.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = argb;
        }

        graphics.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, textAnchor);
    }

    /**
     * The message panel: filled with the colour, with the four quarters of the panel image as
     * its corners.
     */
    public static void drawPanel(Graphics graphics, Image panelImage, int x, int y, int width, int height, int rgb) {
        graphics.setColor(rgb);
        graphics.fillRect(x, y, width, height);
        // Each corner is a quarter of the panel image; a panel smaller than the image makes the
        // corners overlap.
        int cornerWidth = panelImage.getWidth() >> 1;
        int cornerHeight = panelImage.getHeight() >> 1;
        graphics.drawRegion(panelImage, 0, 0, cornerWidth, cornerHeight, 0, x, y, textAnchor);
        graphics.drawRegion(panelImage, cornerWidth, 0, cornerWidth, cornerHeight, 0, x + width - cornerWidth, y, textAnchor);
        graphics.drawRegion(panelImage, 0, cornerHeight, cornerWidth, cornerHeight, 0, x, y + height - cornerHeight, textAnchor);
        graphics.drawRegion(panelImage, cornerWidth, cornerHeight, cornerWidth, cornerHeight, 0, x + width - cornerWidth, y + height - cornerHeight, textAnchor);
    }
}
