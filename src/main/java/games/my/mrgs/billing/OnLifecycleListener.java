/*
 * Lets MRGSBillingModule forward app start and stop to a billing that implements it.
 */
package games.my.mrgs.billing;

/**
 * A billing that hears when the app comes to the front and goes to the background.
 */
public interface OnLifecycleListener {
    void onStart();

    void onStop();
}
