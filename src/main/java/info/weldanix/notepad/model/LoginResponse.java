package info.weldanix.notepad.model;

/**
 * The sync server's answer to sign in and registration (read by Gson).
 */
public class LoginResponse {

    /**
     * Filled by Gson through reflection; field names must match the JSON keys.
     */
    private String code;
    private String message;
    private String hash;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getHash() {
        return hash;
    }
}
