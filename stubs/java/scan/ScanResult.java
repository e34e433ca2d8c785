package scan;

/* STAND-IN for the scanner library's result type (see com.budiyev.android.codescanner.CodeScanner): the text read. */
public class ScanResult {

    private final String text;

    public ScanResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
