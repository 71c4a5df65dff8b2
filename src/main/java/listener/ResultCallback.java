/*
 * Single callback that hands a finished step's message string back.
 */
package listener;

public interface ResultCallback {
    void onResult(String message);
}
