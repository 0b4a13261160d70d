package com.welvitro.scm.impl.concurrentvs;

/**
 * A CVS root such as ":pserver:user@host:/cvsroot", "host:2401/cvsroot" or "/cvsroot".
 */
public class CvsRootSpec {

	private final String path;

	public CvsRootSpec(String root) {
		String rest = root;
		if (rest.startsWith(":")) {
			rest = rest.substring(rest.indexOf(':', 1) + 1); // drop the access method
		}
		// Searching from just after any '@' skips a colon in the user part; with no '@' the search
		// starts at 0. A leading port is then dropped: "host:2401/cvsroot" gives "/cvsroot".
		int hostEnd = rest.indexOf(':', rest.indexOf('@') + 1);
		path = hostEnd < 0 ? rest : rest.substring(hostEnd + 1).replaceFirst("^\\d+", "");
	}

	/**
	 * @return the repository path on the CVS server
	 */
	public String getPath() {
		return path;
	}
}
