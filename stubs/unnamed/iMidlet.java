/*
 * Stand-in for the distributor's MIDlet wrapper, which can't be had: only the member that
 * MainPRG.destroyApp calls. Its end-of-game hook has nothing to hand on to here.
 */
package unnamed;

public class iMidlet {

    /** Called once when the game ends; the wrapper's end screen is not rebuilt. */
    public static void fxEnd() {
        System.out.println("iMidlet.fxEnd");
    }
}
