package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Firebase Messaging (not served; its servers can't be had). It keeps auto-init and
 * the subscribed topics, and gives a token made once and kept.
 */
public final class FirebaseMessaging
{
	private static FirebaseMessaging _instance;

	private boolean _autoInitEnabled = true;
	private final Set<String> _topics = new LinkedHashSet<>();
	private String _token;

	private FirebaseMessaging() {}

	public static synchronized FirebaseMessaging getInstance()
	{
		if (_instance == null)
			_instance = new FirebaseMessaging();
		return _instance;
	}

	public void setAutoInitEnabled(boolean enabled) { _autoInitEnabled = enabled; }

	public boolean isAutoInitEnabled() { return _autoInitEnabled; }

	public Task<Void> subscribeToTopic(String topic)
	{
		// Any topic name is kept here; Firebase rejects names outside its allowed pattern.
		_topics.add(topic);
		return Tasks.forResult(null);
	}

	public Set<String> getTopics() { return _topics; }

	public synchronized Task<String> getToken()
	{
		if (_token == null)
			_token = UUID.randomUUID().toString().replace("-", "");
		return Tasks.forResult(_token);
	}
}
