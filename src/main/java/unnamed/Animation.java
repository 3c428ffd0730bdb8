package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation read from a text file of whole numbers, seven to a frame: the image index,
 * the x, y, width and height of the frame in that image, and the x and y offset of the frame
 * from the point it is drawn at.
 */
public class Animation {
    Image[] images;
    int[] frames;

    /**
     * Any character that is not a digit or '-' separates numbers. A '-' with no digits after it
     * adds 0.
     */
    public static Animation load(String path, String[] imagePaths) {
        Animation animation = new Animation();
        animation.images = new Image[imagePaths.length];
        for (int i = 0; i < imagePaths.length; ++i) {
            animation.images[i] = Util.loadImage(imagePaths[i]);
        }

        Vector numbers = new Vector();
        try {
            InputStream in = Animation.class.getResourceAsStream(path);
            int c = in.read();
            // For example, "0 1 2 30 40 -5 -6" is one frame: image 0, region 1,2 30x40, drawn 5
            // left and 6 up.
            while (c != -1) {
                if (c == '-' || c >= '0' && c <= '9') {
                    boolean negative = c == '-';
                    int value = 0;
                    if (negative) {
                        c = in.read();
                    }

                    while (c >= '0' && c <= '9') {
                        value = value * 10 + c - '0';
                        c = in.read();
                    }

                    numbers.addElement(new Integer(negative ? -value : value));
                } else {
                    c = in.read();
                }
            }

            in.close();
        } catch (Exception e1) {
            // If the file is missing, getResourceAsStream gives null and the read throws, so
            // frames stays empty. A failure midway keeps the numbers read so far.
            Util.handleError(e1);
        }

        animation.frames = new int[numbers.size()];
        for (int i = 0; i < animation.frames.length; ++i) {
            animation.frames[i] = ((Integer) numbers.elementAt(i)).intValue();
        }

        return animation;
    }

    public int getFrameCount() {
        // A trailing group of fewer than seven numbers is dropped by the division.
        return this.frames.length / 7;
    }

    public void draw(Graphics graphics, int frame, int x, int y) {
        // frame must be below getFrameCount(); it does not wrap.
        int i = frame * 7;
        graphics.drawRegion(this.images[this.frames[i]], this.frames[i + 1], this.frames[i + 2], this.frames[i + 3], this.frames[i + 4], 0,
                x + this.frames[i + 5], y + this.frames[i + 6], Util.textAnchor);
    }
}
