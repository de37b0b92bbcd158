/*
 * Checked IOException that holds both the file that could not be renamed and the name it was meant
 * to get.
 */
package com.norteren.lib;

import java.io.File;
import java.io.IOException;

public class CannotRenameFileException extends IOException {
	private static final long serialVersionUID = -4632664752662793026L;

	private final File file;
	private final File newName;

	public CannotRenameFileException(File file, File newName) {
		this.file = file;
		this.newName = newName;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Returns the intended new name, not the file being renamed.
	 */
	public File getName() {
		return newName;
	}
}
