/**
 * One point of the trail that follows a floating message.
 */
public class Particle {
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int color;
}
