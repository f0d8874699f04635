package ru.pelraro.games.BattleCore;

/**
 * The game's settings of the services it uses.
 */
public class Configuration {
    public static final String MRGS_APP_ID = "battlecore";
    public static final String MRGS_SECRET = "battlecore-secret";
    public static final boolean MRGS_PUSH_ENABLED = true;
    public static final String SUPERSONIC_APP_KEY = "battlecore-rewarded-video";
}
