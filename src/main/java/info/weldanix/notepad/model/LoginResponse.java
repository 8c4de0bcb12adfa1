package info.weldanix.notepad.model;

/**
 * The sync server's answer to sign in and registration (read by Gson).
 */
public class LoginResponse {

    private int code;
    private String message;
    private String hash;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getHash() {
        return hash;
    }
}
