package com.telnetor.errorlist;

import java.io.File;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * A single item of the gcc.po file's comment lines
 * which starts with a <code>#:</code> token
 *
 */
public class PotLocation {
	/**
	 * Gcc's config dir where the backends are found
	 */
	public static final String GCC_BACKENDS_DIR = "config";

	/**
	 * Gas' config dir where the backends are found
	 */
	public static final String GAS_BACKENDS_DIR = "config";

	/**
	 * What is returned as the backend if it holds
	 * for all
	 */
	public static final String ALL_BACKENDS = "all";

	/**
	 * The file's path relative to gcc's gcc/ directory
	 */
	private String path;	   // gcc/config/i386/i386.c

	/**
	 * The line relative to 'path'
	 */
	private String line;	   // 3658

	/**
	 * The file's basename
	 */
	private String file;	   // i386.c

	/**
	 * The frontend, if it applies
	 */
	private String front;	  // cpp

	/**
	 * The backend, if it applies
	 */
	private String back;	   // i386

	/**
	 * content is one "path:line" item, e.g. "config/i386/i386.c:3658". Without a ':' the second
	 * nextToken throws NoSuchElementException. The frontend is only looked up for the gcc pool.
	 */
	public PotLocation(int pool, String content) {
		StringTokenizer tok = new StringTokenizer(content, ":");
		path = tok.nextToken();
		line = tok.nextToken();
		file = new File(path).getName();
		if (PotNumber.POOL_GCC == pool) {
			front = getFrontendFromPath(path);
		}
		back = getBackendFromPath(pool, path);
	}

	public String getPath() {
		return path;
	}

	public String getLine() {
		return line;
	}

	public String getFile() {
		return file;
	}

	public String getBackend() {
		return back;
	}

	public String getFrontend() {
		return front;
	}

	/**
	 * Return an XML representation of this location. The return value will be an Element tree
	 * which represents the XML markup. The following structure will be returned:
	 *
	 * <pre>
	 * &lt;location path="..." file="..." line="..." language="..."
	 *            target="..." /&gt;
	 * </pre>
	 *
	 * language/ target attributes will only be defined if frontend/ backend are not null.
	 * @return org.jdom.Element
	 */
	public Element toElement() {
		Element root = new Element("location");
		root.setAttribute("path", getPath());
		root.setAttribute("file", getFile());
		root.setAttribute("line", getLine());
		// language and target are left out entirely, not written empty, when they are unknown.
		if (null != getFrontend()) {
			root.setAttribute("language", getFrontend());
		}
		if (null != getBackend()) {
			root.setAttribute("target", getBackend());
		}
		return root;
	}

	/**
	 * Pools other than gcc and gas never get a backend, so their locations carry no target.
	 */
	private String getBackendFromPath(int pool, String path) {
		String back = null;

		switch (pool) {
			case PotNumber.POOL_GCC:
				back = getGccBackendFromPath(path);
				break;
			case PotNumber.POOL_GAS:
				back = getGasBackendFromPath(path);
				break;
			default:
				;
		}
		return back;
	}

	private String getGccBackendFromPath(String path) {
		String tmp = null;

		// Example: "config/i386/i386.c" gives "i386", while a file directly in config, like
		// "config/host.c", gives ALL_BACKENDS.
		if (!path.startsWith("config/")) {
			return null;
		}

		// cut off the 'config/' part
		tmp = path.substring("config/".length());

		// get the backendname
		int slash = tmp.indexOf('/');
		if (slash >= 0) {
			tmp = tmp.substring(0, slash);
		} else {

			// if there is no slash, the backend is gcc's
			// global part
			tmp = ALL_BACKENDS;
		}
		return tmp;
	}

	private String getGasBackendFromPath(String path) {
		String tmp = null;

		if (!path.startsWith("config/")) {
			return null;
		}

		// cut off the 'config/' part
		tmp = path.substring("config/".length());
		// Only "config/tc-*.c" or ".h" files name a backend. Example: "config/tc-arm.c" gives
		// "arm"; the 3 and 2 strip "tc-" and the suffix.
		if (!tmp.startsWith("tc-")) {
			return null;
		}
		if (!tmp.endsWith(".c") && !tmp.endsWith(".h")) {
			return null;
		}

		// get the backendname
		return tmp.substring(3, tmp.length() - 2);
	}

	/**
	 * The first directory is looked up in PotMessage.frontends. Example: "cp/decl.c" gives "C++";
	 * an unknown directory or a path without '/' gives null.
	 */
	private String getFrontendFromPath(String path) {
		int slash = path.indexOf('/');
		if (slash >= 0) {
			String dir = path.substring(0, slash);
			return (String) PotMessage.frontends.get(dir);
		}
		return null;
	}
}
