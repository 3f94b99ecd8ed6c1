/*
 * Checks BatteryIO's text frames against fixed strings. Reads are built as "@1,<item>,0", setting
 * writes as "@2,<item>,<value>", and date and time as "@3,<item>,<value>". Replies in the same
 * form are split into request, item type and value, and that value is parsed in a way chosen by
 * the item.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;

import com.ixderia.geeview.bluetooth.BatteryIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BatteryIOTest {
	private final BatteryIO io = new BatteryIO();

	/**
	 * Frames are compared as UTF-8 text, so a wrong byte shows up as a readable difference.
	 */
	private static String s(byte[] b) { return new String(b, StandardCharsets.UTF_8); }

	private BatteryIO.BATTERYITEM reply(String r) { return io.byteToItem(r.getBytes(StandardCharsets.UTF_8)); }

	/** Each read asks for its own item; the config reads ask for the config items (214, 215, 216). */
	@Test
	public void buildsARequestPerItem() {
		assertEquals("@1,1,0", s(io.requestStatus()));
		assertEquals("@1,200,0", s(io.requestBoardID()));
		assertEquals("@1,201,0", s(io.requestVersion()));
		assertEquals("@1,202,0 @1,203,0 @1,204,0 @1,205,0 @1,206,0 @1,207,0",
				s(io.requestInCurrent()) + " " + s(io.requestInVoltage()) + " " + s(io.requestOutCurrent()) + " "
				+ s(io.requestOutVoltage()) + " " + s(io.requestTemperature()) + " " + s(io.requestPecentage()));
		assertEquals("@1,208,0 @1,209,0 @1,210,0 @1,211,0 @1,212,0 @1,213,0",
				s(io.requestCharging()) + " " + s(io.requestDischarging()) + " " + s(io.requestUseBypass()) + " "
				+ s(io.requestUseAdapter()) + " " + s(io.requestFullCharging()) + " " + s(io.requestBatteryLBP()));
		assertEquals("@1,214,0", s(io.requestConfigChargingCurrent()));
		assertEquals("@1,215,0", s(io.requestUseBattery()));
		assertEquals("@1,216,0", s(io.requestUseUsb()));
		// Values are not always copied: 3 is sent as 3, but configUseBattery(7) gives 0 and
		// setUseUSB(true) gives 1.
		assertEquals("@2,214,3 @2,215,0 @2,216,1 @2,217,110", s(io.configChargingCurrent(3)) + " "
				+ s(io.configUseBattery(7)) + " " + s(io.setUseUSB(true)) + " " + s(io.configBatteryLBP(110)));
		assertEquals("@3,219,240315 @3,218,102201", s(io.sendBatteryDate(240315)) + " " + s(io.sendBatteryTime(102201)));
	}

	/** A board id reply is binary, a version reply text, any other reply decimal. */
	@Test
	public void parsesEachKindOfReply() {
		BatteryIO.BATTERYITEM board = reply("@1,200,1011");
		assertEquals(1, board.getRequest());
		assertEquals(200, board.getType());
		// Item 200 is read in base 2: "1011" is 8 + 0 + 2 + 1 = 11.
		assertEquals(11, board.getValue());
		assertEquals("1.0.3", reply("@1,201,1.0.3").getstrValue());
		BatteryIO.BATTERYITEM temperature = reply("@1,206,520");
		assertEquals(206, temperature.getType());
		assertEquals(520, temperature.getValue());
		// The raw reading 520 converts to 31.
		assertEquals(31, BatteryIO.CalculateTemperature(temperature.getValue()));
		// byteToItemVersion yields the same text as byteToItem for a version reply.
		assertEquals("1.0.3", io.byteToItemVersion("@1,201,1.0.3".getBytes(StandardCharsets.UTF_8)).getstrValue());
	}
}
