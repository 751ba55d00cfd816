/*
 * A Swing window mirrors four bits of the one-byte HID device. Four check boxes drive the output
 * bits and four coloured panels show the input bits. main builds the frame, then opens the device
 * and writes 0 on the event thread, then loops forever calling doHidPolling on the event thread.
 * Each poll reads one byte and colours panel i red when bit i is set, green otherwise. It then
 * writes back a byte whose bit i is set when check box i is selected. The getters create
 * components lazily, and initialize collects them into the btns and leds arrays, indexed by bit
 * number.
 */
package jp.co.dortatix.usbhid.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.co.dortatix.usbhid.Generic1ByteHID;

public class MainFrame extends JFrame {
	final static short vendorId = 0x1FC9;
	final static short productId = 0x0003;
	/**
	 * Stays null if opening the device fails, so polling then never touches the device.
	 */
	private Generic1ByteHID hid = null;
	

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JCheckBox led0 = null;
	private JCheckBox led1 = null;
	private JCheckBox led2 = null;
	private JCheckBox led3 = null;
	private JCheckBox led4 = null;
	private JLabel label0 = null;
	private JLabel label1 = null;
	private JLabel label2 = null;
	private JLabel label3 = null;
	private JLabel label4 = null;
	private JPanel btn0 = null;
	private JPanel btn1 = null;
	private JPanel btn2 = null;
	private JPanel btn3 = null;
	private JPanel btn4 = null;
	private JPanel[] btns;
	private JCheckBox[] leds;
	
	/**
	 * This method initializes led0	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLec0() {
		if (led0 == null) {
			led0 = new JCheckBox();
			led0.setText("LED0");
		}
		return led0;
	}

	/**
	 * This method initializes led1	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLed1() {
		if (led1 == null) {
			led1 = new JCheckBox();
			led1.setText("LED1");
		}
		return led1;
	}

	/**
	 * This method initializes led2	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLed2() {
		if (led2 == null) {
			led2 = new JCheckBox();
			led2.setText("LED2");
		}
		return led2;
	}

	/**
	 * This method initializes led3	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLed3() {
		if (led3 == null) {
			led3 = new JCheckBox();
			led3.setText("LED3");
		}
		return led3;
	}

	/**
	 * Panel showing input bit 0, red when set, green when clear.
	 */
	private JPanel getBtn0() {
		if (btn0 == null) {
			btn0 = new JPanel();
			btn0.setLayout(new GridBagLayout());
			btn0.setBackground(Color.green);
		}
		return btn0;
	}

	private JPanel getBtn1() {
		if (btn1 == null) {
			btn1 = new JPanel();
			btn1.setLayout(new GridBagLayout());
			btn1.setBackground(Color.green);
		}
		return btn1;
	}

	private JPanel getBtn2() {
		if (btn2 == null) {
			btn2 = new JPanel();
			btn2.setLayout(new GridBagLayout());
			btn2.setBackground(Color.green);
		}
		return btn2;
	}

	private JPanel getBtn3() {
		if (btn3 == null) {
			btn3 = new JPanel();
			btn3.setLayout(new GridBagLayout());
			btn3.setBackground(Color.green);
		}
		return btn3;
	}

	public static void main(String[] args) {
	    // The frame is built on the main thread, but it is shown and the device is opened only
	    // inside the event-thread task.
	    final MainFrame thisClass = new MainFrame();
	    SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	            thisClass.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	            thisClass.setVisible(true);
	            try {
					// Opening the device and writing the initial 0 run on the event thread, as does
					// polling, so until this finishes, polling sees hid as null and does nothing.
					thisClass.hid = new Generic1ByteHID(vendorId, productId);
					thisClass.hid.putByte((byte)0);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    });
	    // Polls forever at about 10 ms per cycle, each poll run on the event thread. It
	    // stops only when the process exits.
	    while (true) {
	    	try {
	    		// invokeAndWait blocks this loop until the poll has finished, so polls never
	    		// overlap and each sleep starts after a poll completes.
	    		SwingUtilities.invokeAndWait(new Runnable() {
	    			public void run() {
	    				thisClass.doHidPolling();
	    			}
	    		});
	    		Thread.sleep(10);
			} catch (Exception e) {
				// The failure is only printed, and the loop goes on with the next poll.
				e.printStackTrace();
			}
	    }
	}

	/**
	 * This is the default constructor
	 */
	public MainFrame() {
		super();
		initialize();
	}

	private void initialize() {
		setSize(320, 120);
		setContentPane(getJContentPane());
		setTitle("Generic HID Client");
		// These arrays read the fields directly, so they must be built after getJContentPane has
		// created the components; before that the fields are still null. Index i is bit i.
		btns = new JPanel[]{btn0, btn1, btn2, btn3};
		leds = new JCheckBox[]{led0, led1, led2, led3};
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			label3 = new JLabel();
			label3.setText("INPUT3");
			label3.setHorizontalAlignment(SwingConstants.CENTER);
			label2 = new JLabel();
			label2.setText("INPUT2");
			label2.setHorizontalAlignment(SwingConstants.CENTER);
			label1 = new JLabel();
			label1.setText("INPUT1");
			label1.setHorizontalAlignment(SwingConstants.CENTER);
			label0 = new JLabel();
			label0.setText("INPUT0");
			label0.setHorizontalAlignment(SwingConstants.CENTER);
			// Three rows of four: check boxes, then panels, then labels. Each row is added from
			// bit 3 down to bit 0, so bit 0 sits at the right as in a written binary number.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setColumns(4);
			gridLayout.setVgap(5);
			gridLayout.setHgap(5);
			gridLayout.setRows(3);
			jContentPane = new JPanel();
			jContentPane.setSize(new Dimension(414, 127));
			jContentPane.setLayout(gridLayout);
			jContentPane.add(getLed3(), null);
			jContentPane.add(getLed2(), null);
			jContentPane.add(getLed1(), null);
			jContentPane.add(getLec0(), null);
			jContentPane.add(getBtn3(), null);
			jContentPane.add(getBtn2(), null);
			jContentPane.add(getBtn1(), null);
			jContentPane.add(getBtn0(), null);
			jContentPane.add(label3, null);
			jContentPane.add(label2, null);
			jContentPane.add(label1, null);
			jContentPane.add(label0, null);
		}
		return jContentPane;
	}
	public void doHidPolling(){
		// If getByte returns a negative error code, every button shows red.
		int in = 0;
		Byte out = 0;
		try {
			if (hid != null) {
				in = hid.getByte();
				for(int i = 0; i < leds.length; i++){
					if(leds[i].isSelected()){
						// Example: with LED0 and LED2 selected, out becomes 0b0101 = 5.
						out = (byte)(out | (1<<i));
					}
					// Example: in = 0x03 turns panels 0 and 1 red and panels 2 and 3 green.
					if((in < 0) || ((in & (1<<i)) != 0)){
						btns[i].setBackground(Color.red);
					}else{
						btns[i].setBackground(Color.green);
					}
				}
				// Written after every read, so a check box change reaches the device within one
				// polling cycle. The return value is ignored.
				hid.putByte(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
