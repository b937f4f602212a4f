/*
 * Wraps G711Codec's encode and decode for byte buffers, passing source, destination and source
 * length through and returning its int result; g711Decode and g711Encode only forward to the
 * native-named methods, and printInfo logs a message and returns it unchanged.
 */
package org.zalmevik.audioCodec;

import java.util.logging.Logger;

public class g711 {

    private static Logger logger = Logger.getLogger(g711.class.getCanonicalName());

    public int nativeG711DeCode(byte[] srcBuffer,byte[] dstBuffer,int srcLen){ return G711Codec.decode(srcBuffer,dstBuffer,srcLen); }


    public int nativeG711EnCode(byte[] srcBuffer,byte[] dstBuffer,int srcLen){ return G711Codec.encode(srcBuffer,dstBuffer,srcLen); }
   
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
