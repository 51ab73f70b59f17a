package com.eldero.common.util.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Lookups in the shipped CZ88-format data file (classpath /data/ipsite.dat). */
public class IpDataSeekerTest {

	@Test
	public void addressFoundInTheShippedFile() {
		IpDataSeeker seeker = IpDataSeeker.getInstance();
		// getAddress joins the country and the area with one space.
		assertEquals("测试网络一 文档示例地址", seeker.getAddress("192.0.2.10"));
		assertEquals("测试网络三", seeker.getCountry("203.0.113.255"));
		// a second lookup is answered from the cache with the same text
		assertEquals("文档示例地址", seeker.getArea("192.0.2.10"));
		// private and loopback ranges
		assertEquals("局域网 内部网络", seeker.getAddress("10.1.2.3"));
		assertEquals("局域网 内部网络", seeker.getAddress("172.20.1.1"));
		assertEquals("局域网 内部网络", seeker.getAddress("192.168.1.1"));
		assertEquals("本机地址", seeker.getCountry("127.0.0.1"));
	}

	@Test
	public void addressOutsideTheNamedRangesIsEmpty() {
		IpDataSeeker seeker = IpDataSeeker.getInstance();
		// Addresses in unnamed ranges give "", not null.
		assertEquals("", seeker.getAddress("192.0.3.1"));
		assertEquals("", seeker.getAddress("8.8.8.8"));
		// the first and the last record of the index are found as well
		assertEquals("", seeker.getAddress("0.0.0.1"));
		assertEquals("", seeker.getAddress("255.255.255.254"));
	}

	@Test
	public void ipUtilConvertsAndTellsIpV6() {
		// 192*2^24 + 0*2^16 + 2*2^8 + 1 = 3221225985. This is above Integer.MAX_VALUE, hence the
		// long.
		assertEquals(3221225985L, IpUtil.ipToLong("192.0.2.1"));
		assertEquals("192.0.2.255", IpUtil.getIpStringFromBytes(IpUtil.getIpByteArrayFromString("192.0.2.255")));
		assertTrue(IpUtil.isIpV6("fe80::1"));
		assertFalse(IpUtil.isIpV6("192.0.2.1"));
		// A host name is not taken for IPv6.
		assertFalse(IpUtil.isIpV6("db.example"));
	}
}
