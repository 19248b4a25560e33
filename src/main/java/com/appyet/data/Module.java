package com.appyet.data;

public class Module {
	public long id;
	public String name;
	/** Base URL of the forum this module talks to. */
	public String url;
}
