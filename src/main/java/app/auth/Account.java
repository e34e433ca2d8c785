package app.auth;

/** A merchant's terminal, as the merchant login lists them (id and name). */
public class Account {

    private final String terminalId;
    private final String name;

    public Account(String terminalId, String name) {
        this.terminalId = terminalId;
        this.name = name;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getName() {
        return name;
    }
}
