/**
 * One roster entry of a team, as SeasonData reads it from /dat/team and the TEAM stores, with
 * the match state that saveOrLoadUnits copies to and from its unit.
 */
public class Player {
    public String name = "";
    public String teamCode = "";
    public int rating;
    public int speed;
    public int stamina;
    public int shooting;
    public int passing;
    public int defense;
    public String position = "";
    public int number;
    public int yellowCards;
    public int redCards;
    public boolean injured;
    public boolean starter;
    public int suspension;
    public boolean substitutedOut;
    public boolean substitutedIn;
    public int goals;
    public int assists;
    public int fouls;
    public int actionCount;
    public int energy;
    public int facing;
    public int kickTimer;
    public int passTimer;
    public int shotTimer;
    public int gripTimer;
    public int jumpTimer;
    public int fatigue;
    public int speedBoost;
}
