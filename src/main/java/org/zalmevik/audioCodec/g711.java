package org.zalmevik.audioCodec;

import java.util.logging.Logger;

public class g711 {

    private static Logger logger = Logger.getLogger(g711.class.getCanonicalName());

    static{
        System.loadLibrary("g711");
        logger.info("System.loadLibrary libg711");
    }

    public native int nativeG711DeCode(byte[] srcBuffer,byte[] dstBuffer,int srcLen);


    public native int nativeG711EnCode(byte[] srcBuffer,byte[] dstBuffer,int srcLen);
   
    public static String printInfo(String info){
    	logger.info(info);
    	return info;
    }
    
    public int g711Decode(byte[] srcBuffer,byte[] dstBuffer,int srcLen){
    	return nativeG711DeCode(srcBuffer,dstBuffer,srcLen);
    }
    public int g711Encode(byte[] srcBuffer,byte[] dstBuffer,int srcLen){
    	return nativeG711EnCode(srcBuffer,dstBuffer,srcLen);
    }
}
