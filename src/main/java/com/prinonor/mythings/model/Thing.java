/*
 * Carries one thing's fields between Android components by writing them into a Parcel and
 * rebuilding them through CREATOR. Both sides use one fixed order: the id, then name, place,
 * description and image as strings, then the date as epoch milliseconds.
 */
package com.prinonor.mythings.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One row of the things table: a thing's name, place, description, image file name and the date
 * it was added. An id of 0 means the thing is not stored yet.
 */
public final class Thing implements Parcelable {
    private int id;
    private String name;
    private String place;
    private String description;
    private String image;
    private Date date;

    public Thing(String name, String place, String description, String image, Date date) {
        this.name = name;
        this.place = place;
        this.description = description;
        this.image = image;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(place);
        out.writeString(description);
        out.writeString(image);
        // A null date is written as -1, and createFromParcel turns -1 back into null, so this slot
        // always holds a long.
        out.writeLong(date != null ? date.getTime() : -1);
    }

    public static final Creator<Thing> CREATOR = new Creator<Thing>() {
        @Override
        public Thing createFromParcel(Parcel in) {
            // Reads must follow the order of writeToParcel; the id was written first, so it is
            // read before the strings.
            int id = in.readInt();
            // Java evaluates arguments left to right, so the four strings are read as name, place,
            // description and image, in the order they were written.
            Thing thing = new Thing(in.readString(), in.readString(), in.readString(), in.readString(), null);
            long time = in.readLong();
            // The date has no setter, so id and date are set on the fields directly, which the
            // nested CREATOR is allowed to do.
            thing.id = id;
            thing.date = time != -1 ? new Date(time) : null;
            return thing;
        }

        @Override
        public Thing[] newArray(int size) {
            return new Thing[size];
        }
    };
}
