/**
 * Holds five public int fields and one boolean, with no behavior.
 */
public class Progress {

    public int current;
    public int losses;
    public int mode;
    public int best;
    public int previous;
    public boolean done;
}
