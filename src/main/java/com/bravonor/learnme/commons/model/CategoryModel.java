package com.bravonor.learnme.commons.model;

/**
 * A category of getCategories, filled by Gson from {"title": .., "subcategories": [{"title": ..}]}.
 */
public class CategoryModel {
    private String title = "";
    /**
     * Starts as an empty array, so a category given without subcategories can still be looped
     * over.
     */
    private CategoryModel[] subcategories = new CategoryModel[0];

    public String getTitle() {
        return title;
    }

    public CategoryModel[] getSubcategories() {
        return subcategories;
    }
}
