package org.tmatesoft.svn.core.io.diff;

/**
 * Stand-in for the Subversion library's type of the same name, which this project does not use:
 * one window of a text delta, handed on unread.
 */
public class SVNDiffWindow {
}
