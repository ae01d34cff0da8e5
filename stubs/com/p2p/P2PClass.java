/*
 * Stand-in for the native P2P download engine.
 */
package com.p2p;

import java.util.HashMap;
import java.util.Map;

public class P2PClass {
    public Map<String, Integer> downingMap = new HashMap<>();

    public void InitP2PServer() {
    }
}
