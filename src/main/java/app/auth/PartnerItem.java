package app.auth;

// A partner offer: an EMI ("zip") partner of api/get_zip_partners (14 fields) or a discount partner of
// api/get_discount_partners (15 fields). The two lists share this class under its one name.
public class PartnerItem {
    private String pcId, categoryName, merchantName, mobile, tenor, zipId, offerType, fromDate, toDate, remarks,
            merchantWebSite, merchantImage, parentName, parentId;
    private String partnerName, discountPercentage, discountId, details, url, image, address;

    public PartnerItem(String pcId, String categoryName, String merchantName, String mobile, String tenor,
                       String zipId, String offerType, String fromDate, String toDate, String remarks,
                       String merchantWebSite, String merchantImage, String parentName, String parentId) {
        this.pcId = pcId;
        this.categoryName = categoryName;
        this.merchantName = merchantName;
        this.mobile = mobile;
        this.tenor = tenor;
        this.zipId = zipId;
        this.offerType = offerType;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.remarks = remarks;
        this.merchantWebSite = merchantWebSite;
        this.merchantImage = merchantImage;
        this.parentName = parentName;
        this.parentId = parentId;
    }

    public PartnerItem(String pcId, String categoryName, String partnerName, String mobile,
                       String discountPercentage, String discountId, String offerType, String fromDate,
                       String toDate, String details, String url, String image, String parentName,
                       String parentId, String address) {
        this.pcId = pcId;
        this.categoryName = categoryName;
        this.partnerName = partnerName;
        this.mobile = mobile;
        this.discountPercentage = discountPercentage;
        this.discountId = discountId;
        this.offerType = offerType;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.details = details;
        this.url = url;
        this.image = image;
        this.parentName = parentName;
        this.parentId = parentId;
        this.address = address;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantImage() {
        return merchantImage;
    }

    public String getMerchantWebSite() {
        return merchantWebSite;
    }

    public String getTenor() {
        return tenor;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public String getDetails() {
        return details;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
