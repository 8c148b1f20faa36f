package org.tmatesoft.svn.core;

/**
 * Stand-in for the Subversion library's type of the same name, which this project does not use:
 * what ISVNEditor.closeEdit gives back. Nothing of it is read here.
 */
public class SVNCommitInfo {
}
