package org.tmatesoft.svn.core;

/**
 * Stand-in for the Subversion library's type of the same name, which this project does not use:
 * a property's value. Only whether one is passed (set) or null (removed) is read here.
 */
public class SVNPropertyValue {
}
