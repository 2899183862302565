/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge, which is not rebuilt here: there is no Lua
 * state. Each (handle, text) that would reach a Lua function is kept in order, for the caller
 * that plays the Lua scripts to read.
 */
package org.cocos2dx.lib;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
	public static final List<Map.Entry<Integer, String>> calls = new ArrayList<>();

	/**
	 * cocos2d-x declares this native, returning int; this stub returns void.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		calls.add(new SimpleEntry<>(luaFunctionId, value));
	}
}
