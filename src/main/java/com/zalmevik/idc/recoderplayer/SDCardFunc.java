/*
 * Reports whether external storage is mounted and gives its total and available space in
 * megabytes, read from a StatFs snapshot taken by SDCardSize.
 */
package com.zalmevik.idc.recoderplayer;

public class SDCardFunc {
	private String sDcString ;
	private java.io.File pathFile;
	private android.os.StatFs statfs;
	private boolean SDcardStatus;
	
	/**
	 * Must run before the size getters, which return 0 until a mounted card is seen
	 * here.
	 */
	void SDCardSize() {
		sDcString = android.os.Environment.getExternalStorageState() ;
		if (sDcString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			SDcardStatus = true;
			pathFile = android.os.Environment.getExternalStorageDirectory() ;
			statfs = new android.os.StatFs(pathFile.getPath()) ;
		}
		else {
			SDcardStatus = false;
		}
	}
	
	/**
	 * False until SDCardSize has run, since the field starts at its default.
	 */
	public boolean hasSDCard() {
		return SDcardStatus;
	}
	
	/**
	 * Block count times block size, divided by 1024 twice with truncation; 1000000 blocks of 4096
	 * bytes give 3906 MB.
	 */
	public long getTotalSize() {
		long nSDTotalSize = 0;		
		if (SDcardStatus) {			
			long nTotalBlocks = statfs.getBlockCount() ;  
			long nBlocSize;   
			nBlocSize = statfs.getBlockSize() ;			
			nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024 ; 
		}
		return nSDTotalSize;
	}
	
	/**
	 * The result uses the blocks available to the app, not the raw free-block count.
	 */
	public long getFreeSize() {
		long nSDFreeSize = 0;
		if (SDcardStatus) { 
			long nAvailaBlock ;  
			long nFreeBlock;  
			long nBlocSize;   
			nAvailaBlock = statfs.getAvailableBlocks();
			nFreeBlock = statfs.getFreeBlocks();
			nBlocSize = statfs.getBlockSize() ; 			
			nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024 ; 
		}
		return nSDFreeSize;
	}
	
}
