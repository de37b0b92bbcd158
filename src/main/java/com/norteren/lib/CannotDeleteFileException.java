/*
 * Checked IOException that carries the file that could not be deleted and names it in its message.
 */
package com.norteren.lib;

import java.io.File;
import java.io.IOException;

public class CannotDeleteFileException extends IOException {

	private static final long serialVersionUID = 3393567334438160615L;

	private final File file;

	public CannotDeleteFileException(File file) {
		// Needs a non-null file, since the message is built from file.toString().
		super("Cannot delete file " + file.toString());
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
