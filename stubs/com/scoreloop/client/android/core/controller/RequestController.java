/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Service;

/**
 * Base of the request controllers. A request is handled later on the main looper, in the order requests
 * were made, as the user the service acted for when it was made, and answers its observer exactly once.
 * A new request on a controller whose last request is still pending cancels that one: it fails with
 * RequestCancelledException when its turn comes.
 */
public abstract class RequestController {

	/** The work of one request on the service; it throws to fail. */
	interface Work {
		void run() throws Exception;
	}

	/** One request, until its turn comes. */
	private static class Request {
		boolean cancelled;
		final Object requester = Service.requester();
	}

	private final RequestControllerObserver observer;

	private Request pending;

	RequestController(RequestControllerObserver observer) {
		this.observer = observer;
	}

	void send(final Work work) {
		if (pending != null) {
			pending.cancelled = true;
		}
		final Request request = new Request();
		pending = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (pending == request) {
					pending = null;
				}
				if (request.cancelled) {
					observer.requestControllerDidFail(RequestController.this, new RequestCancelledException());
					return;
				}
				try {
					Object previous = Service.beginRequest(request.requester);
					try {
						work.run();
					} finally {
						Service.endRequest(previous);
					}
				} catch (Exception e) {
					fail(e);
					return;
				}
				observer.requestControllerDidReceiveResponse(RequestController.this);
			}
		});
	}

	/**
	 * Tells the observer of a failed request; subclasses give the service's refusals their own callbacks.
	 */
	void fail(Exception exception) {
		observer.requestControllerDidFail(this, exception);
	}
}
