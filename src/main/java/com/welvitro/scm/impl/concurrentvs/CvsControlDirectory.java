package com.welvitro.scm.impl.concurrentvs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

/**
 * The CVS control files of a checked-out directory: CVS/Root and CVS/Repository.
 */
public class CvsControlDirectory {

	private final CvsRootSpec rootSpec;
	private final String repository;

	/**
	 * @throws IOException when the directory holds no CVS/Root or CVS/Repository
	 */
	public CvsControlDirectory(File dir) throws IOException {
		File cvs = new File(dir, "CVS");
		rootSpec = new CvsRootSpec(readFirstLine(new File(cvs, "Root")));
		repository = readFirstLine(new File(cvs, "Repository"));
	}

	private static String readFirstLine(File file) throws IOException {
		// Only the first line is used, trimmed; splitting on either \r or \n handles CRLF, LF and
		// CR endings. An empty file gives "".
		return FileUtils.readFileToString(file, Charset.defaultCharset()).split("[\r\n]")[0].trim();
	}

	public CvsRootSpec getRootSpec() {
		return rootSpec;
	}

	public String getRepository() {
		return repository;
	}
}
