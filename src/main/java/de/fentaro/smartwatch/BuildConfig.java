package de.fentaro.smartwatch;

/**
 * <BR/>
 * <B>Automatically generated Java class like R.class</B><BR/>
 * <BR/>
 */
public final class BuildConfig {

	public final static boolean DEBUG = true;

}
