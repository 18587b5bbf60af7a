/*
 * Keeps local consignment image files keyed by File, each record holding a gallery position and an
 * optional server image id. put makes sure a position belongs to at most one record. remove shifts
 * later positions down so positions stay contiguous. The whole map and each record can be written
 * to and rebuilt from a Parcel, and toImageIDArray collects the ids of images that have already
 * been uploaded.
 */
package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A class that is used to:
 * 1) sync local image positions with displayed adaptors
 * 2) map local Files to server upload ids
 * 3) be a parcelable safe storage container
 *
 */
public class LocalConsignmentImagesDelegate implements Parcelable {

    public static final Creator<LocalConsignmentImagesDelegate> CREATOR = new Creator<LocalConsignmentImagesDelegate>() {

        @Override
        public LocalConsignmentImagesDelegate createFromParcel(Parcel source) {
            return new LocalConsignmentImagesDelegate(source);
        }

        @Override
        public LocalConsignmentImagesDelegate[] newArray(int size) {
            return new LocalConsignmentImagesDelegate[size];
        }
    };
    /**
     * Keyed by file, so one file has one record. Lookups by position are linear scans over the
     * values.
     */
    private Map<File, LocalConsignmentImageRecord> mMap;

    public LocalConsignmentImagesDelegate() {
        mMap = new HashMap<>();
    }

    public LocalConsignmentImagesDelegate(Parcel in) {
        // Reads back the map written by writeMap. The class loader lets the Parcel rebuild the
        // File keys and record values.
        mMap = in.readHashMap(LocalConsignmentImagesDelegate.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mMap);
    }

    /**
     * Evicting first and then inserting by file means that re-putting a file at a new position
     * replaces its old record. Example: with {a:0, b:1}, put(c at 1) removes b and leaves {a:0,
     * c:1}.
     */
    public void put(LocalConsignmentImageRecord imageRecord) {
        int position = imageRecord.position;
        // delete any already at this position
        Iterator<Map.Entry<File, LocalConsignmentImageRecord>> it = mMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<File, LocalConsignmentImageRecord> entry = it.next();
            LocalConsignmentImageRecord record = entry.getValue();
            if (position == record.position) {
                // bad, get rid of it
                it.remove();
            }
        }
        mMap.put(imageRecord.file, imageRecord);
    }


    /**
     * The record built here has no image id yet.
     */
    public void put(int position, File imageFile) {
        LocalConsignmentImageRecord record = new LocalConsignmentImageRecord();
        record.position = position;
        record.file = imageFile;
        put(record);
    }

    public LocalConsignmentImageRecord get(File imageFile) {
        return mMap.get(imageFile);
    }

    /**
     * Returns the first record found at this position, or null when none matches. With put keeping
     * positions unique, there is at most one.
     */
    public LocalConsignmentImageRecord get(int pos) {
        for (File file : mMap.keySet()) {
            LocalConsignmentImageRecord record = mMap.get(file);
            if (record.position == pos) {
                return record;
            }
        }
        return null;
    }

    /**
     * Example: with positions 0, 1, 2, 3, removing the record at 1 moves the records at 2 and 3 to
     * 1 and 2. The shift still happens when the file was not in the map, in which case null is
     * returned.
     */
    public LocalConsignmentImageRecord remove(LocalConsignmentImageRecord entry) {
        int positionRemoved = entry.position;
        LocalConsignmentImageRecord recordRemoved = mMap.remove(entry.file);
        // see if we need to shuffle all above this
        // NOTE: that normally the positionRemoved should be the highest,
        // but we don't know that.
        int highestPos = highestPosition();
        // highestPos is taken after the removal. Each record found at i moves to i-1, and the slot
        // at i-1 has already been vacated, so two records never share a position.
        for (int i = positionRemoved + 1; i <= highestPos; i++) {
            LocalConsignmentImageRecord record = get(i);
            if (record != null) {
                record.position--;
            }
        }
        return recordRemoved;
    }

    /**
     * These are the map's own views, so changes made through them change this delegate.
     */
    public Set<File> keySet() {
        return mMap.keySet();
    }

    public Collection<LocalConsignmentImageRecord> values() {
        return mMap.values();
    }


    public int size() {
        return mMap.size();
    }

    /**
     * @return the current highest position in this data structure
     */
    public int highestPosition() {
        // Starts at -1, the same as the record default, so an empty delegate returns -1.
        int highestPos = -1;
        for (File file : mMap.keySet()) {
            LocalConsignmentImageRecord record = mMap.get(file);
            highestPos = Math.max(highestPos, record.position);
        }
        return highestPos;
    }

    /**
     * @return a string array of server upload ids of images uploaded to the
     * server
     */
    public String[] toImageIDArray() {
        // The array is sized for every record, then trimmed to the number of non-null ids. For
        // example, 3 records with one id still missing give a 2-element array. The order follows
        // HashMap iteration, not gallery position.
        int arraySize = size();
        String[] array = new String[arraySize];
        int i = 0;
        for (Map.Entry<File, LocalConsignmentImageRecord> entry : mMap.entrySet()) {
            String imageID = entry.getValue().imageID;
            if (imageID != null) {
                array[i] = imageID;
                i++;
            }
        }
        return Arrays.copyOf(array, i);
    }

    /**
     * Serialization helper class for individual records
     */
    public static class LocalConsignmentImageRecord implements Parcelable {

        public static final Creator<LocalConsignmentImageRecord> CREATOR = new Creator<LocalConsignmentImageRecord>() {
            @Override
            public LocalConsignmentImageRecord createFromParcel(Parcel source) {
                return new LocalConsignmentImageRecord(source);
            }

            @Override
            public LocalConsignmentImageRecord[] newArray(int size) {
                return new LocalConsignmentImageRecord[size];
            }
        };
        public File file; // the local file
        public String imageID; // the server provided id
        /**
         * -1 marks a record that has not been placed in the gallery.
         */
        public int position = -1; // position of the image in the gallery view
        public LocalConsignmentImageRecord() {

        }

        public LocalConsignmentImageRecord(Parcel in) {
            // Fields must be read in the same order writeToParcel writes them: position, file
            // path, image id.
            position = in.readInt();
            String fileStr = in.readString();
            if (fileStr != null) {
                file = new File(fileStr);
            }
            imageID = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
            // A missing file is written as a null string, so the Parcel constructor's null check
            // leaves file null again.
            if (file != null) {
                dest.writeString(file.getAbsolutePath());
            } else {
                dest.writeString(null);
            }
            dest.writeString(imageID);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocalConsignmentImageRecord that = (LocalConsignmentImageRecord) o;

            if (position != that.position) return false;
            if (!file.equals(that.file)) return false;
            return !(imageID != null ? !imageID.equals(that.imageID) : that.imageID != null);

        }

        @Override
        public int hashCode() {
            // Combines position, file and imageID with the usual multiplier of 31, in step with
            // the fields compared in equals.
            int result = position;
            result = 31 * result + file.hashCode();
            result = 31 * result + (imageID != null ? imageID.hashCode() : 0);
            return result;
        }

    }

    @Override
    public String toString() {
        // Produces one line per file with its position and image id, for logging.
        StringBuilder sb = new StringBuilder("LocalConsignmentImagesDelegate{");
        sb.append("mMap=[\n");
        Set<File> keySet = keySet();
        for (File f : keySet) {
            sb.append("\t");
            sb.append("{");
            sb.append("file=");
            sb.append(f);
            sb.append(",");
            LocalConsignmentImageRecord record = get(f);
            sb.append("position=");
            sb.append(record.position);

            sb.append(",");
            sb.append("imageID=");
            sb.append(record.imageID);
            sb.append(",");

            sb.append("},\n");
        }
        sb.append("]}");
        return sb.toString();
    }
}
