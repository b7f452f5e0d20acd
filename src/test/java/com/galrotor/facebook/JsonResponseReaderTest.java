/*
 * Checks that JsonResponseReader turns a whole stream into a JSON object or array, and that it
 * returns null rather than throwing when the stream is empty or ends partway through a value.
 */
package com.galrotor.facebook;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseReaderTest {
	private final JsonResponseReader reader = new JsonResponseReader();

	private static InputStream in(String s) {
		// getBytes uses the platform's default charset, but every input here is ASCII, so any
		// common default gives the same bytes.
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void readsAnObjectAndAnArray() throws Exception {
		// longer than one 512-byte chunk
		String name = new String(new char[1500]).replace('\0', 'a');
		// With the 12 bytes of wrapper, the stream is 1512 bytes long, and the value must still
		// come back whole.
		assertEquals(name, reader.readJsonObject(in("{\"name\": \"" + name + "\"}")).getString("name"));
		// The newline between the two elements must not cut the array short, so both elements must
		// be read.
		JSONArray contacts = reader.readJsonArray(in("[{\"id\": \"u1\"},\n{\"id\": \"u2\"}]"));
		assertEquals(2, contacts.length());
		assertEquals("u2", contacts.getJSONObject(1).getString("id"));
	}

	@Test
	public void emptyOrBrokenInputGivesNull() {
		assertNull(reader.readJsonObject(in("")));
		assertNull(reader.readJsonObject(in("{\"messages\": ")));
		assertNull(reader.readJsonArray(in("")));
		assertNull(reader.readJsonArray(in("[{\"id\": 1},")));
	}
}
