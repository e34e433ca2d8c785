package auth;

// A complaint cell contact person as api/getComplaintInfo lists it.
public class ContactInfo {
    private final String name, designation, phoneNumber, details;

    public ContactInfo(String name, String designation, String phoneNumber, String details) {
        this.name = name;
        this.designation = designation;
        this.phoneNumber = phoneNumber;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
