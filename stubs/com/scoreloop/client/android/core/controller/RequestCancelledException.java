/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

/**
 * The failure of a request that a newer request on the same controller replaced.
 */
public class RequestCancelledException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestCancelledException() {
		super("Request cancelled");
	}
}
