package com.mingle.global.model.inputbar;

/**
 * Holds a single private name field with no accessors.
 */
public class CompletionUser {
    private String name;
}
