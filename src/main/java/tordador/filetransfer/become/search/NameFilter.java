package tordador.filetransfer.become.search;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.IOCase;

public class NameFilter implements FilenameFilter {

	private final String pattern;
	private final IOCase matcher;
	private final boolean wildcard;
	
	public NameFilter(String pattern, IOCase matcher, boolean wildcard){
		this.pattern = pattern;
		this.matcher = matcher;
		this.wildcard = wildcard;
	}
	@Override
	public boolean accept(File dir, String name) {
		// Without wildcard, any result other than -1 from matcher.checkIndexOf counts as a match.
		if(wildcard){
			return matcher.checkEquals(pattern, name);
		}
		else
			return matcher.checkIndexOf(name, 0, pattern)!=-1;
	}

}
