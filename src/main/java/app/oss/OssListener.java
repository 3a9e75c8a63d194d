/*
 * Callback contract with one no-argument notification method, onReady.
 */
package app.oss;

public interface OssListener {
    void onReady();
}
