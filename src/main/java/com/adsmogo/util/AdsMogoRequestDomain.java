package com.adsmogo.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The SDK's server names: config, count and custom-ad hosts are a prefix, a domain name and
 * one of its suffixes. The custom-ad formats are paths with their query.
 */
public final class AdsMogoRequestDomain {
	/**
	 * With a single suffix the random pick always gives ".net", so the config host is
	 * cfg.adsmogo.net.
	 */
	private static final List<String> SUFFIXES = Arrays.asList(".net");

	/** appid, nid, uuid, country, ad type */
	public static String customAdUrl = "/GetCustomAd.ashx?aid=%s&nid=%s&uuid=%s&ct=%s&at=%s";
	/** appid, ad type, country, uuid, net */
	public static String defaultAdUrl = "/GetDefaultAd.ashx?aid=%s&at=%s&ct=%s&uuid=%s&nt=%s";
	/** appid, nid, ad type, country, uuid, net, version */
	public static String signedAdUrl = "/GetSignedAd.ashx?aid=%s&nid=%s&at=%s&ct=%s&uuid=%s&nt=%s&v=%s";
	/** appid, nid, uuid, ad type, country, net */
	public static String partnerAdUrl = "/GetPartnerAd.ashx?aid=%s&nid=%s&uuid=%s&at=%s&ct=%s&nt=%s";
	/** appid, nid, uuid, ad type, country, net */
	public static String secondPartnerAdUrl = "/GetSecondPartnerAd.ashx?aid=%s&nid=%s&uuid=%s&at=%s&ct=%s&nt=%s";

	/** The config and count server, under a suffix picked at random. */
	public static String getConfigServer() {
		// Each call builds a new Random and can pick a different suffix when there is more than
		// one.
		return "http://cfg." + getDomainName() + SUFFIXES.get(new Random().nextInt(SUFFIXES.size()));
	}

	public static String getDomainName() {
		return "adsmogo";
	}

	public static List<String> getDomainSuffixes() {
		return SUFFIXES;
	}

	public static String getSecondDomain() {
		return "adsmogo";
	}

	/**
	 * The same list as getDomainSuffixes. CountService takes get(0) as its host suffix.
	 */
	public static List<String> getDomainList() {
		return SUFFIXES;
	}
}
