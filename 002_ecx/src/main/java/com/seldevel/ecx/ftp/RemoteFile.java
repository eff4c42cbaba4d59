/*
 * Holds one remote directory entry as a mutable bean: name, kind, size, two int time fields, a
 * Calendar timestamp, owner and group names, and Unix-style permissions stored as three separate
 * digits. The mask constants describe how a packed Unix mode splits into those digits, and
 * toString joins them back in octal.
 */
package com.seldevel.ecx.ftp;

import java.util.Calendar;

public class RemoteFile {

	/**
	 * Each mask selects one three-bit octal digit of a packed mode, and the group and user results
	 * must be shifted down by 3 or 6: (0754 & MASK_USER) >> 6 = 7 and (0754 & MASK_GROUP) >> 3 =
	 * 5.
	 */
	public static final int MASK_WORLD = 0x7;
	public static final int MASK_GROUP = 0x7 << 3;
	public static final int MASK_USER = 0x7 << 6;
	/**
	 * These test bits inside a single digit: 5 & MASK_READ is nonzero, while 5 & MASK_WRITE is
	 * zero.
	 */
	public static final int MASK_READ = 0x4;
	public static final int MASK_WRITE = 0x2;
	public static final int MASK_EXECUTE = 0x1;

	public enum FileType {
		UNKNOWN,
		FILE,
		DIRECTORY,
		SYMLINK,
		CHAR,
		BLOCK,
		FIFO,
		SOCKET,
	}

	private String name;
	private FileType type;
	private long size;
	private int aTime;
	private int mTime;
	private Calendar timestamp;
	private String user;
	private String group;

	private int userPermissions;
	private int groupPermissions;
	private int worldPermissions;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FileType getType() {
		return type;
	}

	public void setType(FileType type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getaTime() {
		return aTime;
	}

	public void setaTime(int aTime) {
		this.aTime = aTime;
	}

	public int getmTime() {
		return mTime;
	}

	public void setmTime(int mTime) {
		this.mTime = mTime;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getUserPermissions() {
		return userPermissions;
	}

	public void setUserPermissions(int userPermissions) {
		this.userPermissions = userPermissions;
	}

	public int getGroupPermissions() {
		return groupPermissions;
	}

	public void setGroupPermissions(int groupPermissions) {
		this.groupPermissions = groupPermissions;
	}

	public int getWorldPermissions() {
		return worldPermissions;
	}

	public void setWorldPermissions(int worldPermissions) {
		this.worldPermissions = worldPermissions;
	}

	/**
	 * Compares enum identity, so a null or UNKNOWN type makes isFile, isDirectory and isSymlink
	 * all return false.
	 */
	public boolean isFile() {
		return this.type == FileType.FILE;
	}

	public boolean isDirectory() {
		return this.type == FileType.DIRECTORY;
	}

	public boolean isSymlink() {
		return this.type == FileType.SYMLINK;
	}

	@Override
	public String toString() {

		// Each %o prints one permission in octal with no separator, so 7, 5 and 4 give "754";
		// type.name() requires type to be set first.
		String fmt = "Name(%s), Type(%s), Size(%d), UnixPermissions(%o%o%o)";

		String s = String.format(fmt, name, type.name(), size,
									  userPermissions, groupPermissions, worldPermissions);

		return s;
	}

}
