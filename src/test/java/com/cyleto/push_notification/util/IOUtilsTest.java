/*
 * Tests of IOUtils: stream copying across chunk boundaries, a Java serialization round trip of a
 * KeyValueBean, and hex encoding in both directions.
 */
package com.cyleto.push_notification.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyleto.push_notification.bean.KeyValueBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOUtilsTest {

	@Test
	public void copiesMoreThanOneChunk() throws Exception {
		// Two full chunks plus 7 bytes forces a short final read, and the wrapping pattern i mod
		// 256 exposes chunks copied out of order.
		byte[] data = new byte[IOUtils.DEFAULT_CHUNK_SIZE * 2 + 7];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(data.length, IOUtils.writeFromTo(new ByteArrayInputStream(data), out, false));
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void objectRoundTrip() throws Exception {
		KeyValueBean bean = new KeyValueBean();
		bean.getData().put("level", "7");
		assertEquals(bean.getData(), ((KeyValueBean) IOUtils.getObjectFrom(IOUtils.getBytesFrom((Object) bean))).getData());
	}

	@Test
	public void hexRoundTrip() {
		// Each byte becomes two lowercase hex digits: 10 gives 0a and 255, stored as the byte -1,
		// gives ff.
		assertEquals("0aff", IOUtils.toHex(new byte[] { 10, (byte) 255 }));
		assertEquals("push", IOUtils.fromHex(IOUtils.toHex("push")));
	}
}
