/*
 * Answers phone-number location lookups from a binary table file bundled as an app asset and
 * copied into the app's private files directory on first use. The file holds three fixed-width
 * tables back to back: 8-byte number-prefix rows, 32-byte area rows and 4-byte area-code rows. A
 * footer records each table's row count, followed by a 4-byte version. QueryPhoneArea picks a
 * mobile or landline path, and each path reopens the file and reads the footer to find where the
 * tables start. Each path then binary-searches its table for an area id and binary-searches the
 * area table for names, zip and dialing code. When neither path fills in a number, a
 * country-prefix lookup from a resource string array is tried instead.
 */
package com.cysabex.util;

import android.content.res.AssetFileDescriptor;

import com.dorlatix.newAndroidzb.ApplicationBase;
import com.dorlatix.newAndroidzb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class DataBaseForArea{
	
    public static String LocationAreaDbName = "tempstring";
    /**
     * Marker for "no row": the cast turns 0xFFFF into -1. It is compared against ids read from the
     * file and set as the default id of a new Area or AreaCode.
     */
    private static short SelectNullByte = (short) 0xFFFF;
    
	/**
	 * Number of footer entries, one per table, that getDataBaseDataBlock reads.
	 */
	static int BlockCount = 3;
	
	/**
	 * Padding character used in the fixed-width text fields of area rows; getNoFillString strips
	 * it.
	 */
	private static String FillString = "@";
	
	/** 初始化数据库  */
    public static boolean init(){
    	// Returns true when the copy already exists as a regular file or the asset was copied now.
    	// It returns false if the asset cannot be opened or the copy fails.
    	File DbFile = new File(ApplicationBase.ThisApp.getFilesDir().toString() + "/" + LocationAreaDbName);
		boolean isInit = false;
		if (DbFile == null || !(DbFile.exists() && DbFile.isFile())) {
			isInit = false;
			try {
				InputStream istream = ApplicationBase.ThisApp.getAssets().open(LocationAreaDbName);
				if (CreateFile(ApplicationBase.ThisApp.getFilesDir().toString() + "/" + LocationAreaDbName, istream)) {
					isInit = true;
				} else {
					isInit = false;
				}
			}catch (IOException e) {}
		} else {
			isInit = true;
		}
		return isInit;
    }
    
    /**
     * Copies the stream into SaveFile in 1 KB chunks until read returns 0 or -1. On any exception
     * the partly written file is deleted, so GetAreaDBFile will not find a truncated table. Both
     * streams are closed in every case, and a null stream just returns false.
     */
    private static boolean CreateFile(String SaveFile, InputStream assetf) {
    	if (assetf != null) {
    		FileOutputStream fos = null;
    		try {
    			fos = new FileOutputStream(SaveFile);
    			byte[] buffer = new byte[1024];
    			int count = assetf.read(buffer, 0, buffer.length);
    			while (count > 0) {
    				fos.write(buffer, 0, count);
    				count = assetf.read(buffer, 0, buffer.length);
    			}
    			fos.flush();
    			return true;
    		}catch (Exception e) {
    			new File(SaveFile).delete();
    		}finally {
    			if (fos != null) {
    				try {
						fos.close();
					}catch (IOException e) {
					}
    			}
    			if (assetf != null) {
    				try {
						// Closes the asset stream. Any failure here is
						// ignored.
						assetf.close();
					}catch (IOException e) {
					}
    			}
    		}
    	}
    	return false;
    }
	
	/**
	 * Returns the copied table file, or null when init has not produced it yet; every query checks
	 * for null before reading.
	 */
	private static File GetAreaDBFile(){
		File vFile = new File(ApplicationBase.ThisApp.getFilesDir().toString() + "/" + LocationAreaDbName);
		if(vFile != null && vFile.exists() && vFile.isFile()){
			return vFile;
		}
		return null;
	}
	
	private static AssetFileDescriptor GetAssetFile(){
		AssetFileDescriptor afd = null;
		try {
			afd = ApplicationBase.ThisApp.getAssets().openNonAssetFd(LocationAreaDbName);
		}catch (IOException e) {}
		return afd;
	}
	
	/**
	 * Reads the last 4 bytes of the table file as an int. For example, a stored 20 gives "20". A
	 * missing file, a file of 4 bytes or less, a value of zero or below, or a read error all give
	 * "-1".
	 */
	public static String getVersion(){
		File tDbf = GetAreaDBFile();
		if(tDbf == null){
			return "-1";
		}else{
			RandomAccessFile mDbf = null;
			try{
				mDbf = new RandomAccessFile(tDbf, "r");
				if(mDbf == null || mDbf.length() <= DataBaseReadLength.IntentBlockLength ){
					return "-1";
				}
				mDbf.seek(mDbf.length() - DataBaseReadLength.IntentBlockLength);
				byte[] cBya = new byte[DataBaseReadLength.IntentBlockLength];
				mDbf.read(cBya, 0, cBya.length);
				int vs_num = DataConverter.ToInt32(cBya);
				
				if(vs_num <= 0){
					return "-1";
				}
				
				return String.valueOf(vs_num);
			}catch(IOException e){
				
			}finally{
				if(mDbf != null){
					try {
						mDbf.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return "-1";
	}
    /**
     * 查询电话归属地
     * @param PhoneNumber 
     */
    public static PhoneAreaCallback QueryPhoneArea(String PhoneNumber){
    	
    	PhoneAreaCallback phoneCallBak = null;
    	// The mobile extractor runs first; only when it yields nothing is the input treated as a
    	// landline. Inputs of four characters or fewer go to the landline path unchanged.
    	String TempPhoneNumber = SystemRegex.GetMobilePhoneNumber(PhoneNumber);
    	if(TempPhoneNumber == null || TempPhoneNumber.equals("")){
    		if(PhoneNumber.length() <= 4){
    			phoneCallBak = QueryTeleteArea(PhoneNumber);
    		}else{
				String TempTelePhoneNumber = SystemRegex.GetTeletePhoneNumber(PhoneNumber);
				phoneCallBak = QueryTeleteArea(TempTelePhoneNumber);
    		}
    	}else{
    		// The number was already validated as mobile here, so the re-check in the two-argument
    		// overload is skipped.
    		phoneCallBak = QueryMobilePhonArea(TempPhoneNumber,false);
    	}
		
    	// 兼容国际号码
		if(phoneCallBak.phoneNumber.equals("-1")){
			phoneCallBak = QueryPhonCounryArea(PhoneNumber);
		}
		return phoneCallBak;
    }
    
    /**
     * Convenience overload that re-validates the input as a mobile number before searching.
     */
    private static PhoneAreaCallback QueryMobilePhonArea(String PhoneNumber){
    	return QueryMobilePhonArea(PhoneNumber, true);
    }
    /**
     * 查询归属地
     * @param PhoneNumber
     * @param CheckIsTeleteNumber 表示是否需要进行一手机号码的验证
     */
    private static PhoneAreaCallback QueryMobilePhonArea(String PhoneNumber, Boolean CheckIsTeleteNumber){
    	// With CheckIsTeleteNumber set, input whose extracted mobile number is empty or at most 6
    	// characters is redirected to the landline lookup.
    	PhoneNumber = PhoneNumber.trim();
    	
    	if(CheckIsTeleteNumber){
			String TempPhoneNumber = SystemRegex.GetMobilePhoneNumber(PhoneNumber);
			if(TempPhoneNumber == null || TempPhoneNumber.equals("") || TempPhoneNumber.length() <= 6){
				String TempTelePhoneNumber = SystemRegex.GetTeletePhoneNumber(PhoneNumber);
				return QueryTeleteArea(TempTelePhoneNumber);
			}else{
				PhoneNumber = TempPhoneNumber;
			}
    	}

    	// Only the first 7 digits key the prefix table. For example, "13812345678" becomes
    	// "1381234" and is searched as the int 1381234. Non-digit input fails to parse and returns
    	// the defaults.
    	if(PhoneNumber.length() > 7){
    		PhoneNumber = PhoneNumber.substring(0, 7);
    	}
    	
    	PhoneAreaCallback callBack = null;
    	callBack = CreateDefaultObject();
    	int IntPhoneNumber = 0;
    	try {
    		IntPhoneNumber = Integer.valueOf(PhoneNumber);
    	}catch (Exception e) {
			return callBack;
		}
		
		RandomAccessFile mDbf = null;
    	
    	File tDbf = GetAreaDBFile();
		if(tDbf != null){
			try{
				mDbf = new RandomAccessFile(tDbf,"r");
				
				DataBlock[] mDataBlock = getDataBaseDataBlock(mDbf);
				if(mDataBlock == null){
					return callBack;
				}
			
				// Prefix rows are 8 bytes and start at offset 0, so row count times 8 is both the
				// end of that table and the start of the area table.
				int StartSeek = PhoneArea.getBlockTotalLength() * mDataBlock[0].dataCount;
				PhoneArea mPhoneArea = getPhoneAreaIndexOffset(mDbf,0, StartSeek, IntPhoneNumber);
			    // getBlockPhoneArea sets phoneNumber to the -1 marker when its read fails, so that
			    // result is treated as not found.
			    if(mPhoneArea != null && mPhoneArea.phoneNumber != SelectNullByte){
			    	
		    		int TempEndSeek = StartSeek + (Area.getBlockTotalLength() * mDataBlock[1].dataCount);
		    		Area mArea = getAreaName(mDbf, StartSeek, TempEndSeek, mPhoneArea.areaid);
		    		
		    		if(mArea != null && mArea.Areaid != SelectNullByte){
		    			callBack.areaName = mArea.AreaName;
		    			// The stored area code has no leading zero; GetAreaCodeFullString adds it.
		    			callBack.qh = GetAreaCodeFullString(mArea.AreaCode);
		    			callBack.zip = mArea.Zip;
		    			callBack.proninceName = mArea.ProvinceName;
		    			if(CheckProninceAreaCom(callBack.proninceName,callBack.areaName)){
		    				callBack.areaName = "";
		    			}
		    			callBack.cardName = GetBreanName(mPhoneArea.cardid);
		    			// The trimmed 7-digit prefix, not the full input, is reported back as the
		    			// number.
		    			callBack.phoneNumber = String.valueOf(IntPhoneNumber);
		    		}
			    }
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(mDbf != null){
					try {
						mDbf.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return callBack;
    }
    
    /**
     * Landline path: it turns the input into a numeric area code and maps that code to an area id
     * through the third table. It then reads names and zip from the area table, and each miss
     * returns the "-1" defaults.
     */
    private static PhoneAreaCallback QueryTeleteArea(String PhoneNumber){
    	RandomAccessFile mDbf = null;
    	PhoneAreaCallback callBack = null;
    	callBack = CreateDefaultObject();
    	int CodeLen = 0;
		CodeLen = GetFilterTeleteNumber(PhoneNumber);
		if(CodeLen <= 0){
			return callBack;
		}
		
		File tDbf = GetAreaDBFile();
		if(tDbf != null){
			try{
				mDbf = new RandomAccessFile(tDbf, "r");
				//通过获取数据表职位表示分辨  
				DataBlock[] mDataBlock = getDataBaseDataBlock(mDbf);
				
				if(mDataBlock == null){
					return callBack;
				}
				
				int StartSeek = PhoneArea.getBlockTotalLength() * mDataBlock[0].dataCount;
				int AreaLength = StartSeek + (Area.getBlockTotalLength() * mDataBlock[1].dataCount);
				// The area-code table follows the area table, so its range runs from AreaLength to
				// AllLength.
				int AllLength =  AreaLength + (AreaCode.getBlockTotalLength() * mDataBlock[2].dataCount);
				AreaCode mAreaCode = getTeleteCodeArea(mDbf, AreaLength, AllLength, CodeLen);
				
				if(mAreaCode == null || mAreaCode.Areaid == SelectNullByte){
					return callBack;
				}
					
	    		int TempEndSeek = StartSeek + (Area.getBlockTotalLength() * mDataBlock[1].dataCount);
	    		Area mArea = getAreaName(mDbf, StartSeek, TempEndSeek, mAreaCode.Areaid);
	    		
	    		if(mArea == null || mArea.Areaid == SelectNullByte){
	    			return callBack;
	    		}
	    		
	    		callBack.areaName = mArea.AreaName;
    			callBack.qh = GetAreaCodeFullString(mArea.AreaCode);
    			callBack.zip = mArea.Zip;
    			callBack.proninceName = mArea.ProvinceName;
    			if(CheckProninceAreaCom(callBack.proninceName,callBack.areaName)){
    				callBack.areaName = "";
    			}
    			// Landline results always carry card type 0.
    			callBack.cardName = GetBreanName((short)0);
    			callBack.phoneNumber = PhoneNumber;
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(mDbf != null){
					try {
						mDbf.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return callBack;
    }
    private static String getNoFillString(String HaveString){
    	// Removes every padding character, so "@@Name" and "Name@@" both become "Name".
    	return HaveString.replace(FillString, "");
    }
    
    /**
     * 获取完整的区号  
     * @param code
     */
    public static String GetAreaCodeFullString(int code){
    	// Prefixes a zero to the stored number, so 755 gives "0755" and 10 gives "010"; a code of
    	// 0 gives just "0".
    	return (code == 0?"0":"0"+String.valueOf(code));
    }

    private static PhoneAreaCallback CreateDefaultObject(){
    	// Every field starts as a default, "-1" for number, zip and code and an unknown label for
    	// names. Callers treat a phoneNumber of "-1" as "no match".
    	final PhoneAreaCallback callBack = new PhoneAreaCallback();
    	callBack.phoneNumber = "-1";
    	callBack.zip = "-1";
    	callBack.qh = "-1";
    	callBack.proninceName = "未知";
    	callBack.areaName = "未知";
    	callBack.cardName = "未知";
    	return callBack;
    }
    
    /**
     * 通过卡类型id获取名称
     * @param Code
     */
    public static String GetBreanName(short Code){
    	// Maps the card id read from a prefix row (or 0 for landlines) to a display label; ids
    	// outside 0..3 give the unknown label.
    	switch(Code){
    		case 0:
    			return "固话";
    		case 1:
    			return "移动";
    		case 2:
    			return "联通";
    		case 3:
    			return "电信";
    		default:
    			return "未知";
    	}
    }
    
    /**
     * 获取过滤的电话号码,用以区分是区号+号码还是单独的号码 
     * @param number
     */
    public static int GetFilterTeleteNumber(String number){
    	try {
			// Null, empty or shorter-than-3 input returns 0, which QueryTeleteArea treats as "no
			// code". The trim only happens after this length check.
			if(number == null || number.equals("")  || number.length() < 3){
				return 0;
			}
			
			number = number.trim();
			int No3 = 0;
			// The first three characters are parsed as a number, so a leading zero is dropped:
			// "010..." gives 10 and "0755..." gives 75.
			No3 = Integer.valueOf(number.substring(0,3));
			switch(No3){
				case 10:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
					// The listed values are the three-digit codes kept as is, so "01012345678"
					// returns 10.
					return No3;
				default:
					if(number.length() < 4){
						return Integer.valueOf(number).intValue();
					}
					// Any other code takes four characters. For example, "07551234567" gives
					// "0755", which is 755, while exactly three characters such as "075" give 75.
					// Parse errors give 0.
					return Integer.valueOf(number.substring(0,4)).intValue();
			}
    	}catch (Exception e) {
			return 0;
		}
    }
    /**
     * 来显示省与区域相同的时候区域只显示一份 
     * @param Pronince
     * @param areaName
     */
    public static boolean CheckProninceAreaCom(String Pronince, String areaName){
    	// Throws if Pronince is null; an equal pair makes the callers blank the area name so the
    	// name shows once.
    	if(Pronince.equals(areaName)){
    		return true;
    	}
    	return false;
    }

    private static DataBlock[] getDataBaseDataBlock(RandomAccessFile inputStream) {
		
		DataBlock[] blocklist = null;
		try {
			// The file ends with BlockCount footer entries (8-byte name plus 4-byte count, 12
			// bytes each), which sit just before the 4-byte version field at the end of the file. The file must be longer than
			// those 36 bytes plus a 4-byte field, or the footer is not read.
			if(inputStream != null && inputStream.length() > ((DataBlock.getBlockTotalLength() * BlockCount) + DataBaseReadLength.IntentBlockLength)) {
				// Places the file pointer at the first footer entry. The entries are read in file
				// order, so index 0 is the prefix table, 1 the area table and 2 the area-code
				// table, matching how the query methods use them.
				inputStream.seek(inputStream.length() - (DataBlock.getBlockTotalLength() * BlockCount) - DataBaseReadLength.IntentBlockLength);
				blocklist = new DataBlock[BlockCount];
				for (int i = 0; i < blocklist.length; i++) {
					blocklist[i] = new DataBlock();
					byte[] tablename_byte = new byte[DataBlock.TableNameLength];
					inputStream.read(tablename_byte, 0, tablename_byte.length);
					// The 8-byte table name is decoded but never consulted by the lookups, which
					// rely only on entry order.
					blocklist[i].tablename = DataConverter.UnicodeToUTF8(tablename_byte);
					byte[] datacount_byte = new byte[DataBaseReadLength.IntentBlockLength];
					inputStream.read(datacount_byte, 0, datacount_byte.length);
					blocklist[i].dataCount = DataConverter.ToInt32(datacount_byte);
				}
			}
		}catch (Exception e) {
			// Any read failure yields null, and the callers then return their default result.
			blocklist = null;
		}
		return blocklist;
	}
    
    /**
     * Reads one prefix row at offset fo: a 4-byte number, a 2-byte area id and a 2-byte card id. A
     * failure after the object is made leaves phoneNumber at the -1 marker.
     */
    private static PhoneArea getBlockPhoneArea(RandomAccessFile FileBinReader,long fo){
    	PhoneArea pa = null;
		try
		{	
			pa = new PhoneArea();

			byte[] DownAreaNumber = new byte[DataBaseReadLength.IntentBlockLength];

	    	FileBinReader.seek(fo);
			FileBinReader.read(DownAreaNumber,0,DownAreaNumber.length);
			pa.phoneNumber = DataConverter.ToInt32(DownAreaNumber);
			DownAreaNumber = new byte[DataBaseReadLength.ShortBlockLength];
			FileBinReader.read(DownAreaNumber,0,DownAreaNumber.length);
			pa.areaid = DataConverter.ToInt16(DownAreaNumber);
			DownAreaNumber = new byte[DataBaseReadLength.ByteBlockLength];
			FileBinReader.read(DownAreaNumber,0,DownAreaNumber.length);
			pa.cardid = DataConverter.ToIntByteShort(DownAreaNumber);
			return pa;
		}catch(Exception Exx){
			pa.phoneNumber = SelectNullByte;
		}
		return pa;
    }
    
    /**
     * Nearest-match binary search over prefix rows between byte offsets fo and lo. Besides an
     * exact hit it returns the neighbouring row just below num once the range is narrow. For
     * example, with rows 1300000, 1300005 and 1300010 at indexes 1..3 and num 1300007, the middle
     * row holds 1300005. The next row holds 1300010, which is above num, so the method steps back
     * and returns the 1300005 row.
     */
    private static PhoneArea getPhoneAreaIndexOffset(RandomAccessFile FileBinReader,int fo,int lo,int num){
		
    	PhoneArea result = null;
		int byteLength = PhoneArea.getBlockTotalLength();
		int iMiddle = 0;
		int iLow = 1;
		// Table rows are 1-based: row 0 at offset fo is skipped, and iHigh is the index of the
		// last row that fits between fo and lo.
		int iHigh = ((lo - fo) / byteLength) - 1;
		int iCurrentPosition = 0;
		long BlockPosition = 0;
		byte[] phone_num = new byte[PhoneArea.IntentBlockLength];
		int ThisPhoneNumber = 0;

		try
		{
			while (iLow <= iHigh) {
				iMiddle = (iLow + iHigh) / 2;
				iCurrentPosition = iMiddle * byteLength + fo;
				BlockPosition = (long) iCurrentPosition;
				FileBinReader.seek(BlockPosition);
				FileBinReader.read(phone_num, 0, phone_num.length);
				ThisPhoneNumber = DataConverter.ToInt32(phone_num);
				if (num == ThisPhoneNumber) {
					return getBlockPhoneArea(FileBinReader, BlockPosition);
				}else{
					if (num > ThisPhoneNumber) {
						// When num is above the middle row, the row after it is probed so that num
						// falling between two rows can be settled without another halving step.
						if (BlockPosition + byteLength < lo) {
							phone_num = new byte[PhoneArea.IntentBlockLength];
							BlockPosition += byteLength;
							FileBinReader.seek(BlockPosition);
							FileBinReader.read(phone_num, 0,phone_num.length);
							ThisPhoneNumber = DataConverter.ToInt32(phone_num);
							if(ThisPhoneNumber < num){
								if(iMiddle + 2 > iHigh){
									result = getBlockPhoneArea(FileBinReader, BlockPosition);
									break;
								}else{
									iLow = iMiddle + 1;
								}
							}else if(ThisPhoneNumber == num){
								return getBlockPhoneArea(FileBinReader,BlockPosition);
							}else{
								// The next row already exceeds num, so the middle row is the
								// largest one not above it.
								return getBlockPhoneArea(FileBinReader, BlockPosition - byteLength);
							}
						}else{
							result = getBlockPhoneArea(FileBinReader, BlockPosition);
							break;
						}
					}else {
						// When num is below the middle row, the row before it is probed. If no
						// earlier row lies inside the range, the search gives up and returns null.
						if ((BlockPosition - byteLength) >= fo) {
							phone_num = new byte[PhoneArea.IntentBlockLength];
							BlockPosition -= byteLength;
							FileBinReader.seek(BlockPosition);
							FileBinReader.read(phone_num, 0, phone_num.length);
							ThisPhoneNumber = DataConverter.ToInt32(phone_num);
							if(ThisPhoneNumber > num){
								if(iLow > iMiddle - 2){
									result = getBlockPhoneArea(FileBinReader, BlockPosition);
									break;
								}else{
									iHigh = iMiddle - 1;
								}
							}else{
								// The previous row is at or below num, so it is the closest row
								// not above it.
								return getBlockPhoneArea(FileBinReader,BlockPosition);
							}
						} else {
							result = null;
							break;
						}					
					}
				}
			}
		}catch (Exception e) {
			result = null;
		}
		
		return result;
    }
    
    /**
     * Binary search on the 2-byte id at the start of each 32-byte area row. It assumes rows are
     * sorted by id and returns null when the id is absent or a read fails.
     */
    private static Area getAreaName(RandomAccessFile FileBinReader,int fo,int lo,short num) {
		
		Area result = null;
		
		int byteLength = Area.getBlockTotalLength();
		int iMiddle = 0;
		int iLow = 1;// 避开第一行
		int iHigh = ((lo - fo) / byteLength);
		int iCurrentPosition = 0;
		long tpostion = 0;
		byte[] DataByte = new byte[DataBaseReadLength.ShortBlockLength];
		short ThisDataId = 0;
		try
		{
			while (iLow <= iHigh) {
				iMiddle = (iLow + iHigh) / 2;
				iCurrentPosition = iMiddle * byteLength + fo;
				tpostion = (long) iCurrentPosition;
				FileBinReader.seek(tpostion);
				FileBinReader.read(DataByte, 0, DataByte.length);
				ThisDataId = DataConverter.ToInt16(DataByte);
				if (num == ThisDataId) {
					// After the id, the fields follow in file order: 12-byte zip, 6-byte province,
					// 10-byte area name and 2-byte area code. The reads must stay in this order
					// because each continues from the previous position.
					result = new Area();
					result.Areaid = ThisDataId;
					DataByte = new byte[Area.ZipLength];
					FileBinReader.read(DataByte, 0, DataByte.length);
					result.Zip = getNoFillString(DataConverter.UnicodeToUTF8(DataByte));
					DataByte = new byte[Area.ProvinceNameLength];
					FileBinReader.read(DataByte, 0, DataByte.length);
					result.ProvinceName = getNoFillString(DataConverter.UnicodeToUTF8(DataByte));
					DataByte = new byte[Area.AreaNameLength];
					FileBinReader.read(DataByte, 0, DataByte.length);
					result.AreaName = getNoFillString(DataConverter.UnicodeToUTF8(DataByte));
					DataByte = new byte[DataBaseReadLength.ShortBlockLength];
					FileBinReader.read(DataByte, 0, DataByte.length);
					result.AreaCode = DataConverter.ToInt16(DataByte);
					return result;
				} else {
					if (num > ThisDataId) {
						iLow = iMiddle + 1;
					} else {
						iHigh = iMiddle - 1;
					}
				}
			}
		}catch (Exception Exx) {
			result = null;
		}

		return result;

	}
   
    /**
     * Binary search over 4-byte rows that hold a 2-byte dialing code followed by a 2-byte area id.
     * The int num is compared against the short code, so codes must fit in a short.
     */
    private static AreaCode getTeleteCodeArea(RandomAccessFile FileBinReader,int fo,int lo,int num){
    	AreaCode result = null;
		int byteLength = AreaCode.getBlockTotalLength();
		int iMiddle = 0;
		int iLow = 1;
		int iHigh = ((lo - fo) / byteLength);
		int iCurrentPosition = 0;
		byte[] DataByte = new byte[DataBaseReadLength.ShortBlockLength];	
	
		short ThisDataId = 0; 
		try
		{
			while (iLow <= iHigh) {
				iMiddle = (iLow + iHigh) / 2;
				iCurrentPosition = iMiddle * byteLength + fo;
				FileBinReader.seek(iCurrentPosition);
				FileBinReader.read(DataByte, 0, DataByte.length);
				ThisDataId = DataConverter.ToInt16(DataByte);
				if (num == ThisDataId) {
					result = new AreaCode();
					result.Codeid = ThisDataId;
					DataByte = new byte[DataBaseReadLength.ShortBlockLength];
					FileBinReader.read(DataByte, 0, DataByte.length);
					result.Areaid = DataConverter.ToInt16(DataByte);
					return result;
				} else {
					if (num > ThisDataId) {
						iLow = iMiddle + 1;
					} else {
						iHigh = iMiddle - 1;
					}
				}
			}
		}catch(Exception Exx){
			result = null;
		}
		return result;
    }
    
    /**
     * 获取国家代码列表
     */
    public static HashMap<String,String> getCounryList(){
    	synchronized (CounryList) {
    		// The list is built once and reused while it stays non-empty. Each entry is split at
    		// its first space into key and label, and entries without a space are skipped.
    		if(CounryList == null || CounryList.size() <= 0){
    			String[] strArr = ApplicationBase.ThisApp.getResources().getStringArray(R.array.counry_list);
				HashMap<String,String> citysArrayList= new HashMap<String, String>(strArr==null?0:strArr.length);
				if(strArr == null){
					return CounryList;
				}
				for (String string : strArr) {
					int iIndex = string.indexOf(" ");
					if(iIndex>-1){
						citysArrayList.put(string.substring(0, iIndex).trim(),string.substring(iIndex).trim());// 设置国家名称集合到 map中
					}
				}
				CounryList = citysArrayList;
    		}
		}
    	return CounryList;
    }
    static HashMap<String,String> CounryList = new HashMap<String,String>();
    /**
     * Result of a lookup: qh holds the dialing code with its leading zero, and IsCourryNumber is
     * set only by the international fallback.
     */
    public static class PhoneAreaCallback{
    	public String phoneNumber;
    	public String qh;
    	public String zip;
    	public String proninceName;
    	public String areaName;
    	public String cardName;
    	public boolean IsCourryNumber = false;
    }
    
    protected static class DataBaseReadLength{
    	protected final static int IntentBlockLength = 4;
    	protected final static int ByteBlockLength = 2;
    	protected final static int ShortBlockLength = 2;
    }
    
    
    /**
     * One 8-byte row of the prefix table, sorted by phoneNumber for the binary search.
     */
    public static class PhoneArea extends DataBaseReadLength{
    	public int phoneNumber;
    	public short areaid;
    	public short cardid;
    	
    	public static final int getBlockTotalLength(){
    		return IntentBlockLength + ShortBlockLength + ByteBlockLength;
    	}
    }
    
    /**
     * One 4-byte row of the area-code table, mapping a dialing code to an area id.
     */
    public static class AreaCode extends DataBaseReadLength{
    	public short Codeid;
    	public short Areaid;
    	
    	public AreaCode(){
    		Codeid = SelectNullByte;
    	}
    	
    	public static final int getBlockTotalLength(){
    		return ShortBlockLength * 2;
    	}
    }
    
    /**
     * One 32-byte row of the area table: 12 + 6 + 10 bytes of text plus two 2-byte fields, the id
     * and the dialing code.
     */
    public static class Area extends DataBaseReadLength{
    	public short Areaid;
    	public String Zip;
    	public String ProvinceName;
    	public String AreaName;
    	public short AreaCode;
    	
    	public static final int ZipLength = 12;
    	public static final int ProvinceNameLength = 6;
    	public static final int AreaNameLength = 10;
    	
    	public Area(){
    		Areaid = SelectNullByte;
    	}
    	
    	public static final int getBlockTotalLength(){
    		return ZipLength
								 + ProvinceNameLength
								 + AreaNameLength
								 + (ShortBlockLength * 2);
    	}
    }
    
    /**
     * One 12-byte footer entry, an 8-byte table name plus a 4-byte row count.
     */
    public static class DataBlock extends DataBaseReadLength{
    	public static final int TableNameLength = 8;
		public String tablename;
		public int dataCount = 0;
		
		public static final int getBlockTotalLength(){
			return TableNameLength + IntentBlockLength;
		}
    }
    
	public static PhoneAreaCallback QueryPhonCounryArea(String phone) {
		getCounryList();
		PhoneAreaCallback call = CreateDefaultObject();
		// A leading "+" becomes "00", so "+44..." turns into "0044...", while "+00..." just loses
		// the "+". Only numbers that then start with "00" are matched.
		if (!"".equals(phone) && phone != null) {
			if (phone.startsWith("+")) {
				if (phone.startsWith("00")) {
					phone = phone.substring(1);
				} else {
					phone = "00" + phone.substring(1);
				}
			}
			if (phone.startsWith("00")) {
				// Keys are tested as prefixes in HashMap iteration order, which is unspecified,
				// and the first match wins. The card name is the label text before its "(".
				for (Map.Entry<String, String> item : CounryList.entrySet()) {
					if (phone.startsWith(item.getKey())) {
						call.phoneNumber = item.getKey();
						call.proninceName = "";
						call.areaName = "";
						call.cardName = item.getValue().substring(
								0,
								item.getValue().indexOf("("));
						call.IsCourryNumber = true;
						break;
					}
				}
			}
		}
		return call;
	}
	
}
