/*
 * Carries a contact snapshot as a plain value that crosses process boundaries inside an Android
 * Parcel as a serialized object, written whole by writeToParcel and read back by CREATOR. Equality
 * and hashing use only the name and the two lists, leaving out first and last name, photo,
 * priority and group flag.
 */
package com.galteria.data.object.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of a device contact: display name, photo thumbnail URI, priority (times contacted),
 * whether it is a group, and its phone numbers and e-mail addresses. Two snapshots are the same
 * contact when name, phone numbers and e-mail addresses match, so a stored VIP still matches after
 * its priority or photo changed.
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class OlioContact implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    /** Unparcels the copy that writeToParcel wrote as a serialised object. */
    public static final Creator<OlioContact> CREATOR = new Creator<OlioContact>() {
        @Override
        public OlioContact createFromParcel(Parcel in) {
            // Must mirror writeToParcel, which writes this whole object with writeSerializable.
            return (OlioContact) in.readSerializable();
        }

        @Override
        public OlioContact[] newArray(int size) {
            return new OlioContact[size];
        }
    };

    private String name;
    // Not part of equals or hashCode, so two snapshots that differ only in first or last name
    // count as the same contact.
    private String firstName;
    private String lastName;
    private String photoUri;
    private int priority;
    private boolean isGroup;
    // Both lists start empty rather than null.
    private List<String> phoneNumbers = new ArrayList<>();
    private List<String> emailAddresses = new ArrayList<>();

    public OlioContact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        // Stores the given list without copying, so later changes to it change this contact's
        // equality and hash, which matters once the contact sits in a hashed collection.
        this.phoneNumbers = phoneNumbers;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises the whole object, including the fields equals ignores; flags are unused.
        dest.writeSerializable(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        OlioContact other = (OlioContact) obj;
        // Lists match only with the same entries in the same order, so the same numbers in a
        // different order make a different contact.
        return new EqualsBuilder()
                .append(name, other.name)
                .append(phoneNumbers, other.phoneNumbers)
                .append(emailAddresses, other.emailAddresses)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so contacts that differ only in priority or
        // photo still hash alike.
        return new HashCodeBuilder(17, 37)
                .append(name)
                .append(phoneNumbers)
                .append(emailAddresses)
                .toHashCode();
    }
}
