package app.auth;

// A branch, ATM or drop box place of the locator: its name, position, address and city.
public class LocationInfo {
    private final String category, latitude, longitude, address, city;

    public LocationInfo(String category, String latitude, String longitude, String address, String city) {
        this.category = category;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
    }

    public String getCategory() {
        return category;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }
}
