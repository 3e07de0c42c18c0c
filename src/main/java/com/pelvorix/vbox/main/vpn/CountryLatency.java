/*
 * Plain mutable pair of a Country and a latency value, with no checks; the latency stays 0.0 until
 * it is set.
 */
package com.pelvorix.vbox.main.vpn;

import com.caltavik.auro.vsdk.vpn.Country;

public class CountryLatency {

	private Country country;

	private double latency;

	public Country getCountry() {
		return country;
	}

	public double getLatency() {
		return latency;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setLatency(double latency) {
		this.latency = latency;
	}
}
