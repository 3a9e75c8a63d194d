/*
 * Declares four state values, 0 to 3. Interface fields are implicitly public, static and final.
 */
package app.device.common;

public interface StateCodes {

    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;

}
