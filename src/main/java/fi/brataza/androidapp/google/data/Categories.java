/*
 * Resolves a comma-separated category string to a category url using the first listed id. It falls
 * back to the first category when the string is empty or no category has that id.
 */
package fi.brataza.androidapp.google.data;

import java.util.List;

public class Categories {

    public List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public String getUrlFor(String categoriesString) {
        if (categoriesString.isEmpty()) {
            return getCategories().get(0).getUrl();
        } else {
            String[] splittedCategories = categoriesString.split(",");
            int id = 0;
            // If the first piece is not a number, the whole string is parsed instead, which throws
            // unless the string is a single integer.
            try {
                id = Integer.parseInt(splittedCategories[0]);
                Category category = findById(id);
                return category.getUrl();
            } catch (Exception e) {
                return findById(Integer.parseInt(categoriesString)).getUrl();
            }
        }
    }

    public final Category findById(int firstCategory) {
        for (Category c: getCategories()) {
            if (c.getId() == firstCategory) {
                return c;
            }
        }
        return getCategories().get(0);
    }
}
