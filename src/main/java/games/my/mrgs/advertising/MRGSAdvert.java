/*
 * The class has a private constructor and no members, so it is a type only and nothing can create
 * one.
 */
package games.my.mrgs.advertising;

/**
 * An advertising placement of the SDK. The game keeps fields of this type but shows no SDK
 * advertising, so no placement is ever made.
 */
public final class MRGSAdvert {
    private MRGSAdvert() {
    }
}
