package app.auth;

/**
 * Holds two strings, given to the constructor as first and second.
 */
public class StringPair {

    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
