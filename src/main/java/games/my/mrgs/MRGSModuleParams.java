package games.my.mrgs;

/**
 * Settings of one module of the SDK, handed to that module when the service starts.
 */
public interface MRGSModuleParams {
    /**
     * Gives a separate instance, so the caller's object can change without touching the module's.
     */
    MRGSModuleParams copy();
}
