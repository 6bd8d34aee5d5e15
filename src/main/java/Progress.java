/**
 * Holds counters only; every field starts at 0 or false.
 */
public class Progress {

    public int wins;
    public int losses;
    public int streak;
    public int best;
    public int total;
    public boolean done;
}
