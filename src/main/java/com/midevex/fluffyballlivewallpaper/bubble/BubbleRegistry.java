/*
 * Holds four public static lists shared by all code in the process: bubble names and three AppInfo
 * lists named active, pending and recycled, each starting empty.
 */
package com.midevex.fluffyballlivewallpaper.bubble;

import com.midevex.fluffyballlivewallpaper.model.AppInfo;

import java.util.ArrayList;

public class BubbleRegistry {
	public static ArrayList<String> bubbleNames = new ArrayList<String>();
	public static ArrayList<AppInfo> activeBubbles = new ArrayList<AppInfo>();
	public static ArrayList<AppInfo> pendingBubbles = new ArrayList<AppInfo>();
	public static ArrayList<AppInfo> recycledBubbles = new ArrayList<AppInfo>();
}
