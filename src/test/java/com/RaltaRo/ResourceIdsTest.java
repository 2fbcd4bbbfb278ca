/*
 * Checks every id in the resource list written by aapt, target/aapt-r/R.txt, against the field of
 * the same type and name in the compiled R class. This makes a resource loaded by id reach the
 * right entry.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** R.java is the R that is compiled: every resource aapt shipped must carry R.java's id. */
public class ResourceIdsTest {

	@Test
	public void shippedResourcesHaveTheIdsOfRJava() throws Exception {
		// lines such as "int drawable icon 0x7f020026"
		List<String> lines = Files.readAllLines(Paths.get("target/aapt-r/R.txt"));
		assertTrue(lines.size() > 100);
		for (String line : lines) {
			String[] f = line.split(" ");
			// Field 1 names the nested class, such as R$drawable; field 3 is hex, which
			// Integer.decode reads through its 0x prefix.
			Class<?> type = Class.forName("com.RaltaRo.R$" + f[1]);
			int id = type.getField(f[2]).getInt(null);
			assertEquals(line, Integer.decode(f[3]).intValue(), id);
		}
	}
}
