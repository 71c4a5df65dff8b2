/*
 * Receives processed data together with the far and near image strings.
 */
package listener;

public interface ResultListener {
    void onResult(String ppProcessData, String farImage, String nearImage);
}
