// Stand-in for the Simple Facebook wrapper's com.sromku.simple.fb.entities.Profile: the signed-in
// account as the local sign-in stand-in (SimpleFacebook) reports it. GetAct() is the access token.
package com.sromku.simple.fb.entities;

public class Profile {
	private final String id;
	private final String name;
	private final String timeZone;
	private final String accessToken;

	public Profile(String id, String name, String timeZone, String accessToken) {
		this.id = id;
		this.name = name;
		this.timeZone = timeZone;
		this.accessToken = accessToken;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String GetAct() {
		return accessToken;
	}
}
