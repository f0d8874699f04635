/*
 * Lists each module's name and class name; MRGServiceImpl walks the values in declaration order
 * and loads each class with Class.forName.
 */
package games.my.mrgs.internal;

/**
 * The modules that the service starts. A module's class is found by its name, so a module that is
 * not in the build is skipped.
 */
public enum MRGSModules {
    NOTIFICATIONS("MRGSNotifications", "games.my.mrgs.notifications.internal.MRGSNotificationsModule"),
    BILLING("MRGSBilling", "games.my.mrgs.billing.MRGSBillingModule"),
    MYGAMES_SUPPORT("MRGSMyGamesSupport", "games.my.mrgs.support.MRGSMyGamesSupportModule");

    public final String moduleName;
    /**
     * The named class is made through its no-argument constructor and used as an
     * MRGSLifecycleModule.
     */
    public final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }
}
