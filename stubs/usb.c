/*
 * Stand-in for libusb 0.1 and the board, for machines with no USB bus. Built as libusb-0.1.so.4;
 * put its folder first on LD_LIBRARY_PATH and Debian's libusbJava.so loads it in place of libusb.
 * One bus holds one device, 1FC9:0003, whose output (LED) register is wired to its input (button)
 * register: HID GET_REPORT answers the last byte that HID SET_REPORT wrote, 0 before any.
 */
#include <errno.h>
#include <string.h>
#include <usb.h>

static struct usb_bus bus = { .dirname = "001", .location = 1 };
static struct usb_device device = { .filename = "001", .devnum = 1 };
static const char *strings[] = { NULL, "NXP", "Generic 1-byte HID" };
static const char *error = "";
static char board;

void usb_init(void)
{
	bus.devices = bus.root_dev = &device;
	device.bus = &bus;
	device.descriptor.bLength = USB_DT_DEVICE_SIZE;
	device.descriptor.bDescriptorType = USB_DT_DEVICE;
	device.descriptor.idVendor = 0x1FC9;
	device.descriptor.idProduct = 0x0003;
	device.descriptor.iManufacturer = 1;
	device.descriptor.iProduct = 2;
}

int usb_find_busses(void) { return 0; }

int usb_find_devices(void) { return 0; }

struct usb_bus *usb_get_busses(void) { return &bus; }

usb_dev_handle *usb_open(struct usb_device *dev) { return (usb_dev_handle *)dev; }

int usb_close(usb_dev_handle *dev) { return 0; }

int usb_get_string_simple(usb_dev_handle *dev, int index, char *buf, size_t buflen)
{
	if (index < 1 || index > 2 || buflen == 0) {
		error = "no such string";
		return -EINVAL;
	}
	strncpy(buf, strings[index], buflen - 1);
	buf[buflen - 1] = 0;
	return strlen(buf);
}

int usb_control_msg(usb_dev_handle *dev, int requesttype, int request, int value, int index,
		char *bytes, int size, int timeout)
{
	if (requesttype == 0x21 && request == 0x09 && value == 0x0200 && size == 1) {
		board = bytes[0];
		return 1;
	}
	if (requesttype == 0xA1 && request == 0x01 && value == 0x0100 && size == 1) {
		bytes[0] = board;
		return 1;
	}
	error = "request not supported";
	return -EPIPE;
}

char *usb_strerror(void) { return (char *)error; }
