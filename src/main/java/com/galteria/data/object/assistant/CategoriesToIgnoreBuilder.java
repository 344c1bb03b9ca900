/*
 * Collects a category list and a version number and copies them into a fresh CategoriesToIgnore on
 * each build; the list is passed by reference, so every record built shares it with the builder
 * and with each other.
 */
package com.galteria.data.object.assistant;

import com.galteria.communication.notifications.NotificationFilters;

import java.util.ArrayList;
import java.util.List;

public class CategoriesToIgnoreBuilder {

    /**
     * Defaults to an empty list and version 0, the same as a record that ignores nothing.
     */
    private List<NotificationFilters.Category> categoriesToIgnore = new ArrayList<NotificationFilters.Category>();
    private long versionNumber;

    /**
     * Private; start from aCategoriesToIgnore.
     */
    private CategoriesToIgnoreBuilder() {
    }

    public static CategoriesToIgnoreBuilder aCategoriesToIgnore() {
        return new CategoriesToIgnoreBuilder();
    }

    public CategoriesToIgnoreBuilder setCategoriesToIgnore(List<NotificationFilters.Category> categoriesToIgnore) {
        this.categoriesToIgnore = categoriesToIgnore;
        return this;
    }

    public CategoriesToIgnoreBuilder setVersionNumber(long versionNumber) {
        this.versionNumber = versionNumber;
        return this;
    }

    public CategoriesToIgnore build() {
        CategoriesToIgnore categoriesToIgnore = new CategoriesToIgnore();
        categoriesToIgnore.setCategoriesToIgnore(this.categoriesToIgnore);
        categoriesToIgnore.setVersionNumber(versionNumber);
        return categoriesToIgnore;
    }
}
