/*
 * Holds the server's reply to joining an auction room: the connection URL, the user record, the
 * auction id and the video details, all inside a nested JoinRoomMetaData. Each getter reads
 * through the nested object and returns null when it is absent, so callers get no
 * NullPointerException before the payload arrives. Both classes travel through Android Parcels,
 * and the outer one writes only its nested object.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinRoomResponse extends GenericServerResponse implements Parcelable {

	static class JoinRoomMetaData implements Parcelable {
		
		public String ws_url;
		public CustomerDetailRecord user;
		public String lot_row_id;
		public String auction_id;
		public VideoMetaData video;

		/**
		 * Reads fields in the same order writeToParcel writes them: ws_url, user, lot_row_id,
		 * auction_id, video. Changing one side alone misreads every later field.
		 */
		protected JoinRoomMetaData(Parcel in) {
	        ws_url = in.readString();
	        user = in.readParcelable(CustomerDetailRecord.class.getClassLoader());
	        lot_row_id = in.readString();
	        auction_id = in.readString();
	        video = in.readParcelable(VideoMetaData.class.getClassLoader());
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(ws_url);
			dest.writeParcelable(user, flags);
			dest.writeString(lot_row_id);
			dest.writeString(auction_id);
			dest.writeParcelable(video, flags);
		}

		public static final Creator<JoinRoomMetaData> CREATOR = new Creator<JoinRoomMetaData>() {
			@Override
			public JoinRoomMetaData createFromParcel(Parcel in) {
				return new JoinRoomMetaData(in);
			}

			@Override
			public JoinRoomMetaData[] newArray(int size) {
				return new JoinRoomMetaData[size];
			}
		};
		
	}
	
	/**
	 * Null until it is filled by deserialization or from a parcel, which is why every getter
	 * checks it.
	 */
	private JoinRoomMetaData response;

	public String getWebSocketUrl() {
		return (this.response != null ? this.response.ws_url : null);
	}

	public CustomerDetailRecord getUserDetails() {
		return this.response != null ? this.response.user : null;
	}

	/**
	 * Returns null if either the payload or its user record is missing, otherwise the user's own
	 * id.
	 */
	public String getUserId() {
		String ret = null;
		if ((this.response != null) && (this.response.user != null))
			ret = this.response.user.getId();
		return ret;
	}

	public String getAuctionId() {
		return (this.response != null ? this.response.auction_id : null);
	}

	public VideoMetaData getVideoMetaData() {
		return (this.response != null ? this.response.video : null);
	}
	
	protected JoinRoomResponse(Parcel in) {
        response = in.readParcelable(JoinRoomMetaData.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(response, flags);
	}
	
	public static final Creator<JoinRoomResponse> CREATOR = new Creator<JoinRoomResponse>() {
		@Override
		public JoinRoomResponse createFromParcel(Parcel in) {
			return new JoinRoomResponse(in);
		}

		@Override
		public JoinRoomResponse[] newArray(int size) {
			return new JoinRoomResponse[size];
		}
	};
	
}
