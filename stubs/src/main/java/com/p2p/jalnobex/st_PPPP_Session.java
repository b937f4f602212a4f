/* Stand-in for the native P2P library (PPPP): the session state that PPPP_Check fills (mode 0 = P2P, 1 = relay). */
package com.p2p.jalnobex;

public class st_PPPP_Session {
	int mode;

	public int getMode() { return mode; }
}
