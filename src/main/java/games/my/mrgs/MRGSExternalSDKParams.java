/*
 * Holds the settings for each external service in its own public nullable field, all unset by
 * default. Each nested params class is built through a static init factory, which passes its
 * required value to a Preconditions check before calling a package-private constructor. Optional
 * settings are then changed through setters. Every nested class implements MRGSModuleParams.copy,
 * in most cases through a copy constructor that copies each field. Since the fields are
 * primitives, strings or enums, later setter calls on a copy never reach the source.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.utils.Preconditions;

@SuppressWarnings("unused")
public final class MRGSExternalSDKParams {

    // apps flyer
    @Nullable
    public AppsFlyerParams appsFlyerParams;

    // my.games sdk
    // can be nil
    @Nullable
    public MyGamesAuthParams myGamesAuthParams;

    // google
    @Nullable
    public GooglePlayGamesParams googlePlayGamesParams;

    // facebook login
    // can be nil
    @Nullable
    public FacebookParams facebookParams;

    // Amazon SDK params
    @Nullable
    public AmazonAuthParams amazonAuthParams;

    // GameCenter params
    @Nullable
    public GameCenterParams gameCenterParams;

    // Samsung billing params
    @Nullable
    public SamsungBillingParams samsungBillingParams;

    /**
     * Private, and this class shows no factory for itself, so only code inside this class can
     * create an instance.
     */
    private MRGSExternalSDKParams() {
    }

    /**
     * The clientId is required and fixed once built, while host and the dev flag are optional and
     * default to null and false.
     */
    public static final class MyGamesAuthParams implements MRGSModuleParams {
        private final String clientId;
        private boolean isDevEnvironment;
        /**
         * Left package-private rather than private, so code in this package can assign host
         * directly as well as through setHost.
         */
        String host;

        /**
         * Unlike init, this constructor runs no Preconditions check, so callers in this package
         * can build an instance with a null or empty clientId.
         */
        MyGamesAuthParams(String _clientId) {
            clientId = _clientId;
        }

        /**
         * Passes clientId to Preconditions.checkStringNotEmpty before constructing, so this
         * factory is the only entry point that checks the id.
         */
        public static MyGamesAuthParams init(@NonNull String clientId) {
            Preconditions.checkStringNotEmpty(clientId, "MyGames clientId cannot be null or empty.");
            return new MyGamesAuthParams(clientId);
        }

        @NonNull
        public String getClientId() {
            return clientId;
        }

        public String getHost() {
            return host;
        }

        public boolean isDevEnvironment() {
            return isDevEnvironment;
        }

        public void setDevEnvironment(boolean devEnvironment) {
            isDevEnvironment = devEnvironment;
        }

        public void setHost(String host) {
            this.host = host;
        }

        @Override
        public String toString() {
            return "MyGamesAuthParams{" +
                    "clientId='" + clientId + '\'' +
                    ", host=" + host +
                    ", isDevEnvironment=" + isDevEnvironment +
                    '}';
        }

        @NonNull
        @Override
        public MyGamesAuthParams copy() {
            return new MyGamesAuthParams(this);
        }

        /**
         * Copies all three fields; a field added to this class must also be copied here, or copy()
         * will silently drop its value.
         */
        MyGamesAuthParams(MyGamesAuthParams from) {
            clientId = from.clientId;
            host = from.host;
            isDevEnvironment = from.isDevEnvironment;
        }
    }

    /**
     * The clientId is required, while the login type and sign-in options are optional and default
     * to TOKEN and GAMES_SIGN_IN.
     */
    public static final class GooglePlayGamesParams implements MRGSModuleParams {

        private final String clientId;
        private LoginType loginType = LoginType.TOKEN;
        private SignInOptions signInOptions = SignInOptions.GAMES_SIGN_IN;

        public enum LoginType {
            TOKEN,
            SERVER_AUTH_CODE
        }

        public enum SignInOptions {
            SIGN_IN,
            GAMES_SIGN_IN
        }

        GooglePlayGamesParams(@NonNull String _clientId) {
            clientId = _clientId;
        }

        public static GooglePlayGamesParams init(@NonNull String _clientId) {
            Preconditions.checkStringNotEmpty(_clientId, "GooglePlayGames clientId cannot be null or empty");
            return new GooglePlayGamesParams(_clientId);
        }

        public @NonNull String getClientId() {
            return clientId;
        }

        public @NonNull LoginType getLoginType() {
            return loginType;
        }

        public @NonNull SignInOptions getSignInOptions() {
            return signInOptions;
        }

        /**
         * Checks for null through Preconditions, so getLoginType can keep its NonNull promise; the
         * same holds for setSignInOptions and getSignInOptions.
         */
        public void setLoginType(@NonNull LoginType loginType) {
            Preconditions.checkNotNull(loginType, "LoginType cannot be null");
            this.loginType = loginType;
        }

        public void setSignInOptions(@NonNull SignInOptions signInOptions) {
            Preconditions.checkNotNull(signInOptions, "SignInOptions cannot be null");
            this.signInOptions = signInOptions;
        }

        @Override
        public String toString() {
            return "GooglePlayGamesParams{" +
                    "clientId='" + clientId + '\'' +
                    ", loginType=" + loginType +
                    ", signInOptions=" + signInOptions +
                    '}';
        }

        @NonNull @Override
        public GooglePlayGamesParams copy() {
            return new GooglePlayGamesParams(this);
        }

        /**
         * Copies the clientId and both enum settings, so a copy keeps any login type or sign-in
         * option set on the source.
         */
        GooglePlayGamesParams(@NonNull GooglePlayGamesParams from) {
            clientId = from.clientId;
            loginType = from.loginType;
            signInOptions = from.signInOptions;
        }
    }

    /**
     * Carries only a final appId and has no setters, so after construction its state never changes
     * and a copy is equal in value to the source.
     */
    public static final class FacebookParams implements MRGSModuleParams {
        private final String appId;

        FacebookParams(String _appId) {
            appId = _appId;
        }

        /**
         * Passes appId to Preconditions.checkStringNotEmpty before constructing, so the empty-id
         * check applies only on this path and not to the package-private constructors.
         */
        public static FacebookParams init(@NonNull String _appId) {
            Preconditions.checkStringNotEmpty(_appId, "Facebook appId cannot be null or empty.");
            return new FacebookParams(_appId);
        }

        @NonNull
        public String getAppId() {
            return appId;
        }

        @Override
        public String toString() {
            return "FacebookParams{" +
                    "appId='" + appId + '\'' +
                    '}';
        }

        @NonNull
        @Override
        public FacebookParams copy() {
            return new FacebookParams(this);
        }

        FacebookParams(FacebookParams from) {
            appId = from.appId;
        }
    }

    /**
     * The devKey is required and fixed, while the invite link and five flags are optional settings
     * with the defaults given below.
     */
    public static final class AppsFlyerParams implements MRGSModuleParams {
        private final String devKey;
        private String appInviteOneLink;
        private boolean isDebuggable = false;
        private boolean isForwardMetricsEnabled = false;
        /**
         * The only flag in this class that defaults to true; the other four start false.
         */
        private boolean isForwardPaymentsEnabled = true;
        private boolean forwardUserIdEnabled = false;
        private boolean waitForCustomerUserIdEnabled = false;

        AppsFlyerParams(String _devKey) {
            devKey = _devKey;
        }

        public static AppsFlyerParams init(@NonNull String _devKey) {
            Preconditions.checkStringNotEmpty(_devKey, "AppsFlyer devKey cannot be null or empty.");
            return new AppsFlyerParams(_devKey);
        }

        public String getAppInviteOneLink() {
            return appInviteOneLink;
        }

        public String getDevKey() {
            return devKey;
        }

        public boolean getForwardUserIdEnabled() {
            return this.forwardUserIdEnabled;
        }

        public boolean getWaitForCustomerUserIdEnabled() {
            return this.waitForCustomerUserIdEnabled;
        }

        public boolean isDebuggable() {
            return isDebuggable;
        }

        public boolean isForwardMetricsEnabled() {
            return isForwardMetricsEnabled;
        }

        public boolean isForwardPaymentsEnabled() {
            return isForwardPaymentsEnabled;
        }

        /**
         * Takes any value, including null, without a check, and getAppInviteOneLink returns it
         * unchanged.
         */
        public void setAppInviteOneLink(String appInviteOneLink) {
            this.appInviteOneLink = appInviteOneLink;
        }

        public void setDebuggable(boolean debuggable) {
            isDebuggable = debuggable;
        }

        public void setForwardMetricsEnabled(boolean forwardMetricsEnabled) {
            isForwardMetricsEnabled = forwardMetricsEnabled;
        }

        public void setForwardPaymentsEnabled(boolean forwardPaymentsEnabled) {
            isForwardPaymentsEnabled = forwardPaymentsEnabled;
        }

        public void setForwardUserIdEnabled(boolean forwardUserIdEnabled) {
            this.forwardUserIdEnabled = forwardUserIdEnabled;
        }

        public void setWaitForCustomerUserIdEnabled(boolean waitForCustomerUserIdEnabled) {
            this.waitForCustomerUserIdEnabled = waitForCustomerUserIdEnabled;
        }

        @Override
        public String toString() {
            return "AppsFlyerParams{" +
                    "devKey='" + devKey + '\'' +
                    ", appInviteOneLink='" + appInviteOneLink + '\'' +
                    ", isDebuggable=" + isDebuggable +
                    ", isForwardMetricsEnabled=" + isForwardMetricsEnabled +
                    ", isForwardPaymentsEnabled=" + isForwardPaymentsEnabled +
                    ", forwardUserIdEnabled=" + forwardUserIdEnabled +
                    ", waitForCustomerUserIdEnabled=" + waitForCustomerUserIdEnabled +
                    '}';
        }

        @NonNull @Override
        public AppsFlyerParams copy() {
            return new AppsFlyerParams(this);
        }

        /**
         * Copies the devKey, the invite link and all five flags; a new setting added to this class
         * must be added here too, or copy() will reset it to its default.
         */
        AppsFlyerParams(AppsFlyerParams from) {
            devKey = from.devKey;
            appInviteOneLink = from.appInviteOneLink;
            isDebuggable = from.isDebuggable;
            isForwardMetricsEnabled = from.isForwardMetricsEnabled;
            isForwardPaymentsEnabled = from.isForwardPaymentsEnabled;
            forwardUserIdEnabled = from.forwardUserIdEnabled;
            waitForCustomerUserIdEnabled = from.waitForCustomerUserIdEnabled;
        }
    }

    /**
     * Has no required value, so init takes no argument and runs no check; the only setting is a
     * test-mode flag that defaults to false.
     */
    public static final class GameCenterParams implements MRGSModuleParams {
        private boolean isTestMode = false;

        GameCenterParams() {
        }

        public static GameCenterParams init() {
            return new GameCenterParams();
        }

        public boolean isTestMode() {
            return isTestMode;
        }

        public void setTestMode(boolean testMode) {
            isTestMode = testMode;
        }

        @Override
        public String toString() {
            return "GameCenterParams{" +
                    "isTestMode=" + isTestMode +
                    '}';
        }

        @NonNull @Override
        public GameCenterParams copy() {
            return new GameCenterParams(this);
        }

        /**
         * Copies the single test-mode flag.
         */
        GameCenterParams(@NonNull GameCenterParams from) {
            isTestMode = from.isTestMode;
        }
    }

    /**
     * Has no fields, so every instance is the same in value and toString returns a fixed string.
     */
    public static final class AmazonAuthParams implements MRGSModuleParams {
        AmazonAuthParams() {
        }

        public static AmazonAuthParams init() {
            return new AmazonAuthParams();
        }

        @Override
        public String toString() {
            return "AmazonAuthParams{}";
        }

        @NonNull
        @Override
        public AmazonAuthParams copy() {
            // With no state to carry over, copy constructs a new empty instance instead of going
            // through a copy constructor.
            return new AmazonAuthParams();
        }
    }

    /**
     * The operation mode is required and final, and no setter exists, so it can only be chosen at
     * construction.
     */
    public static final class SamsungBillingParams implements MRGSModuleParams {
        private final OperationMode operationMode;

        SamsungBillingParams(OperationMode _operationMode) {
            operationMode = _operationMode;
        }

        /**
         * Checks for null through Preconditions before constructing, so getOperationMode can keep
         * its NonNull promise for instances built through init.
         */
        public static SamsungBillingParams init(@NonNull OperationMode _operationMode) {
            Preconditions.checkNotNull(_operationMode, "Samsung operationMode cannot be null");
            return new SamsungBillingParams(_operationMode);
        }

        @NonNull
        public OperationMode getOperationMode() {
            return operationMode;
        }

        @Override
        public String toString() {
            return "SamsungBillingParams{" +
                    "operationMode=" + operationMode +
                    '}';
        }

        @NonNull @Override
        public SamsungBillingParams copy() {
            return new SamsungBillingParams(this);
        }

        /**
         * Copies the one enum field, so the copy has the same OperationMode as the source.
         */
        SamsungBillingParams(@NonNull SamsungBillingParams from) {
            operationMode = from.operationMode;
        }

        /**
         * Each constant carries a fixed string in modeName that differs from its Java name(); for
         * example, TEST_FAILURE has the modeName testFailure.
         */
        @SuppressWarnings("unused")
        public enum OperationMode {
            TEST_FAILURE("testFailure"), PRODUCTION("production"), TEST("test");

            public final String modeName;

            OperationMode(String mode) {
                modeName = mode;
            }
        }
    }
}
