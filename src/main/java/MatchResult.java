/**
 * A formation layout read from /dat/t<n>: its title and the spot of each player slot 1..11.
 */
public class MatchResult {
    public String title = "";
    public int[] x = new int[12];
    public int[] y = new int[12];
}
