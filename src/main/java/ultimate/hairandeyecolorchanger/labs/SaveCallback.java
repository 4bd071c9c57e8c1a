/*
 * Receives the saved location and whether the bitmap was written.
 */
package ultimate.hairandeyecolorchanger.labs;

interface SaveCallback {
    void onSaved(String path, boolean success);
}
