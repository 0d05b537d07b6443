package com.nordano.tossit.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost: Robolectric's own is a fake that never puts a tab's content into the window,
 * so this shadow lets the platform's TabHost and TabSpec run as they do on a device (the shown tab's
 * content sits in the tabcontent frame; a factory is asked for it when the tab is first shown).
 * Tests using it run with {@code @Config(shadows = {ShadowDeviceTabHost.class, ShadowDeviceTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class ShadowDeviceTabHost extends ShadowViewGroup {

	/** The platform's TabSpec, as on a device. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
