// A plain stand-in for the push-notification service's opened-notification event, no network.
package com.onesignal;

public final class ab {
	public final Notification a;

	public ab(final Notification notification) {
		this.a = notification;
	}

	/**
	 * An opened notification with the given launch URL (may be null).
	 */
	public ab(final String launchUrl, final boolean shownInFront) {
		this(new Notification(shownInFront, new Payload(launchUrl)));
	}

	/**
	 * a: shown while the app was in front; d: what the notification carried.
	 */
	public static final class Notification {
		public final boolean a;
		public final Payload d;

		public Notification(final boolean shownInFront, final Payload payload) {
			this.a = shownInFront;
			this.d = payload;
		}
	}

	/**
	 * k: the launch URL.
	 */
	public static final class Payload {
		public final String k;

		public Payload(final String launchUrl) {
			this.k = launchUrl;
		}
	}
}
