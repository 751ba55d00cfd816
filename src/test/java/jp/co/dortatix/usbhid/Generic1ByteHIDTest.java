/*
 * Checks Generic1ByteHID three ways: the demo main's exact printed output, the constructor's
 * exception for IDs no device has, and that an input byte with its top bit set reads back as an
 * unsigned value.
 */
package jp.co.dortatix.usbhid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import ch.ntb.usb.USBException;

/**
 * Runs against the stand-in in stubs/, whose board answers GET_REPORT with the last SET_REPORT.
 */
public class Generic1ByteHIDTest {
	@Test
	public void demoWritesOneThenZeroAndPrintsWhatItReads() {
		// Redirects System.out into a buffer so the lines main prints can be compared as one
		// string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			Generic1ByteHID.main(new String[0]);
		} finally {
			// Restoring in finally keeps later tests printing to the console even if main throws.
			System.setOut(stdout);
		}
		// Each expected line ends with a space before the newline.
		assertEquals("ret=1 \nret=0 \n", out.toString());
	}

	@Test
	public void idsThatNoDeviceHasAreNotFound() {
		try {
			new Generic1ByteHID((short)0x1234, (short)0x5678);
			// Reached only if the constructor returns instead of throwing.
			fail();
		} catch (USBException e) {
			assertEquals("Device not found", e.getMessage());
		}
	}

	@Test
	public void inputBytesWithTheHighBitSetArePositive() throws USBException {
		Generic1ByteHID hid = new Generic1ByteHID((short)0x1FC9, (short)0x0003);
		hid.putByte((byte)0x80);
		// 0x80 is -128 as a signed byte, so getByte must widen it without sign extension to return
		// 128.
		assertEquals(128, hid.getByte());
		hid.close();
	}
}
