/*
 * Finds every layout id in R.layout by reflection and inflates each with no parent, failing with
 * the layout's name when inflation returns null or throws.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/** Every layout of the app inflates, with each resource it names present. */
	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		// getInt(null) reads each static field, which is the layout's resource id.
		for (Field f : R.layout.class.getFields())
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
	}
}
