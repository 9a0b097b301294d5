/*
 * One category read from JSON that exposes its id, display name and url; order, name and selected
 * have no accessors.
 */
package fi.brataza.androidapp.google.data;

public class Category {
    private int id;
    private String displayName;
    private int order;
    private String name;
    private String url;
    private int selected = 0;

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
