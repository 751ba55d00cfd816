/*
 * Finds a USB device by vendor and product ID and trades single-byte HID reports with it over
 * control transfers on interface 0. The constructor scans the buses with usbOpenDevice and keeps
 * the returned native handle in device. putByte sends an output report and getByte requests an
 * input report. Both reuse one-byte buffers and a 5000 ms timeout. close releases the handle and
 * zeroes it so that finalize does not close it a second time.
 */
package jp.co.dortatix.usbhid;

import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.Usb_Bus;
import ch.ntb.usb.Usb_Device;
import ch.ntb.usb.Usb_Device_Descriptor;

/**
 * 1byteの入出力に特化したJavaクラス
 *
 */
public class Generic1ByteHID {
	static final int USB_ENDPOINT_IN = 0x80;
	static final int USB_ENDPOINT_OUT = 0x00;
	/**
	 * Equals 0x20. Together with the recipient and direction bits this gives a request type of
	 * 0x21 for putByte and 0xA1 for getByte.
	 */
	static final int USB_TYPE_CLASS = (0x01 << 5);
	static final int USB_RECIP_INTERFACE = 0x01;
	/* HID class Request Types */
	static final int HID_REPORT_GET = 0x01;
	/**
	 * Shifted left by 8, the report type fills the high byte of wValue and leaves report ID 0 in
	 * the low byte, e.g. HID_RT_OUTPUT << 8 = 0x0200.
	 */
	static final int HID_REPORT_SET = 0x09;
	static final int HID_RT_INPUT = 0x01;
	static final int HID_RT_OUTPUT = 0x02;
	static final int PACKET_SIZE = 1;
	
	/**
	 * Native libusb handle, where 0 means no device is open.
	 */
	private long device;
	private byte[] outpacket = new byte[PACKET_SIZE];
	private byte[] inpackate = new byte[PACKET_SIZE];

	public Generic1ByteHID(short vid, short pid) throws USBException {
		device = usbOpenDevice(vid, pid);
		// usbOpenDevice returns 0 when no device on any bus matched.
		if(device == 0){
			throw new USBException("Device not found");
		}
	}

	/**
	 * Returns the raw usb_control_msg result.
	 */
	public int putByte(byte out){
		outpacket[0] = out;
		int ret = LibusbJava.usb_control_msg(device,
		    USB_TYPE_CLASS | USB_RECIP_INTERFACE | USB_ENDPOINT_OUT, 
		    HID_REPORT_SET, HID_RT_OUTPUT << 8, 
		    0, // wIndex: interface number
		    outpacket, PACKET_SIZE, 5000);
		return ret;
	}
	public int getByte(){
		// Cleared first so a stale byte from the previous read is not left in the buffer.
		inpackate[0] = 0;
		int ret = LibusbJava.usb_control_msg(device,
			    USB_TYPE_CLASS | USB_RECIP_INTERFACE | USB_ENDPOINT_IN, 
			    HID_REPORT_GET, HID_RT_INPUT << 8, 
			    0, // wIndex: interface number
			    inpackate, PACKET_SIZE, 5000);
		// A non-positive result is a libusb error code and is returned as is. The data byte is
		// returned as 0..255.
		if(ret > 0){
			return inpackate[0] & 0xFF; 
		}else{
			return ret;
		}
	}

	public void close() {
		LibusbJava.usb_close(device);
		// Zeroed so finalize skips the close.
		device = 0;
	}
	@Override
	protected void finalize() throws Throwable {
		if(device != 0){
			LibusbJava.usb_close(device);
		}
		super.finalize();
	}

	private long usbOpenDevice(short vid, short pid) throws USBException {
		Usb_Device dev = null;
		Usb_Bus  bus = USB.getBus();
		long usbHandle = 0;
		
		// Each device is opened before its IDs are checked, and closed again when it does not match.
		for(; bus != null; bus = bus.getNext()){
			for(dev = bus.getDevices(); dev!=null; dev=dev.getNext()){
				usbHandle = LibusbJava.usb_open(dev);
				if(usbHandle != 0){
					Usb_Device_Descriptor devDesc = dev.getDescriptor();
				    String retp = LibusbJava.usb_get_string_simple(usbHandle, devDesc.getIProduct());
				    String retm = LibusbJava.usb_get_string_simple(usbHandle, devDesc.getIManufacturer());
				    // A device whose product or manufacturer string cannot be read is skipped even
				    // if its IDs match.
				    if((retp != null) && (retm != null)){
				        if((vid == devDesc.getIdVendor())&&(pid == devDesc.getIdProduct())){
				        	return usbHandle;
				        }
				    }
					LibusbJava.usb_close(usbHandle);
				}
			}
		}
		return 0;
	}
	/**
	 * Demo run: writes 1, reads a byte, waits 3 s, writes 0, reads again, then closes.
	 */
	public static void main(String[] args) {
		final short vendorId = 0x1FC9;
		final short productId = 0x0003;
		try {
			Generic1ByteHID hid = new Generic1ByteHID(vendorId, productId);
			int ret = hid.putByte((byte)1);
			ret = hid.getByte();
			System.out.format("ret=%d \n", ret);
			Thread.sleep(3000);
			ret = hid.putByte((byte)0);
			ret = hid.getByte();
			System.out.format("ret=%d \n", ret);
			hid.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
