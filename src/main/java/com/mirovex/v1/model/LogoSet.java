/*
 * Holds two logo strings that Gson reads under the keys 172x120 and 580x326; the copy constructor
 * takes both from a source and leaves them null when the source is null.
 */
package com.mirovex.v1.model;

public class LogoSet {

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("172x120")
	private String smallLogo;
	
	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("580x326")
	private String bigLogo;

	public LogoSet() {
	}

	public LogoSet(LogoSet source) {
		if (source != null) {
			bigLogo = source.bigLogo;
			smallLogo = source.smallLogo;
		}
	}
	
	public String getSmallLogo() {
		return smallLogo;
	}
}
