// Stand-in for the Simple Facebook wrapper's com.sromku.simple.fb.SimpleFacebookConfiguration:
// holds the app id, namespace, permissions and audience the app configures. The sign-in stand-in
// refuses to sign in without an app id, as the service would.
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

public class SimpleFacebookConfiguration {
	final String appId;
	final String namespace;
	final Permissions[] permissions;
	final SessionDefaultAudience defaultAudience;

	private SimpleFacebookConfiguration(Builder b) {
		appId = b.appId;
		namespace = b.namespace;
		permissions = b.permissions;
		defaultAudience = b.defaultAudience;
	}

	public static class Builder {
		private String appId;
		private String namespace;
		private Permissions[] permissions = new Permissions[0];
		private SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			this.namespace = namespace;
			return this;
		}

		public Builder setPermissions(Permissions[] permissions) {
			this.permissions = permissions;
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
			this.defaultAudience = defaultAudience;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
