/*
 * Drives MainFrame two ways. The first test starts the real main on its own thread, finds the
 * shown frame by title, ticks two LED boxes on the event thread, waits, then checks each input
 * panel's colour. The second swaps a failing device into the private hid field and runs one
 * polling pass.
 */
package jp.co.dortatix.usbhid.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jp.co.dortatix.usbhid.Generic1ByteHID;

/**
 * Runs under Xvfb against the stand-in in stubs/, which wires the board's outputs to its inputs.
 */
public class MainFrameTest {
	@Test(timeout = 10000)
	public void inputPanelsFollowTheTickedLeds() throws Exception {
		// A daemon thread cannot keep the JVM alive if main never returns.
		Thread main = new Thread(() -> MainFrame.main(new String[0]));
		main.setDaemon(true);
		main.start();
		MainFrame frame = null;
		// Checks every 100 ms until the frame shows, and the 10 s timeout bounds this loop.
		while (frame == null) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && "Generic HID Client".equals(f.getTitle())) {
					frame = (MainFrame)f;
				}
			}
		}
		Component[] c = frame.getContentPane().getComponents();
		// Swing components are changed on the event dispatch thread, and invokeAndWait blocks
		// until the boxes are ticked.
		SwingUtilities.invokeAndWait(() -> {
			for (Component x : c) {
				// The pattern matches only LED1 and LED3.
				if (x instanceof JCheckBox && ((JCheckBox)x).getText().matches("LED[13]")) {
					((JCheckBox)x).setSelected(true);
				}
			}
		});
		// Gives the frame time to update the input panels before their colours are read.
		Thread.sleep(1500);
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof JLabel) {
				// The label text doubles as the assertion message, so a failure names the input.
				String input = ((JLabel)c[i]).getText();
				// The panel of each input stands one row, four components, above its label.
				assertEquals(input, input.matches("INPUT[13]") ? Color.red : Color.green, c[i - 4].getBackground());
			}
		}
	}

	@Test
	public void aFailedReadShowsEveryInputRed() throws Exception {
		MainFrame frame = new MainFrame();
		// The field is private, so reflection is needed to replace the frame's device.
		Field hid = MainFrame.class.getDeclaredField("hid");
		hid.setAccessible(true);
		// The subclass is built with the frame's own IDs, so its constructor can find a device.
		hid.set(frame, new Generic1ByteHID(MainFrame.vendorId, MainFrame.productId) {
			@Override
			public int getByte() {
				return -32; // -EPIPE: the board stalled the GET_REPORT
			}
		});
		// Runs one polling pass on the event thread and waits for it to finish.
		SwingUtilities.invokeAndWait(frame::doHidPolling);
		for (Component x : frame.getContentPane().getComponents()) {
			if (x instanceof JPanel) {
				assertEquals(Color.red, x.getBackground());
			}
		}
	}
}
