/*
 * Holds a private tag constant and a method that does nothing.
 */
package app.geo;

public class TaskStub {

    private static final String TAG = "\u3e5d";

    public void noOp(){

    }
}
