/*
 * Server response exposing a timestamp, rxts, next to a client-side query time and a local time
 * that are filled in only through their setters.
 */
package com.fentazo.auctions.svc.node;

import java.util.Date;

public class TimestampResponse extends GenericServerResponse
{
	private long mClientSideQueryTime;
	
	private Date mLocalTime;
	
	private Date rxts;
	
	public Date getTimestamp()
	{
		return rxts;
	}
	
	public long getQueryTime()
	{
		return mClientSideQueryTime;
	}
	
	public void setQueryTime(long _clientSideQueryTime)
	{
		mClientSideQueryTime = _clientSideQueryTime;
	}
	
	public Date getLocalTime()
	{
		return mLocalTime;
	}
	
	public void setLocalTime(Date pLocalTime)
	{
		mLocalTime = pLocalTime;
	}
}
