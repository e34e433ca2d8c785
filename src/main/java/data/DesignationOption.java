package data;

/** A designation that a card request may name (code and display name). */
public class DesignationOption {

    private final String code;
    private final String name;

    public DesignationOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
