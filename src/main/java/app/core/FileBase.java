package app.core;

import java.io.File;

/**
 * Something that stands for a file.
 */
public abstract class FileBase {
	public abstract File getFile();
}
