/*
 * Removes a saved credit card by id as a queued job. It posts a success event carrying that id, or
 * an error event.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class DeleteCreditCardJob extends BaseJob {
	private static final String TAG = DeleteCreditCardJob.class.getSimpleName();

	private String mCardId;

	transient AuctionsApiServiceAdapter mApiService = BaseApplication
			.getAppInstance().getApiService();

	public DeleteCreditCardJob(String cardId) {
		super(new Params(1000)
				.groupBy("delete-credit_card"));
		mCardId = cardId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		GenericServerResponse response = mApiService.deleteCreditCard(mCardId);

		// Server-reported errors are posted here and not thrown, so they never reach
		// shouldReRunOnThrowable. The message is wrapped in a plain Throwable.
		if (response.hasError()) {
			EventBus.getDefault().post(
					new DeleteCreditCardErrorEvent(new Throwable(response
							.getError().message)));
		} else {
			EventBus.getDefault().post(new DeleteCreditCardSuccessEvent(mCardId));
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Covers exceptions thrown by the call itself; the job is not retried.
		EventBus.getDefault().post(new DeleteCreditCardErrorEvent(throwable));
		return false;
	}
}
