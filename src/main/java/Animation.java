/**
 * A frame list: the sprite cells one unit shows in turn (for the ball, offsets added to its base
 * bob). frames may hold more entries than frameCount uses.
 */
public class Animation {
    public int[] frames;
    public int frameCount;

    public Animation(int capacity) {
        frames = new int[capacity];
    }
}
