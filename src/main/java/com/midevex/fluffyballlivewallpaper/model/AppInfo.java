package com.midevex.fluffyballlivewallpaper.model;

/**
 * Element type of the lists in BubbleRegistry; nothing reads a member of it.
 */
public class AppInfo {
}
