package app.auth;

// A product, benefit or partner category as api/get_categories lists it.
public class CategoryItem {
    private final String id, name, childCount, parentName, parentId;

    public CategoryItem(String id, String name, String childCount, String parentName, String parentId) {
        this.id = id;
        this.name = name;
        this.childCount = childCount;
        this.parentName = parentName;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
