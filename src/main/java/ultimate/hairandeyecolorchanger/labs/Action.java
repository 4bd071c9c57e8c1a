/*
 * Declares a one-method callback, perform, that takes no arguments and returns nothing.
 */
package ultimate.hairandeyecolorchanger.labs;

interface Action {
    void perform();
}
