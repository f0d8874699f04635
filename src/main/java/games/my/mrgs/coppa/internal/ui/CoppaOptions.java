/*
 * An immutable set of page file names and the restrict switch for one dialog, made only through
 * the Builder. Each setter of the Builder stores one value and returns the builder, so calls can
 * be chained. build copies all five values into a new CoppaOptions.
 */
package games.my.mrgs.coppa.internal.ui;

/**
 * The pages that one COPPA dialog shows, and whether its restrict page is on.
 */
public final class CoppaOptions {

    private final String birthdayFile;
    private final String emailFile;
    private final String checkFile;
    private final String restrictFile;
    private final boolean restrictEnabled;

    /**
     * The values are copied from the builder at build time, so changing the builder afterwards
     * does not alter options already built.
     */
    private CoppaOptions(final Builder builder) {
        this.birthdayFile = builder.birthdayFile;
        this.emailFile = builder.emailFile;
        this.checkFile = builder.checkFile;
        this.restrictFile = builder.restrictFile;
        this.restrictEnabled = builder.restrictEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBirthdayFile() {
        return birthdayFile;
    }

    public String getEmailFile() {
        return emailFile;
    }

    public String getCheckFile() {
        return checkFile;
    }

    public String getRestrictFile() {
        return restrictFile;
    }

    public boolean isRestrictEnabled() {
        return restrictEnabled;
    }

    public static final class Builder {
        private String birthdayFile;
        private String emailFile;
        private String checkFile;
        private String restrictFile;
        /**
         * An unset file stays null and restrict stays false; build does not check for missing
         * pages.
         */
        private boolean restrictEnabled;

        private Builder() {
        }

        public Builder setBirthdayFile(final String birthdayFile) {
            this.birthdayFile = birthdayFile;
            return this;
        }

        public Builder setEmailFile(final String emailFile) {
            this.emailFile = emailFile;
            return this;
        }

        public Builder setCheckFile(final String checkFile) {
            this.checkFile = checkFile;
            return this;
        }

        public Builder setRestrictFile(final String restrictFile) {
            this.restrictFile = restrictFile;
            return this;
        }

        public Builder setRestrictEnabled(final boolean restrictEnabled) {
            this.restrictEnabled = restrictEnabled;
            return this;
        }

        /**
         * Each call makes a new object, so one builder can produce several options that differ in
         * the values set between calls.
         */
        public CoppaOptions build() {
            return new CoppaOptions(this);
        }
    }
}
