/*
 * Preference file name and keys for the saved image position and the intent extra.
 */
package com.mironia.vd1;

public interface Constants {
	String PREFS_NAME="com.mironia.vd1";
	
	String facebookMessageKey = "facebookmessagekey";
	String IMAGE_INDEX = "image_index_key";
	String KEY_IMAGE_COUNT="image_count_key";
}
