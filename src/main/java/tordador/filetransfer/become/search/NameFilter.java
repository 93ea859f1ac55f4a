package tordador.filetransfer.become.search;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.IOCase;

public class NameFilter implements FilenameFilter {

	private final String pattern;
	private final IOCase matcher;
	private final boolean exactMatch;
	
	public NameFilter(String pattern, IOCase matcher, boolean exactMatch){
		this.pattern = pattern;
		this.matcher = matcher;
		this.exactMatch = exactMatch;
	}
	@Override
	public boolean accept(File dir, String name) {
		// When exactMatch is false, any result other than -1 from matcher.checkIndexOf counts as a match.
		if(exactMatch){
			return matcher.checkEquals(pattern, name);
		}
		else
			return matcher.checkIndexOf(name, 0, pattern)!=-1;
	}

}
