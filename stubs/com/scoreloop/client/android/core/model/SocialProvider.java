/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. A social network the user may connect to and
 * post to; here a sign-in service that only the in-memory service (Service) knows about.
 */
package com.scoreloop.client.android.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per identifier, such as "com.facebook.v1".
 */
public class SocialProvider {

	private static final Map<String, SocialProvider> providers = new HashMap<String, SocialProvider>();

	final String identifier;

	private SocialProvider(String identifier) {
		this.identifier = identifier;
	}

	public static SocialProvider getSocialProviderForIdentifier(String identifier) {
		SocialProvider provider = providers.get(identifier);
		if (provider == null) {
			provider = new SocialProvider(identifier);
			providers.put(identifier, provider);
		}
		return provider;
	}
}
