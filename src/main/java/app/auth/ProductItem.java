package app.auth;

// A product of one category as api/get_products lists it.
public class ProductItem {
    private final String pcId, categoryName, productName, tagline, productId, parentName, parentId;

    public ProductItem(String pcId, String categoryName, String productName, String tagline, String productId,
                       String parentName, String parentId) {
        this.pcId = pcId;
        this.categoryName = categoryName;
        this.productName = productName;
        this.tagline = tagline;
        this.productId = productId;
        this.parentName = parentName;
        this.parentId = parentId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTagline() {
        return tagline;
    }
}
