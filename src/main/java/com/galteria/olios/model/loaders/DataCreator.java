package com.galteria.olios.model.loaders;

/**
 * Makes the default object that a loader delivers when no record of its type (and key) is stored.
 */
public interface DataCreator<T> {

    T create();
}
