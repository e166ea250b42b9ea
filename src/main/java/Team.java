/**
 * One side of a match: the end it plays toward, its score and fouls, the unit the player
 * controls (-1 for a team the game plays, -2 while parked for a restart) and its formation.
 */
public class Team {
    public int direction;
    public int controlled;
    public int[] candidates = new int[4];
    public int[] candidateDist = new int[4];
    public MatchResult positions = new MatchResult();
    public int formation;
    public int score;
    public int fouls;
    public int cooldown;
    public int bonus;
    public int pending;
    public boolean[] shootoutMade = new boolean[5];
    public int shootoutShot;
    public int extraCount;
    public int extraTotal;
    public int pendingSub = -1;
    public int emblem;
    public String teamName = "";
    public int form;
    public int substitutions;
}
