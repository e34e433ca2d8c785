package core;

// A branch of the bank's phone book (api/getEBLPhoneBook) or one of its offices (api/getEBLOffices).
public class PhoneBookEntry {
    private final String id, division, name, managerName, email, mobile, address;

    public PhoneBookEntry(String id, String division, String name, String managerName, String email, String mobile,
                          String address) {
        this.id = id;
        this.division = division;
        this.name = name;
        this.managerName = managerName;
        this.email = email;
        this.mobile = mobile;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
