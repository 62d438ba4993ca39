// Stand-in for games services' EventsClient: event increments go nowhere.
package com.google.android.gms.games;

public class EventsClient {

	EventsClient() {
	}

	public void increment(String eventId, int incrementAmount) {
	}
}
