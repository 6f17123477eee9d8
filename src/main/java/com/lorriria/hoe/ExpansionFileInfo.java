/*
 * Immutable record of one expansion file; the constructor sets the three final fields once and
 * they are read directly.
 */
package com.lorriria.hoe;

/**
 * One expansion file the game needs: main or patch, the version in its name and its exact size.
 */
final class ExpansionFileInfo {
	final boolean isMain;
	final int versionCode;
	final long fileSize;

	ExpansionFileInfo(boolean isMain, int versionCode, long fileSize) {
		this.isMain = isMain;
		this.versionCode = versionCode;
		this.fileSize = fileSize;
	}
}
