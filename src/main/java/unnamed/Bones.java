package unnamed;

// the bones a shark leaves of a fish it ate
public class Bones {
    /**
     * Plain fields with no behaviour of their own; the caller sets and advances them.
     */
    public int x;
    public int y;
    public int timer;
    public int direction;
}
