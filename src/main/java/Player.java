/**
 * One roster entry of a team, as SeasonData reads it from /dat/team and the TEAM stores.
 */
public class Player {
    public String name = "";
    public String nation = "";
    public int rating;
    public int speed;
    public int stamina;
    public int shooting;
    public int passing;
    public int defense;
}
