package helper;

/** What TextChangeWatcher reports: the operator of the mobile number typed, or "" for a number of no operator. */
public interface TextChangeListener {
    void onTextChanged(String text);
}
