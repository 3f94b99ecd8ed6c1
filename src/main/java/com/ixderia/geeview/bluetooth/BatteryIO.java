/*
 * Builds and parses the comma-separated text frames "@request,type,value" that this code exchanges
 * as UTF-8 bytes, and converts raw integer readings into physical units. Each request, config, set
 * and send method picks a request code and one of the BBP type constants, formats them with
 * prepareToRequest and returns the encoded bytes, or null if encoding fails. Incoming frames go
 * the other way through byteToItem or byteToItemVersion, which split the text back into a
 * BATTERYITEM. The static Calculate methods keep no state and map a single reading, or the average
 * of a list of readings, onto volts, amps, percent or degrees.
 */
package com.ixderia.geeview.bluetooth;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BatteryIO {
	
	private double getValueToVoltage() {
		return 0;
	}
	
	private double getValueToCurrent() {
		return 0;
	}
	
	/**
	 * Reads the text as a base-16 long and prints it in decimal, so "1F" gives "31"; text that is
	 * not hex, or that overflows a long, throws NumberFormatException.
	 */
	private String getHexToDec(String _hex) {
		
		String _dec = String.valueOf(Long.parseLong(_hex, 16) );
		
		return _dec;
	}
	
	/**
	 * Reverse of getHexToDec with upper-case digits, so "31" gives "1F"; a negative input comes
	 * out in two's complement, so "-1" gives "FFFFFFFFFFFFFFFF".
	 */
	private String getDecToHex(String _dec) {
		String _hex= Long.toHexString( Long.parseLong( _dec ) ).toUpperCase();
		
		return _hex;
	}
	
	/**
	 * Inner (non-static) class, so an instance can only be made through an enclosing BatteryIO, as
	 * byteToItem does; it holds one frame's three fields plus a text form of the value.
	 */
	public class BATTERYITEM
	{
		/**
		 * Only stored and returned by the accessors below; prepareToRequest does not read it.
		 */
		boolean isSendData;
		int request;//요청 
		int type;//항목
		int value; //값
		/**
		 * Filled by setValue(String) and kept apart from the int value, so a frame can carry text,
		 * such as a firmware version, that parseInt would reject.
		 */
		String strValue;
		
		
		/**
		 * Leaves out strValue, so items decoded with a text value print value=0.
		 */
		@Override
		public String toString() {
			return "BATTERYITEM [isSendData=" + isSendData + ", request=" + request + ", type=" + type + ", value="
					+ value + "]";
		}

		public BATTERYITEM(){}
		
		/**
		 * strValue stays null here; only setValue(String) sets it.
		 */
		public BATTERYITEM( boolean _isSendData, int _request, int _type, int _value )
		{
			isSendData =_isSendData;
			request= _request;
			type = _type;
			value = _value;

		}

		public boolean isSendData() {
			return isSendData;
		}

		public void setSendData(boolean isSendData) {
			this.isSendData = isSendData;
		}
		
		public int getRequest()
		{
			return request;
		}
		
		public void setRequest( int _request)
		{
			request = _request;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getValue() {
			return value;
		}

		public String getstrValue() {
			return strValue;
		}
		
		public void setValue(int value) {
			this.value = value;
		}

		/**
		 * Writes strValue only and leaves the int value unchanged, so both fields can hold data at
		 * once.
		 */
		public void setValue(String value) {
			
			this.strValue = value;
		}
		
		
	}
	
    /**
     * Type codes that go in the second field of a frame; the request* methods send them with
     * request code 1 and value 0, the config* and set* methods with code 2, and the sendBattery*
     * methods with code 3.
     */
    static public final int BBP_STATUS								= 1;
    static public final int BBP_BOARDID                             = 200;
    static public final int BBP_FW_VERSION                          = 201;
    static public final int BBP_INPUT_CURRENT                     = 202;
    static public final int BBP_INPUT_VOLTAGE                         = 203;
    static public final int BBP_OUTPUT_CURRENT                                = 204;
    static public final int BBP_OUTPUT_VOLTAGE                       = 205;
    static public final int BBP_TEMPERATURE                     = 206;
    static public final int BBP_CHARGING_CURRENT                   = 207;//battery percentage
    
    static public final int BBP_ISCHARGING                   = 208;
    static public final int BBP_ISDISCHARGING                   = 209;
    
    static public final int BBP_USE_BYPASS                     = 210;
    static public final int BBP_USE_ADAPTER                   = 211;
    
    static public final int BBP_IS_FULLCHARGING                             = 212;
    static public final int BBP_BATTERY_LBP                   = 213;
    
    static public final int BBP_CONFIG_CHARGING_CURRENT                   = 214;
    static public final int BBP_CONFIG_USE_BATTERY                   = 215;
    static public final int BBP_CONFIG_USE_USB                   = 216;
    static public final int BBP_CONFIG_BATTERY_LBP                   = 217;
    static public final int BBP_BATTERY_DATA_TIME                   = 218;
    static public final int BBP_BATTERY_DATA_DATE                   = 219;
    
    
    
    
    public String prepareToRequest(int _request, int _type, int  _value)//ex) @1,201,0 
    {
    	String request=new String();
    	
    	request = "@" + Integer.toString(_request) + "," + Integer.toString(_type) + "," + Integer.toString(_value) ;
    	
    	return request;
    }

    /**
     * Reads the item's fields directly and ignores isSendData and strValue, so an item carrying
     * only a text value is sent with value 0.
     */
    public String prepareToRequest(BATTERYITEM item )//ex) @1,201,0 
    {
    	String request=new String();
    	
    	request = "@" + Integer.toString(item.request) + "," + Integer.toString(item.type) + "," + Integer.toString(item.value) ;
    	
    	return request;
    }
    
	/**
	 * Decodes a frame like byteToItem but always keeps the third field as raw text in strValue,
	 * whatever the type, so the int value stays 0.
	 */
	public BATTERYITEM byteToItemVersion(byte[] bytes)
	{
		BATTERYITEM item=new BATTERYITEM();
		
		// A null buffer yields an empty item with all fields zero, while a frame without a usable
		// first comma yields null, so callers must handle both outcomes.
		if(bytes==null)
		{
			return item;
		}
		
		String s1;
		try {
			s1 = new String(bytes, "UTF-8");

			int a;
			int end = s1.indexOf(',');
			// Rejects text that has no comma (index -1) or that starts with one (index 0), because
			// the request number must sit between the first character and the comma.
			if (end <= 0) {
				return null;
			}
			// Starts at index 1 to skip the leading marker character without checking it, so
			// "@1,201,1.2" gives request 1.
			a = Integer.parseInt(s1.substring(1, end));

			int begin = end + 1;
			// If there is no second comma, end becomes -1 and the substring call throws
			// StringIndexOutOfBoundsException, which is not caught here.
			end = s1.indexOf(',', begin);
			int b = Integer.parseInt(s1.substring(begin, end));

			begin = end + 1;
			end = s1.length();

			String value = "";

			
			// Everything after the second comma up to the end of the text, including any trailing
			// whitespace or line ending, becomes the value.
			value = s1.substring(begin, end);

			item.setRequest(a);
			item.setType(b);
			item.setValue(value);

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, the item would come back with no fields set.
			e.printStackTrace();
		}
		return item;
	}
	
	
	public BATTERYITEM byteToItem(byte[] bytes)
	{
		BATTERYITEM item=new BATTERYITEM();
		if(bytes==null)
		{
			return item;
		}
		
		String s1;
		try {
			s1 = new String(bytes, "UTF-8");

			int a;
			int end = s1.indexOf(',');
			if (end <= 0) {
				return null;
			}
			a = Integer.parseInt(s1.substring(1, end));

			int begin = end + 1;
			end = s1.indexOf(',', begin);
			int b = Integer.parseInt(s1.substring(begin, end));

			begin = end + 1;
			end = s1.length();

			// Firmware versions are not plain integers, so the text goes to strValue and the int
			// value stays 0.
			if(b==BBP_FW_VERSION)//버전일 경우
			{
				item.setValue(s1.substring(begin, end));
			}
			else if(b==BBP_BOARDID)//보드 ID는 2진수 문자열
			{
				// Parsed in base 2, so "1011" gives value 11; digits other than 0 and 1 throw.
				item.setValue(Integer.parseInt(s1.substring(begin, end), 2));
			}
			else
			{
				// Every other type is a decimal integer, so any trailing character after the
				// digits makes parseInt throw.
				item.setValue(Integer.parseInt(s1.substring(begin, end)));
			}
			

			// Set only after the value parsed, so a parse exception leaves no half-filled item
			// behind for the caller.
			item.setRequest(a);
			item.setType(b);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return item;
	}
    
	public byte[] requestBoardID()
	{
        String request= prepareToRequest(1,BBP_BOARDID,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestInCurrent()
	{
        String request= prepareToRequest(1,BBP_INPUT_CURRENT,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}

	public byte[] requestInVoltage()
	{
        String request= prepareToRequest(1,BBP_INPUT_VOLTAGE,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestOutCurrent()
	{
        String request= prepareToRequest(1,BBP_OUTPUT_CURRENT,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestOutVoltage()
	{
        String request= prepareToRequest(1,BBP_OUTPUT_VOLTAGE,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestTemperature()
	{
        String request= prepareToRequest(1,BBP_TEMPERATURE,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestPecentage()
	{
        String request= prepareToRequest(1,BBP_CHARGING_CURRENT,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestCharging()
	{
		
        String request= prepareToRequest(1,BBP_ISCHARGING,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	public byte[] requestDischarging()
	{
        String request= prepareToRequest(1,BBP_ISDISCHARGING,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestUseBypass()
	{
        String request= prepareToRequest(1,BBP_USE_BYPASS,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestUseAdapter()
	{
        String request= prepareToRequest(1,BBP_USE_ADAPTER,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestStatus()
	{
        String request= prepareToRequest(1,BBP_STATUS,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}

	
	/**
	 * The reply to this frame carries text, which byteToItem stores in strValue instead of parsing
	 * it as an int.
	 */
	public byte[] requestVersion()
	{
        String request= prepareToRequest(1,BBP_FW_VERSION,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestFullCharging()
	{
        String request= prepareToRequest(1,BBP_IS_FULLCHARGING,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestConfigChargingCurrent()
	{
        String request= prepareToRequest(1,BBP_CONFIG_CHARGING_CURRENT,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestUseBattery()
	{
        String request= prepareToRequest(1,BBP_CONFIG_USE_BATTERY,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestUseUsb()
	{
        String request= prepareToRequest(1,BBP_CONFIG_USE_USB,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] requestBatteryLBP()
	{
        String request= prepareToRequest(1,BBP_BATTERY_LBP,0);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	
	public byte[] configChargingCurrent(int _value)
	{
        String request= prepareToRequest(2,BBP_CONFIG_CHARGING_CURRENT,_value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] configUseBattery(int _value)
	{
		int data;
		// Any value other than 1 is sent as 0, so 5 gives "@2,215,0" and 1 gives "@2,215,1".
		if( _value == 1 )
			data = 1;
		else
			data = 0;
        String request= prepareToRequest(2,BBP_CONFIG_USE_BATTERY,data);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] configUseUSB(int _value)
	{
		int data;
		if( _value == 1 )
			data = 1;
		else
			data = 0;
		
        String request= prepareToRequest(2,BBP_CONFIG_USE_USB,data);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	/**
	 * Produces the same frame as setSelectVoltage, request code 2 with type 217.
	 */
	public byte[] configBatteryLBP(int _value)
	{
        String request= prepareToRequest(2,BBP_CONFIG_BATTERY_LBP,_value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	
	public byte[] setChargingCurrent(boolean bChargingCurrent)
	{
		int value=0;
		if(bChargingCurrent)
		{
			value=1;
		}
		
		String request= prepareToRequest(2,BBP_CONFIG_CHARGING_CURRENT,value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] setUseBattery(boolean bUseBattery)
	{
		int value=0;
		if(bUseBattery)
		{
			value=1;
		}
		
		String request= prepareToRequest(2,BBP_CONFIG_USE_BATTERY,value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] setUseUSB(boolean bUseUSB)
	{
		int value=0;
		if(bUseUSB)
		{
			value=1;
		}
		
		String request= prepareToRequest(2,BBP_CONFIG_USE_USB,value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	/**
	 * Produces the same bytes as configBatteryLBP for the same value.
	 */
	public byte[] setSelectVoltage(int _value)
	{
        String request= prepareToRequest(2,BBP_CONFIG_BATTERY_LBP,_value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	public byte[] sendBatteryDate( int _value )
	{
        String request= prepareToRequest(3,BBP_BATTERY_DATA_DATE,_value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	/**
	 * Same as sendBatteryDate but with type 218.
	 */
	public byte[] sendBatteryTime( int _value )
	{
        String request= prepareToRequest(3,BBP_BATTERY_DATA_TIME,_value);
        
        try {                     
        	return request.getBytes("UTF-8");                          
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
        }
	}
	
	/**
	 * Linear map of the raw reading, rounded to one decimal place: 200 gives (50 × 0.066 × 10) =
	 * 33, then 3.3 + 10 = 13.3.
	 */
	public static double CalculateInputVoltage(int _value) {
		double voltage = 0;
		
		// Readings below 5 report 0 V; from 5 up the formula applies, so 100 gives 10 − 3.3 = 6.7.
		if (_value < 5) {
			voltage = 0;
		} else {
			voltage = Math.round(((_value - 150) * 0.066 * 10)) / 10.0 + 10;
		}

		return voltage;
	}

    // 배터리 출력 전압
	public static double CalculateOutputVoltage(int _value) {

		// Same shape as the input voltage with offset 152 and slope 0.067 and no low cutoff: 152
		// gives 10.0 and 252 gives 67 / 10.0 + 10 = 16.7.
		return Math.round(((_value - 152) * 0.067 * 10)) / 10.0 + 10;
	}
	
	// 배터리 입력 전류 
	public static double CalculateInputCurrent(int _value) {
		double current = 0;

		// Readings up to 477 report 0 A; above that each step adds 0.044 A, rounded to one
		// decimal, so 577 gives 4.4.
		if (_value > 477) {
			// (ADC 값 – 477) * 0.044 A
			current = Math.round((_value - 477) * 0.044 * 10) / 10.0;
		} else {
			current = 0;
		}

		return current;
	}
	
    //배터리 잔량
	public static int CalculateBatteryRate(List<Integer> data, int _value) {
		// Starts at 1, so any average the branches below do not cover, such as 153 to 159, also
		// reports 1.
		int rate = 1;
		int avgData = 0;

		// The list must be non-empty, because an empty list makes the integer division below throw
		// ArithmeticException.
		for (int i = 0; i < data.size(); i++)
			avgData = avgData + data.get(i);

		// The division is integer, so the average is truncated before Math.round sees it: readings
		// 170 and 171 average to 170.
		avgData = Math.round(avgData / data.size());

		if (avgData < 153) {
			rate = 1;
		} else if (avgData >= 160 && avgData < 190) {
			// Piecewise ramp: 170 gives 10, 195 gives 5 × 5 + 30 = 55, 202 gives 85, 208 gives 4 ×
			// 0.6 + 95 = 97.4 rounded to 97.
			rate = (avgData - 160);
		} else if (avgData >= 190 && avgData < 201) {
			rate = Math.round((avgData - 190) * 5 + 30);
		} else if (avgData >= 201 && avgData < 204) {
			rate = Math.round((avgData - 201) * 5 + 80);
		} else if (avgData >= 204 && avgData < 212) {
			rate = (int) Math.round((avgData - 204) * 0.6 + 95);
		} else if (avgData >= 212) {
			rate = 99;
		}

		return rate;
	}
	
	// 배터리 출력 전류 
	public static int CalculateOutputCurrent(List<Integer> data) {
		// Maps the truncated integer average of the readings onto a step table whose values run
		// from 0 up to 800.
		int current = 0;
		int avgData = 0;

		for (int i = 0; i < data.size(); i++)
			avgData = avgData + data.get(i);

		// Throws ArithmeticException on an empty list; otherwise readings 10 and 11 average to 10.
		avgData = avgData / data.size();

		if (avgData < 7) {
			current = 0;
		} else if (avgData >= 7 && avgData < 18) {
			// Linear part of the table, so an average of 10 gives (10 + 3) × 10 = 130 and 17 gives
			// 200.
			current = (avgData + 3) * 10;
		} else if (avgData >= 18 && avgData < 21) {
			current = 240;
		} else if (avgData >= 21 && avgData < 23) {
			current = 260;
		} else if (avgData >= 23 && avgData < 25) {
			current = 320;
		} else if (avgData >= 25 && avgData < 26) {
			current = 340;
		} else if (avgData >= 26 && avgData < 28) {
			current = 360;
		} else if (avgData >= 28 && avgData < 30) {
			current = 380;
		} else if (avgData >= 30 && avgData < 32) {
			current = 400;
		} else if (avgData >= 32 && avgData < 34) {
			current = 420;
		} else if (avgData >= 34 && avgData < 36) {
			current = 440;
		} else if (avgData >= 36 && avgData < 38) {
			current = 460;
		} else if (avgData >= 38 && avgData < 40) {
			current = 480;
		} else if (avgData >= 40 && avgData < 42) {
			current = 520;
		} else if (avgData >= 42 && avgData < 44) {
			current = 540;
		} else if (avgData >= 44 && avgData < 46) {
			current = 600;
		} else if (avgData >= 46 && avgData < 48) {
			current = 620;
		} else if (avgData >= 48 && avgData < 50) {
			current = 640;
		} else if (avgData >= 50 && avgData < 52) {
			current = 660;
		} else if (avgData >= 52 && avgData < 54) {
			current = 680;
		} else if (avgData >= 54 && avgData < 56) {
			current = 720;
		} else if (avgData >= 56 && avgData < 58) {
			current = 730;
		} else if (avgData >= 58 && avgData < 60) {
			current = 770;
		} else if (avgData >= 60 && avgData < 62) {
			current = 780;
		} else if (avgData >= 62) {
			// Any average of 62 or more is capped at 800.
			current = 800;
		}

		return current;
	}
	
	// 배터리 온도
	public static int CalculateTemperature(int _value) {
		// Two formulas around 508, where both give 30; the branch point is 470.
		int temperature = 0;

		// Below 470 the division is integer and truncates toward zero, so 400 gives −108 / 11 =
		// −9, then 21.
		if (_value < 470) {
			temperature = Math.round(((_value - 508) / 11) + 30);
		} else {
			// From 470 up the division is done in double and rounded, so 520 gives 12 / 11.5 ≈
			// 1.04, then 31.
			temperature = (int) Math.round((_value - 508) / 11.5 + 30);
		}

		return temperature;
	}


}
