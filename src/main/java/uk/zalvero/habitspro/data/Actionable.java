/*
 * Callback that a menu item runs when it is selected.
 */
package uk.zalvero.habitspro.data;

public interface Actionable {
    void selectMenuItem();
}
