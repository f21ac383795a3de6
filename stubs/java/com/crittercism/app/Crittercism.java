/*
 * Stand-in for the Crittercism crash-reporting agent (com.crittercism.app), which no registry
 * here serves in this form: init records and sends nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	public static void init(Context context, String appId) {
	}
}
