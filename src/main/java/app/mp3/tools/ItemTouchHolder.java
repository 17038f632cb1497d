/*
 * Hooks a view holder gets when it is picked up and when it is released.
 */
package app.mp3.tools;

public interface ItemTouchHolder {
    void onItemSelected();

    void onItemClear();
}
