package games.my.mrgs.support.internal.api.data;

/**
 * The support's answers that the user has not read yet, and whether the user has ever written to
 * the support.
 */
public final class UnreadMessages {
    public final int unread;
    public final boolean hasUser;

    public UnreadMessages(int unread, boolean hasUser) {
        this.unread = unread;
        this.hasUser = hasUser;
    }

    @Override
    public String toString() {
        return "UnreadMessages{unread=" + unread + ", hasUser=" + hasUser + '}';
    }
}
