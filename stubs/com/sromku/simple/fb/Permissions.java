// Stand-in for the Simple Facebook wrapper's com.sromku.simple.fb.Permissions: the permissions
// the app asks for. The local sign-in stand-in grants them all.
package com.sromku.simple.fb;

public enum Permissions {
	BASIC_INFO,
	EMAIL,
	PUBLISH_STREAM,
	USER_BIRTHDAY,
	FRIENDS_BIRTHDAY,
	PUBLISH_ACTION,
	READ_FRIENDLISTS,
	USER_RELATIONS,
	USER_RELATIONSDETAILS
}
