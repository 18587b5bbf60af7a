/*
 * Holds a retailer's id, link and contact details, parcelled as seven strings in a fixed order
 * that the Parcel constructor reads back identically. Identity rests on row_id: equals and
 * hashCode both use it, so entries act as the same retailer in sets and maps whenever their ids
 * match.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class RetailerSummaryEntry implements Parcelable 
{
	protected String row_id;
	protected String self_url;
	protected String display_name;
	protected String phone_number;
	protected String email_address;
	protected String website_url;
	protected String facebook_page;

	/**
	 * Must read in writeToParcel's order, row_id first.
	 */
	public RetailerSummaryEntry(Parcel in) 
	{
		row_id = in.readString();
		self_url = in.readString();
		
		display_name = in.readString();
		phone_number = in.readString();
		email_address = in.readString();
		website_url = in.readString();
		facebook_page = in.readString();
	}
	
    @Override
    public int describeContents() {
        return 0;
    }
	
    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
    	dest.writeString(row_id);
    	dest.writeString(self_url);
    	dest.writeString(display_name);
    	dest.writeString(phone_number);
    	dest.writeString(email_address);
    	dest.writeString(website_url);
    	dest.writeString(facebook_page);
    }
    
    public String getID() 
    {
        return row_id;
    }
    
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof RetailerSummaryEntry)
		{
			RetailerSummaryEntry otherObject = (RetailerSummaryEntry)o;
			// Other fields are ignored, so two entries with the same row_id but different contact
			// details are equal; a null row_id never matches.
			if (row_id!= null && row_id.equals(otherObject.getID()))
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		
	   // Offsets the id's hash by a constant, so equal ids still give equal hashes, as equals
	   // requires.
	   return row_id.hashCode() + 217;
	}
	

    public static final Creator<RetailerSummaryEntry> CREATOR = new Creator<RetailerSummaryEntry>() 
    {
        public RetailerSummaryEntry createFromParcel(Parcel in) 
        {
            return new RetailerSummaryEntry(in);
        }

        public RetailerSummaryEntry[] newArray(int size) 
        {
            return new RetailerSummaryEntry[size];
        }
    };


	public String getDisplayName() 
	{
		return display_name;
	}

	public String getPhoneNumber() 
	{
		return phone_number;
	}

	public String getEmailAddress() 
	{
		return email_address;
	}

	public String getWebsiteUrl() 
	{
		return website_url;
	}

	public String getFacebookPage() 
	{
		return facebook_page;
	}

}
