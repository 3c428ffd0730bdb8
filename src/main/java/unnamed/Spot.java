package unnamed;

// where a magnet blast is drawn
public class Spot {
    /**
     * Plain coordinates with no behaviour of their own.
     */
    public int x;
    public int y;
}
