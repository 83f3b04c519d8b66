// Stand-in for the Facebook Android SDK's com.facebook.SessionDefaultAudience (not on Maven
// Central in the form the app uses): only the value the app names. Nothing is posted to Facebook.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
