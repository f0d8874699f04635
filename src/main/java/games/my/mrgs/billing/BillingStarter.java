/*
 * FacebookCloudBilling and HuaweiBilling implement this to begin their store's readiness check.
 */
package games.my.mrgs.billing;

/**
 * A billing that connects to its store service when the billing starts.
 */
public interface BillingStarter {
    void startConnection();
}
