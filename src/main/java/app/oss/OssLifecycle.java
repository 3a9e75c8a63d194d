/*
 * Declares the two teardown calls, cancel and onDestroy, shared by the downloaders and storage
 * helpers.
 */
package app.oss;

public interface OssLifecycle {

    void cancel();

    void onDestroy();

}
