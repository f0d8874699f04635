/*
 * Holds the settings for a support screen as plain strings, two int themes and a boolean, and
 * moves them between Android components as a Parcelable. Callers fill the object through setters
 * and read it back through getters; nothing is checked or derived on the way. Crossing a Parcel
 * boundary goes through writeToParcel and back through CREATOR, which calls the private Parcel
 * constructor. Those two methods must read and write the fields in exactly the same order, because
 * a Parcel stores values by position only. The three error strings are the only fields that start
 * with non-empty defaults.
 */
package games.my.mrgs.support;

import android.os.Parcel;
import android.os.Parcelable;

public class MRGSMyGamesSupportParams implements Parcelable {

    /**
     * Fallback texts for the error strings. As field initializers they run for every instance,
     * from either constructor, so a caller who never calls the error setters still gets non-null
     * values. The Parcel constructor then replaces them with whatever was written, including null
     * if a setter stored null.
     */
    private static final String ERROR_MESSAGE_DEFAULT = "Fail to load page";
    private static final String ERROR_TITLE_DEFAULT = "Connection error";
    private static final String ERROR_BUTTON_DEFAULT = "OK";

    /**
     * Android finds this field by its exact name and type when it rebuilds the object from a
     * Parcel or Bundle. createFromParcel hands off to the private Parcel constructor, and newArray
     * only allocates an array whose slots are all null.
     */
    public static final Creator<MRGSMyGamesSupportParams> CREATOR = new Creator<MRGSMyGamesSupportParams>() {
        @Override
        public MRGSMyGamesSupportParams createFromParcel(Parcel source) {
            return new MRGSMyGamesSupportParams(source);
        }

        @Override
        public MRGSMyGamesSupportParams[] newArray(int size) {
            return new MRGSMyGamesSupportParams[size];
        }
    };


    /**
     * With the public constructor, every field starts as null, false or 0, except the three error
     * strings further down.
     */
    private String category;
    private String text;
    private String extraParam;
    private boolean fullscreen;
    private String localizationLanguage;

    private String requestRationalDialogText;
    private String requestRationalDialogHeader;
    /**
     * The theme fields are plain ints, so a theme that was never set arrives as 0 on both sides of
     * the Parcel.
     */
    private int requestRationalDialogTheme;
    private String requestRationalActivityClassName;

    private String requestSettingsDialogText;
    private String requestSettingsDialogHeader;
    private int requestSettingsDialogTheme;
    private String requestSettingsPositiveButton;
    private String requestSettingsNegativeButton;
    private String requestSettingsToastMessage;
    private String requestSettingClassName;
    private String errorMessage = ERROR_MESSAGE_DEFAULT;
    private String errorTitle = ERROR_TITLE_DEFAULT;
    private String errorButton = ERROR_BUTTON_DEFAULT;

    private String writePermissionRationaleTitle;
    private String writePermissionRationaleMessage;
    private String writePermissionRationaleOkButton;
    private String writePermissionRationaleCancelButton;

    private String writePermissionSettingsTitle;
    private String writePermissionSettingsMessage;
    private String writePermissionSettingsSettingsButton;
    private String writePermissionSettingsCancelButton;

    /**
     * Written first and read first in the Parcel, ahead of all the dialog texts.
     */
    private String code;

    /**
     * Leaves all configuration to the setters. They only assign, so any mix of null and non-null
     * values is accepted and carried through the Parcel as it is.
     */
    public MRGSMyGamesSupportParams() {
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getErrorButton() {
        return errorButton;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public String getLocalizationLanguage() {
        return localizationLanguage;
    }

    public String getRequestRationalActivityClassName() {
        return requestRationalActivityClassName;
    }

    public String getRequestRationalDialogHeader() {
        return requestRationalDialogHeader;
    }

    public String getRequestRationalDialogText() {
        return requestRationalDialogText;
    }

    public int getRequestRationalDialogTheme() {
        return requestRationalDialogTheme;
    }

    public String getRequestSettingClassName() {
        return requestSettingClassName;
    }

    public String getRequestSettingsDialogHeader() {
        return requestSettingsDialogHeader;
    }

    public String getRequestSettingsDialogText() {
        return requestSettingsDialogText;
    }

    public int getRequestSettingsDialogTheme() {
        return requestSettingsDialogTheme;
    }

    public String getRequestSettingsNegativeButton() {
        return requestSettingsNegativeButton;
    }

    public String getRequestSettingsPositiveButton() {
        return requestSettingsPositiveButton;
    }

    public String getRequestSettingsToastMessage() {
        return requestSettingsToastMessage;
    }

    public String getText() {
        return text;
    }

    public String getWritePermissionRationaleCancelButton() {
        return writePermissionRationaleCancelButton;
    }

    public String getWritePermissionRationaleMessage() {
        return writePermissionRationaleMessage;
    }

    public String getWritePermissionRationaleOkButton() {
        return writePermissionRationaleOkButton;
    }

    public String getWritePermissionRationaleTitle() {
        return writePermissionRationaleTitle;
    }

    public String getWritePermissionSettingsCancelButton() {
        return writePermissionSettingsCancelButton;
    }

    public String getWritePermissionSettingsMessage() {
        return writePermissionSettingsMessage;
    }

    public String getWritePermissionSettingsSettingsButton() {
        return writePermissionSettingsSettingsButton;
    }

    public String getWritePermissionSettingsTitle() {
        return writePermissionSettingsTitle;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorButton(String errorButton) {
        this.errorButton = errorButton;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setLocalizationLanguage(String localizationLanguage) {
        this.localizationLanguage = localizationLanguage;
    }

    public void setRequestRationalActivityClassName(String requestRationalActivityClassName) {
        this.requestRationalActivityClassName = requestRationalActivityClassName;
    }

    public void setRequestRationalDialogHeader(String requestRationalDialogHeader) {
        this.requestRationalDialogHeader = requestRationalDialogHeader;
    }

    public void setRequestRationalDialogText(String requestRationalDialogText) {
        this.requestRationalDialogText = requestRationalDialogText;
    }

    public void setRequestRationalDialogTheme(int requestRationalDialogTheme) {
        this.requestRationalDialogTheme = requestRationalDialogTheme;
    }

    public void setRequestSettingClassName(String requestSettingClassName) {
        this.requestSettingClassName = requestSettingClassName;
    }

    public void setRequestSettingsDialogHeader(String requestSettingsDialogHeader) {
        this.requestSettingsDialogHeader = requestSettingsDialogHeader;
    }

    public void setRequestSettingsDialogText(String requestSettingsDialogText) {
        this.requestSettingsDialogText = requestSettingsDialogText;
    }

    public void setRequestSettingsDialogTheme(int requestSettingsDialogTheme) {
        this.requestSettingsDialogTheme = requestSettingsDialogTheme;
    }

    public void setRequestSettingsNegativeButton(String requestSettingsNegativeButton) {
        this.requestSettingsNegativeButton = requestSettingsNegativeButton;
    }

    public void setRequestSettingsPositiveButton(String requestSettingsPositiveButton) {
        this.requestSettingsPositiveButton = requestSettingsPositiveButton;
    }

    public void setRequestSettingsToastMessage(String requestSettingsToastMessage) {
        this.requestSettingsToastMessage = requestSettingsToastMessage;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets all four write-permission rationale strings in one call. There are no separate setters
     * for them, so changing one means passing the other three again, and passing null for any of
     * them clears it.
     */
    public void setWritePermissionRationaleDialogParams(String writePermissionRationaleTitle,
                                                        String writePermissionRationaleMessage,
                                                        String writePermissionRationaleOkButton,
                                                        String writePermissionRationaleCancelButton) {
        this.writePermissionRationaleTitle = writePermissionRationaleTitle;
        this.writePermissionRationaleMessage = writePermissionRationaleMessage;
        this.writePermissionRationaleOkButton = writePermissionRationaleOkButton;
        this.writePermissionRationaleCancelButton = writePermissionRationaleCancelButton;
    }

    /**
     * Like the rationale setter, this replaces all four write-permission settings strings
     * together. Any argument left null stays null after a Parcel round trip.
     */
    public void setWritePermissionSettingsDialogParams(String writePermissionSettingsTitle,
                                                       String writePermissionSettingsMessage,
                                                       String writePermissionSettingsSettingsButton,
                                                       String writePermissionSettingsCancelButton) {
        this.writePermissionSettingsTitle = writePermissionSettingsTitle;
        this.writePermissionSettingsMessage = writePermissionSettingsMessage;
        this.writePermissionSettingsSettingsButton = writePermissionSettingsSettingsButton;
        this.writePermissionSettingsCancelButton = writePermissionSettingsCancelButton;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors. That matches
     * writeToParcel, which writes only strings, ints and one byte.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order, with no keys and no version marker, and ignores flags.
     * The private constructor reads by position, so adding, removing or reordering a field means
     * changing both methods in the same way; otherwise every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.requestRationalDialogText);
        dest.writeString(this.requestRationalDialogHeader);
        dest.writeString(this.requestSettingsDialogText);
        dest.writeString(this.requestSettingsDialogHeader);
        dest.writeString(this.requestSettingsPositiveButton);
        dest.writeString(this.requestSettingsNegativeButton);
        dest.writeString(this.requestSettingsToastMessage);
        dest.writeString(this.requestRationalActivityClassName);
        dest.writeString(this.requestSettingClassName);
        dest.writeString(this.writePermissionRationaleTitle);
        dest.writeString(this.writePermissionRationaleMessage);
        dest.writeString(this.writePermissionRationaleOkButton);
        dest.writeString(this.writePermissionRationaleCancelButton);
        dest.writeString(this.writePermissionSettingsTitle);
        dest.writeString(this.writePermissionSettingsMessage);
        dest.writeString(this.writePermissionSettingsSettingsButton);
        dest.writeString(this.writePermissionSettingsCancelButton);
        // The two themes sit after the eighteen strings above and before the error strings.
        // Reading an int at any other position would shift every value after it.
        dest.writeInt(this.requestRationalDialogTheme);
        dest.writeInt(this.requestSettingsDialogTheme);
        dest.writeString(this.errorMessage);
        dest.writeString(this.errorTitle);
        dest.writeString(this.errorButton);
        dest.writeString(this.category);
        dest.writeString(this.text);
        dest.writeString(this.extraParam);
        // The boolean goes out as one byte: true is written as 1 and false as 0, which matches the
        // == 1 test on the reading side.
        dest.writeByte(this.fullscreen ? (byte) 1 : (byte) 0);
        dest.writeString(this.localizationLanguage);
    }

    /**
     * Mirrors writeToParcel step by step. Because it is private, instances built from a Parcel
     * only come through CREATOR. The error strings first receive their defaults from the field
     * initializers, but the values read at their position always overwrite them.
     */
    private MRGSMyGamesSupportParams(Parcel in) {
        this.code = in.readString();
        this.requestRationalDialogText = in.readString();
        this.requestRationalDialogHeader = in.readString();
        this.requestSettingsDialogText = in.readString();
        this.requestSettingsDialogHeader = in.readString();
        this.requestSettingsPositiveButton = in.readString();
        this.requestSettingsNegativeButton = in.readString();
        this.requestSettingsToastMessage = in.readString();
        this.requestRationalActivityClassName = in.readString();
        this.requestSettingClassName = in.readString();
        this.writePermissionRationaleTitle = in.readString();
        this.writePermissionRationaleMessage = in.readString();
        this.writePermissionRationaleOkButton = in.readString();
        this.writePermissionRationaleCancelButton = in.readString();
        this.writePermissionSettingsTitle = in.readString();
        this.writePermissionSettingsMessage = in.readString();
        this.writePermissionSettingsSettingsButton = in.readString();
        this.writePermissionSettingsCancelButton = in.readString();
        this.requestRationalDialogTheme = in.readInt();
        this.requestSettingsDialogTheme = in.readInt();
        this.errorMessage = in.readString();
        this.errorTitle = in.readString();
        this.errorButton = in.readString();
        this.category = in.readString();
        this.text = in.readString();
        this.extraParam = in.readString();
        // Any byte other than 1 gives false, so both a written 0 and a read from the wrong
        // position produce a non-fullscreen setting.
        this.fullscreen = in.readByte() == 1;
        this.localizationLanguage = in.readString();
    }

}
