/*
 * Holder that cannot be instantiated, for the delegate through which loads of server data and
 * promo banners report their MRGSMap results.
 */
package games.my.mrgs;

/**
 * Data that the SDK's server keeps for the game.
 */
public final class MRGSServerData {

    private MRGSServerData() {
    }

    public interface MRGSServerDataDelegate {
        void loadPromoBannersDidFinished(MRGSMap data);

        void loadServerDataDidFinished(MRGSMap data);
    }
}
