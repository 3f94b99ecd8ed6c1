/*
 * Static, stateless helpers for strings and camera bit flags. They convert hex text to an int, pad
 * strings, split around a keyword and reformat an image title. They also convert between a channel
 * bitmask and channel numbers.
 */
package com.ixderia.geeview;

public class Utilities {

	public static final int PADDING_STYLE_PREFIX = 0;
    public static final int PADDING_STYLE_SUBFIX = 1;


    public Utilities() {
    }
    
    /**
     * Left-pads to 8 hex digits and adds four two-digit bytes, each shifted into place; "1A2"
     * becomes "000001A2", giving 0x01 << 8 plus 0xA2, which is 418, and "FFFFFFFF" gives -1 since
     * the top byte fills the sign bit.
     */
    public static int HexNumbericStringToInteger(String strHexNum) {
    	int i;
    	int nValue = 0;
    	String strHexString = new String();
    	for(i = strHexNum.length(); i < 8 ; i++) {
    		strHexString += "0";
    	}
    	strHexString += strHexNum;
    	for(i = 0; i < 4 ; i++) {
    		nValue += Integer.parseInt(strHexString.substring(i * 2, (i+1)*2), 16) << ((3-i) * 8);
    	}
    	return nValue;
    }


    public static String String2PadString(String a_strInput, char a_chPad, int a_nStrLength, int a_nPaddingStyle) {
        String strElement = "";
        String strOutput = "";    
        
        // Negative when the input is already longer than the target, in which case nothing is
        // added and the input is not cut; ("7", '0', 3, PADDING_STYLE_PREFIX) gives "007".
        int nElementNum = a_nStrLength - a_strInput.length();
        
        for(int i = 0; i < nElementNum; i++) {
            strElement += a_chPad;
        }       
        
        if(a_nPaddingStyle == PADDING_STYLE_PREFIX) {
            strOutput = strElement + a_strInput;
        }
        else if(a_nPaddingStyle == PADDING_STYLE_SUBFIX) {
            strOutput = a_strInput + strElement;
        }
        else {
            // An unknown style returns the padding alone, without the input.
            strOutput = strElement;
        }
        
        return strOutput;
    }

    
    public static String Byte2String(byte[] a_byArray) {
        return (new String(a_byArray));
    }
    
    public static String getCharacterLeft(String a_strOrg, String a_strKwd) {
        // Throws if the keyword is absent, since indexOf returns -1 and substring(0, -1) is out of
        // range.
        return a_strOrg.substring(0, a_strOrg.indexOf(a_strKwd));
    }
    
    
    public static String getCharacterRight(String a_strOrg, String a_strKwd) {
        // Skips only one character past the keyword's start, so it suits one-character keywords;
        // an absent keyword gives index 0 and the whole string comes back.
        return a_strOrg.substring(a_strOrg.indexOf(a_strKwd) + 1, a_strOrg.length());
    }
    
    
    /**
     * Expects two space-separated words followed by at least 12 digits; "A B 112233445566" becomes
     * "A, B 11/22/33 44:55:66".
     */
    public static String convSaveImageTitleFormat(String a_strTitle) {
        int nPos                = 0;
        int nPos2               = 0;
        
        String strSubString     = null;
        String strResultFormat  = null;
        
    	nPos = a_strTitle.indexOf(" ");
    	strResultFormat = a_strTitle.substring(0, nPos);  // receive day

    	nPos2 = a_strTitle.indexOf(" ", nPos+1);
    	strResultFormat += ", ";  // split ", "
    	strResultFormat += a_strTitle.substring(nPos+1, nPos2);  // receive month

    	strSubString = a_strTitle.substring(nPos2+1, a_strTitle.length());
    	strResultFormat += " ";     // split " "
    	strResultFormat += strSubString.substring(0, 2) + "/";  // month
    	strResultFormat += strSubString.substring(2, 4) + "/";  // day
    	strResultFormat += strSubString.substring(4, 6) + " ";  // year
    	strResultFormat += strSubString.substring(6, 8) + ":";  // hour
    	strResultFormat += strSubString.substring(8, 10) + ":";  // minute
    	strResultFormat += strSubString.substring(10, 12);  // second

        return strResultFormat;
    }
    
    
    /**
     * Lists the positions of set bits, lowest first, up to four; flag 10 (binary 1010) gives [1,
     * 3, 0, 0], and unfilled slots stay 0, which reads the same as channel 0.
     */
    public static int[] convCameraFlagToNumber(int a_nCameraFlag) {
        int i = 0;
        int j = 0;
        
        int[] nCamChannels;
        
        nCamChannels = new int[4];
        
        // scan only the 32 bits of the flag
        for(i = 0; i < 4*8; i++) {
            if((a_nCameraFlag >>> i) % 2 == 1) {
                nCamChannels[j] = i;
                j++;
            }
            // The zero test checks the unchanged argument, so it ends the loop early only when no
            // bit is set at all.
            if (j == 4 || a_nCameraFlag == 0)
                break;
        }
        return nCamChannels;
    }  
    
    public static int[] convCameraFlagToNumber16(int a_nCameraFlag) {
        int i = 0;
        int j = 0;
        
        int[] nCamChannels;
        
        nCamChannels = new int[16];
        
        // scan only the 32 bits of the flag
        for(i = 0; i < 4*8; i++) {
            if((a_nCameraFlag >>> i) % 2 == 1) {
                nCamChannels[j] = i;
                j++;
            }
            if (j == 16 || a_nCameraFlag == 0)
                break;
        }
        return nCamChannels;
    }
    
    public static int convAllCameraFlag(int a_nCamCount) {
    	int i = 0;
    	int nValue = 0;
    	for(i = 0; i < a_nCamCount; i++) {
    		// Sets the lowest a_nCamCount bits; a count of 3 gives 7 (binary 111), and zero or a
    		// negative count gives 0.
    		nValue = nValue | (1 << i);
    	}
    	return nValue;
    }
}
