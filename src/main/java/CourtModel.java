/**
 * The wire-frame court of the menus: vertices joined by lines, turned about its centre by
 * rotation degrees and projected with the canvas's camera into pointX and pointY.
 */
public class CourtModel {
    public static int lineCount;
    public BasketballCanvas renderer;
    public int rotation;
    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;
    public int[] pointX;
    public int[] pointY;
    public int[] lineFrom;
    public int[] lineTo;

    public CourtModel(BasketballCanvas renderer, boolean flag, int capacity) {
        this.renderer = renderer;
        lineCount = capacity;
        vertexX = new int[capacity];
        vertexY = new int[capacity];
        vertexZ = new int[capacity];
        pointX = new int[capacity];
        pointY = new int[capacity];
        lineFrom = new int[capacity];
        lineTo = new int[capacity];
    }

    public void setVertex(int i, int x, int y, int z) {
        vertexX[i] = x;
        vertexY[i] = y;
        vertexZ[i] = z;
    }

    public void setEdge(int i, int from, int to) {
        lineFrom[i] = from;
        lineTo[i] = to;
    }

    /** A player's spot: the vertex, and a line from it to itself so that it shows as a dot. */
    public void setPosition(int i, int x, int y, int z) {
        setVertex(i, x, y, z);
        setEdge(i, i, i);
    }

    public void project() {
        for (int i = 0; i < lineCount; i++) {
            renderer.projectRotated(vertexX[i], vertexY[i], vertexZ[i], 0, 0, 0, 0, rotation, 0);
            pointX[i] = renderer.screenX;
            pointY[i] = renderer.screenY;
        }
    }
}
