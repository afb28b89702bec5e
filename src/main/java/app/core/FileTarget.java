/*
 * Holds a File reference, which is also exposed as a public field.
 */
package app.core;

import java.io.File;

public class FileTarget extends FileBase {
	public File file;

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
