/*
 * Holds a consignment record together with its locally chosen images, so both can travel through a
 * Parcel as one object. Most methods pass straight through to the record or the image delegate.
 * The image IDs are copied into the record only when getConsignmentRecord is called. The upload
 * checks look for images that still lack a server image ID.
 */
package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate.LocalConsignmentImageRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConsignmentRecordWrapper implements Parcelable {

    private ConsignmentRecord mRecord;
    /**
     * Local image records; a record whose imageID is null counts as not yet uploaded.
     */
    private LocalConsignmentImagesDelegate mImages;

    public ConsignmentRecordWrapper() {
        mRecord = new ConsignmentRecord();
        mImages = new LocalConsignmentImagesDelegate();
    }

    public ConsignmentRecordWrapper(Parcel in) {
        // Reads in the same order writeToParcel writes, record first and then images. Changing one
        // order without the other breaks restoring.
        mRecord = in.readParcelable(this.getClass().getClassLoader());
        mImages = in.readParcelable(this.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mRecord, i);
        parcel.writeParcelable(mImages, i);
    }

    public void setDescription(String description) {
        mRecord.setDescription(description);
    }

    public String getDescription() {
        return mRecord.getDescription();
    }

    public void setDimensions(Float wd, Float ht, Float depth) {
        mRecord.setDimensionWidth(wd);
        mRecord.setDimensionHeight(ht);
        mRecord.setDimensionDepth(depth);
    }

    public void setDimensions(String dimensions) {
        mRecord.setDimensions(dimensions);
    }

    public String getDimensionWidth() {
        return mRecord.getDimensionWidth();
    }

    public String getDimensionHeight() {
        return mRecord.getDimensionHeight();
    }

    public String getDimensionDepth() {
        return mRecord.getDimensionDepth();
    }

    public String getDimensions() {
        return mRecord.getDimensions();
    }

    public String getPhoneNumber() {
        return mRecord.getPhoneNumber();
    }

    public void setPhoneNumber(String phone_number) {
        mRecord.setPhoneNumber(phone_number);
    }

    public LocalConsignmentImageRecord getImage(int pos) {
        return mImages.get(pos);
    }

    public LocalConsignmentImageRecord getImage(File f) {
        return mImages.get(f);
    }

    public void putImage(LocalConsignmentImageRecord rec) {
        mImages.put(rec);
    }

    public void putImage(int position, File f) {
        mImages.put(position, f);
    }

    public LocalConsignmentImageRecord removeImage(LocalConsignmentImageRecord record) {
        return mImages.remove(record);
    }

    public Collection<LocalConsignmentImageRecord> images() {
        return mImages.values();
    }

    public int numOfImages() {
        return mImages.size();
    }

    public boolean areImagesUploaded() {
        for (LocalConsignmentImageRecord rec : mImages.values()) {
            // Null entries are skipped, so an empty delegate, or one holding only nulls, counts as
            // fully uploaded.
            if (rec != null && rec.imageID == null) {
                return false;
            }
        }
        return true;
    }

    public List<File> getLocalImagesWithoutImageIds() {
        List<File> recordsWithoutIds = new ArrayList<>();
        for (LocalConsignmentImageRecord rec : mImages.values()) {
            if (rec != null && rec.imageID == null) {
                // Collects the files still waiting for an image ID, skipping null entries as
                // areImagesUploaded does.
                recordsWithoutIds.add(rec.file);
            }
        }
        return recordsWithoutIds;
    }

    public void syncConsignmentRecord(ConsignmentRecord record) {
        // Replaces the whole record while the local images stay as they are.
        mRecord = record;
    }

    public ConsignmentRecord getConsignmentRecord() {
        // Writes the current image IDs into the record first, so the returned record matches the
        // images held here. The returned object is the wrapper's own record field.
        mRecord.setImages(mImages.toImageIDArray());
        return mRecord;
    }

    public LocalConsignmentImagesDelegate getImages(){
        // Returns the wrapper's own delegate, so changes made through it show up in this wrapper.
        return mImages;
    }

    public boolean isUsingInches() {
        return mRecord.isUsingInches();
    }

    public void setUsingInches(boolean b) {
        mRecord.setUsingInches(b);
    }

    public static final Parcelable.Creator<ConsignmentRecordWrapper> CREATOR
            = new Parcelable.Creator<ConsignmentRecordWrapper>() {
        public ConsignmentRecordWrapper createFromParcel(Parcel in) {
            return new ConsignmentRecordWrapper(in);
        }

        public ConsignmentRecordWrapper[] newArray(int size) {
            return new ConsignmentRecordWrapper[size];
        }
    };
}
