/*
 * Filters files for a Swing file chooser by extension, accepting directories and any file whose
 * lowercase extension, or the wildcard key "*", is registered. getDescription builds a label from
 * the registered extensions and caches it, and each setter that changes extensions or description
 * clears that cache so the next call rebuilds it.
 */
package zalroto.powerj.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class DefaultFileFilter extends FileFilter {
	/**
	 * Used as a set: keys are lowercase extensions, and the value is only a non-null marker.
	 */
	private Hashtable filters = null;
	private String description = null;
	private String fullDescription = null;
	private boolean useExtensionsInDescription = true;

	public DefaultFileFilter() {
		this.filters = new Hashtable();
	}

	public DefaultFileFilter(String extension) {
		this(extension, null);
	}

	public DefaultFileFilter(String extension, String description) {
		this();
		if (extension != null)
			addExtension(extension);
		if (description != null)
			setDescription(description);
	}

	public DefaultFileFilter(String[] filters) {
		this(filters, null);
	}

	public DefaultFileFilter(String[] filters, String description) {
		this();
		for (int i = 0; i < filters.length; i++)
			addExtension(filters[i]);
		if (description != null)
			setDescription(description);
	}

	public boolean accept(File f) {
		if (f != null) {
			if (f.isDirectory())
				return true;

			// A registered "*" accepts every file, including those without an extension.
			if (filters.get("*") != null)
				return true;

			if ((getExtension(f) != null) && (filters.get(getExtension(f)) != null))
				return true;
		}
		
		return false;
	}

	public String getExtension(File f) {
		if (f != null) {
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			
			// A dot at index 0 or at the end yields null: "Photo.JPG" gives "jpg", while
			// ".profile" and "notes." give none.
			if ((i > 0) && (i < filename.length() - 1))
				return filename.substring(i + 1).toLowerCase();
		}
		
		return null;
	}
	
	public void addExtension(String extension) {
		if (this.filters == null)
			this.filters = new Hashtable(5);
		// Lowercasing here matches the lowercase result of getExtension, so matching ignores case.
		this.filters.put(extension.toLowerCase(), this);
		this.fullDescription = null;
	}

	public String getDescription() {
		if (this.fullDescription == null) {
			if ((this.description == null) || (isExtensionListInDescription())) {
				this.fullDescription = (this.description == null) ? "(" : this.description + " (";
				
				// Order follows Hashtable enumeration, not insertion; with description "Images"
				// and jpg, gif this may give "Images (*.jpg, *.gif)", and with neither set just
				// "()".
				Enumeration extensions = this.filters.keys();
				if (extensions.hasMoreElements()) {
					this.fullDescription		+= "*." + (String)extensions.nextElement();
					while (extensions.hasMoreElements())
						this.fullDescription	+= ", *." + (String)extensions.nextElement();
				}

				this.fullDescription		+= ")";
			} else
				this.fullDescription = this.description;
		}
		
		return this.fullDescription;
	}

	public void setDescription(String description) {
		this.description = description;
		this.fullDescription = null;
	}

	public void setExtensionListInDescription(boolean b) {
		this.useExtensionsInDescription = b;
		this.fullDescription = null;
	}

	public boolean isExtensionListInDescription() {
		return this.useExtensionsInDescription;
	}
}
