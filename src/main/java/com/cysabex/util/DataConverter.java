/*
 * Stateless static helpers that convert between byte arrays and Java ints, shorts, chars, longs
 * and strings, and that slice and join byte arrays. Byte order differs by method: the
 * offset-taking readers, ToChar, ToLong and both writers are big-endian, while ToInt32(byte[]),
 * ToInt16(byte[]) and UnicodeToUTF8 are little-endian. The private toInt widens a byte to its
 * unsigned value for the little-endian readers.
 */
package com.cysabex.util;

public class DataConverter {	
	
	public static byte[] getSubBytes(byte[] b, int offset, int len){
		byte[] bb = new byte[len];  
		// Throws if len is negative or offset+len runs past the end of b.
		System.arraycopy(b, offset, bb, 0, len); 
		return bb;
	}
	
	/**
	 *  解析成 int 类型 2位byte（仅取第一个字节）
	 */
	public static short ToIntByteShort(byte[] byteValue) {
		short value = 0;
		// Any length other than 2 yields 0, and only the first byte is used: {0xFF,0x01} gives
		// 255.
		if(byteValue.length == 2){
			int temp = 0 ;
			try {
				temp = toInt(byteValue[0]);
			} catch (Exception e) {
				temp = 0 ;
			}
			value =  (short) temp ;
		}
		return value;
	}
	
	/**
	 * 解析成 int类型 
	 */
	public static final int ToInt32(byte[] content, int offset) {
		// Big-endian: {0x00,0x00,0x01,0x02} gives 258.
		return (content[offset++] & 255) << 24 | (content[offset++] & 255) << 16 | (content[offset++] & 255) << 8
				| content[offset++] & 255;
	}
	private static int toInt(byte Byte) {
			  	int temp1 = Byte;
			  	// Maps a signed byte to 0..255, so -1 becomes 255.
			  	if (temp1 < 0)
	  			temp1 += 256;
	  			return temp1;
	  	}
	/**
	 * 解析成 int类型 4位
	 */
	public static int ToInt32(byte[] byteValue) {
		int value = 0;
		if(byteValue.length == 4){
				int temp = 0 ;
				try {
					temp = toInt(byteValue[0]);
					// Little-endian: {0x02,0x01,0x00,0x00} gives 258. Arrays not exactly 4 long
					// give 0.
					temp |= toInt(byteValue[1]) <<  8;
					temp |= toInt(byteValue[2]) <<  16;
					temp |= toInt(byteValue[3]) <<  24;
				} catch (Exception e) {
					temp = 0 ;
				}
				value = temp ;
			
		}
		return value;
	}
	
	/**
	 * 解析成 char 类型  C 中的unsigned char
	 */
	public static final char ToChar(byte[] content, int offset) {
		// Big-endian pair: {0x01,0x02} gives char 0x0102.
		return (char) (((content[offset++] & 0xFF) << 8) | (content[offset++] & 0xFF));
	}

	public static byte[] convertCharToBytes(char num) {
		byte[] res = new byte[2];
		res[0] = (byte) ((0xff00 & num) >>> 8);
		res[1] = (byte) (0xff & num);
		return res;
	}

	public static long ToLong(byte[] in, int offset, int len) {
		long ret = 0;
		int end = 0;
		// Reads at most 8 bytes, most significant first, since a long holds no more.
		if (len > 8) {
			end = offset + 8;
		} else {
			end = offset + len;
		}
		for (int i = offset; i < end; i++) {
			ret <<= 8;
			ret |= in[i] & 0xff;
		}
		return ret ;
	}
	
	/**
	 * 合并两个 byte数组
	 */
	 public static byte[] getMergeBytes  (byte pByteA[], byte pByteB[])  
	        {  
	            int nByteCountA = pByteA.length;  
	            int nByteCountB = pByteB.length;  
	            byte[] nNewByte = new byte[nByteCountA+nByteCountB];  
	              
	            int i;  
	            for( i=0; i<nByteCountA; i++)  
	            {  
	                nNewByte[i] = pByteA[i];  
	            }  
	              

	            for( i=0; i<nByteCountB; i++)  
	            {  
	                nNewByte[nByteCountA+i] = pByteB[i];  
	            }             
	              
	            return nNewByte;  
	        }  
	 
	 public static String UnicodeToUTF8(byte[] Unicode_DATA) {
		 String UTF8 = "";
			try {
				StringBuffer
				 buffer = new StringBuffer("");
				char c;
				for (int i = 0; i < Unicode_DATA.length;) {
					// Low byte comes first in each pair. An odd-length array indexes past the end,
					// which is caught, so an empty string is returned.
					c = (char) ((Unicode_DATA[i++] & 0xFF)//低字节  
			                | (Unicode_DATA[i++] << 8 &  0xFF00));//高字节
					buffer.append(c);
				}
				return buffer.toString();
			} catch (Exception Ex) {
				return UTF8;
			}
	 }
	 
	  public static short ToInt16(byte[] value, int startIndex){   
		  if(value.length < 2)  
	        {     
	            return 0;   
	        }    
	        short num = 0;   
	        try  
	        {    
	            // Big-endian, unlike ToInt16(byte[]). An out-of-range startIndex is caught and
	            // gives 0.
	            num = (short)((value[startIndex++] & 0xFF) << 8 | (value[startIndex++] & 0xFF));
	        }   
	        catch (Exception e)  
	        {   
	            num = 0;   
	        }   
	        return num;   
	  } 
	
		/**
		 * 解析 short 类型 2位byte
		 */ 
	public static short ToInt16(byte[] value){
		 if(value.length != 2)  
	        {     
	            return 0;   
	        }    
	        int num = 0;   
	        try  
	        {    
	            // Little-endian: {0x02,0x01} gives 258.
	            num = toInt(value[0]);
	            num |= toInt(value[1]) << 8;
	        }   
	        catch (Exception e)  
	        {   
	            num = 0;   
	        }   
	        return (short)num; 
    }

		/**
		 * 解析成字节数组 4字节 int形式
		 */
	public static byte[] GetIntToBytes(int i){
	         byte[] result =  new byte[4];  
	         result[0] =(byte)((i >> 24) & 0xFF);  
	         result[1] =(byte)((i >> 16) & 0xFF);  
	         result[2] =(byte)((i >> 8) & 0xFF);  
	         result[3] =(byte)(i & 0xFF);  
	         return result;  
	     }  

	public static byte[] GetLongToBytes(long num) {
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			// Shift starts at 56 for index 0, so the most significant byte is written first.
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}
	
}
