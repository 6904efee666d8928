package com.dratavia.gtuikit;

/**
 * The item binder class and the data class registered for one item type.
 */
public class Mapping {

    private final Class binderClazz;
    private final Class dataClazz;

    public Mapping(Class binderClazz, Class dataClazz) {
        this.binderClazz = binderClazz;
        this.dataClazz = dataClazz;
    }

    public Class getBinderClazz() {
        return binderClazz;
    }

    public Class getDataClazz() {
        return dataClazz;
    }
}
