package com.fentazo.auctions.svc.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Base class for jobs run by the job queue.
 */
public abstract class BaseJob extends Job {

	/**
	 * Params carries priority, group and network requirements to the job queue.
	 */
	protected BaseJob(Params params) {
		super(params);
	}
}
