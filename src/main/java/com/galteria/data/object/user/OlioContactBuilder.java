/*
 * Collects a contact's fields over chained calls and copies them into a new OlioContact on build.
 * The two lists grow with each add call, and build gives the contact its own copies, so later adds
 * to the builder leave a built contact unchanged. build may be called more than once, and each
 * call returns a separate contact.
 */
package com.galteria.data.object.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an {@link OlioContact} from a contacts row; phone numbers and e-mail addresses are added
 * as they are found.
 */
public class OlioContactBuilder {

    private String name;
    private String photoUri;
    /**
     * Stays 0 if setPriority is never called, as isGroup stays false without setIsGroup.
     */
    private int priority;
    private boolean isGroup;
    private final List<String> phoneNumbers = new ArrayList<>();
    private final List<String> emailAddresses = new ArrayList<>();

    /**
     * Instances come only from anOlioContact.
     */
    private OlioContactBuilder() {
    }

    public static OlioContactBuilder anOlioContact() {
        return new OlioContactBuilder();
    }

    public OlioContactBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public OlioContactBuilder setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
        return this;
    }

    public OlioContactBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public OlioContactBuilder setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
        return this;
    }

    /** Adds the numbers; null adds none. */
    public OlioContactBuilder addPhoneNumbers(ArrayList<String> numbers) {
        if (numbers != null) {
            // Appends rather than replaces and keeps duplicates: adding [a] and then [a, b] leaves
            // [a, a, b].
            phoneNumbers.addAll(numbers);
        }
        return this;
    }

    /** Adds the addresses; null adds none. */
    public OlioContactBuilder addEmailAddresses(ArrayList<String> addresses) {
        if (addresses != null) {
            emailAddresses.addAll(addresses);
        }
        return this;
    }

    public OlioContact build() {
        OlioContact contact = new OlioContact();
        contact.setName(name);
        contact.setPhotoUri(photoUri);
        contact.setPriority(priority);
        contact.setIsGroup(isGroup);
        // A copy, so adding numbers after build does not reach this contact.
        contact.setPhoneNumbers(new ArrayList<>(phoneNumbers));
        contact.setEmailAddresses(new ArrayList<>(emailAddresses));
        return contact;
    }
}
