/* Stand-in for the native P2P library (PPPP): the network check result that PPPP_NetworkDetect fills. */
package com.p2p.jalnobex;

public class st_PPPP_NetInfo {
	byte bFlagInternet;
	byte bFlagHostResolved;
	byte bFlagServerHello;

	public int getbFlagInternet() { return bFlagInternet; }
	public int getbFlagHostResolved() { return bFlagHostResolved; }
	public int getbFlagServerHello() { return bFlagServerHello; }
}
