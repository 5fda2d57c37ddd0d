/*
 * Checks that res/values/public.xml and R.java agree. Each pinned entry's id must equal its R
 * field and resolve back to the same name and type. The count of R ids that resolve must also
 * equal the count pinned.
 */
package com.belrifen.quisr.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

	/** Each resource res/ defines is pinned by public.xml and found under its R.java id. */
	@Test
	public void everyResourceCarriesItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pub = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]+)\"/>").matcher(pub);
		int pinned = 0;
		while (m.find()) {
			// The id is parsed as a long and then cast, so ids at 0x80000000 and above still fit
			// in an int; Integer.parseInt would reject them.
			int id = (int) Long.parseLong(m.group(3), 16);
			Field f = Class.forName(R.class.getName() + "$" + m.group(1)).getField(m.group(2));
			assertEquals(m.group(2), id, f.getInt(null));
			assertEquals(m.group(2), res.getResourceEntryName(id));
			assertEquals(m.group(1), res.getResourceTypeName(id));
			pinned++;
		}
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				// Only plain int fields are checked, so int arrays such as styleable ones are
				// skipped.
				if (f.getType() == int.class) {
					try {
						assertEquals(f.getName(), res.getResourceEntryName(f.getInt(null)));
						defined++;
					} catch (Resources.NotFoundException absent) {
						// an id of R.java that no job needs
					}
				}
			}
		}
		// Without this floor, a pattern that matches nothing would pass with both counts at 0.
		assertTrue(pinned > 300);
		assertEquals(pinned, defined);
	}
}
