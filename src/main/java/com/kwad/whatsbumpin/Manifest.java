/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package com.kwad.whatsbumpin;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.kwad.whatsbumpin.permission.C2D_MESSAGE";
	}
}
