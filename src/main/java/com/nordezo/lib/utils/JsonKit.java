/*
 * Matches fields by simple name alone, so a listed name is skipped in every class Gson walks.
 * Because shouldSkipClass returns false, no whole type is ever skipped.
 */
package com.nordezo.lib.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.List;

/**
 * Gson exclusion strategy that skips the fields with the given names.
 */
public class JsonKit implements ExclusionStrategy {
    private final List<String> mFieldNames;

    public JsonKit(String[] fieldNames) {
        mFieldNames = Arrays.asList(fieldNames);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return mFieldNames.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
