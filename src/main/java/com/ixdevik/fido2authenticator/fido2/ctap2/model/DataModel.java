/*
 * Common base for all CBOR items: a required major type fixed at construction and an optional,
 * replaceable tag. Subclasses extend equals and hashCode by calling these first, so every item
 * compares on major type and tag before its own content. assertTrue lets subclass constructors
 * reject bad arguments with IllegalArgumentException.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.util.Objects;

/**
 * Base of every decoded or built CBOR data item: its major type and an optional tag.
 */
public class DataModel {

    private final MajorType majorType;

    private TagModel tagModel;

    protected DataModel(MajorType majorType) {
        this.majorType = Objects.requireNonNull(majorType, "MajorType should not be null");
    }

    protected static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public MajorType getMajorType() {
        return majorType;
    }

    public TagModel getTagModel() {
        return tagModel;
    }

    /**
     * Replaces any existing tag and returns this. The decoder uses it to attach a tag number to
     * the item that follows the tag head.
     */
    public DataModel setTagModel(long tag) {
        tagModel = new TagModel(tag);
        return this;
    }

    public DataModel setTagModel(TagModel tagModel) {
        this.tagModel = tagModel;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataModel && majorType == ((DataModel) o).majorType
                && Objects.equals(tagModel, ((DataModel) o).tagModel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(majorType, tagModel);
    }

    @Override
    public String toString() {
        return majorType.name();
    }
}
