/*
 * Round-trips a string through encrypt and a fresh validator's decrypt with equal salt, package
 * name and device id, then expects RequestException for stored text under another device id or
 * package name, and for plain text never encrypted.
 */
package com.almero.app.appsplay.iabl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.almero.app.appsplay.iabl.client.util.RequestException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored columns read back only through the cipher of the same salt, app and device. */
@RunWith(RobolectricTestRunner.class)
public class RequestValidatorTest {
	@Test
	public void decryptRefusesTextThatItDidNotMake() throws Exception {
		byte[] salt = {1, 2, 3};
		RequestValidator validator = new RequestValidator(salt, "com.example.app", "device-1");
		String stored = validator.encrypt("order-1|Sword");
		assertEquals("order-1|Sword", new RequestValidator(salt, "com.example.app", "device-1").decrypt(stored));
		String[][] others = {{"com.example.app", "device-2", stored}, {"com.example.other", "device-1", stored},
				{"com.example.app", "device-1", "order-1|Sword"}};
		for(String[] other : others)
		{
			try {
				new RequestValidator(salt, other[0], other[1]).decrypt(other[2]);
				// Reached only when decrypt returned instead of throwing; the message names the
				// package, device and text.
				fail(other[0] + " " + other[1] + " read " + other[2]);
			} catch (RequestException expected) {
			}
		}
	}
}
