// A plain stand-in for the ad service's request, no network: it keeps its test devices and
// extras bundles so they can be read back.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest {
	private final List<String> testDevices;
	private final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(final Builder builder) {
		this.testDevices = Collections.unmodifiableList(new ArrayList<>(builder.testDevices));
		this.networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
	}

	/**
	 * The test device ids, in the order they were added.
	 */
	public List<String> getTestDevices() {
		return testDevices;
	}

	/**
	 * The extras bundle added for the adapter class, or null.
	 */
	public Bundle getNetworkExtrasBundle(final Class<?> adapterClass) {
		return networkExtras.get(adapterClass);
	}

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<>();
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

		public Builder addTestDevice(final String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(final Class<?> adapterClass, final Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
