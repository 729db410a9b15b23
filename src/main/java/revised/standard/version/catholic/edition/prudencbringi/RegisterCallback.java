/*
 * Reports a push registration's result text on success or failure.
 */
package revised.standard.version.catholic.edition.prudencbringi;

interface RegisterCallback {
    void onSuccess(String response);
    void onFailure(String response);
}
