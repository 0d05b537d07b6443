/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.SocialProvider;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a message through social providers the session user is connected to.
 */
public class MessageController extends RequestController {

	private Object target;

	private String text;

	private final List<SocialProvider> receivers = new ArrayList<SocialProvider>();

	public MessageController(RequestControllerObserver observer) {
		super(observer);
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Adds the provider as a receiver, once.
	 */
	public void addReceiverWithUsers(SocialProvider provider, List<User> users) {
		if (!receivers.contains(provider)) {
			receivers.add(provider);
		}
	}

	/**
	 * Fails without a receiver or with one the session user is not connected to.
	 */
	public void submitMessage() {
		final List<SocialProvider> to = new ArrayList<SocialProvider>(receivers);
		send(new Work() {
			public void run() throws Exception {
				Service.postMessage(to);
			}
		});
	}
}
